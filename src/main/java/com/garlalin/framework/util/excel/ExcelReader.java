/*
 * Reads the first sheet of an Excel stream into typed rows. The fluent setters give the format,
 * the stream, the 1-based first data row, the property name for each column and a validator. read
 * turns each non-null row into a map from property name to cell text and passes it to the
 * validator with the row's 1-based number. It keeps rows that pass and merges the errors of rows
 * that fail into one ValidateError. Any failure is rethrown as a RuntimeException, and the stream
 * is closed in every case.
 */
package com.garlalin.framework.util.excel;

import com.garlalin.framework.util.validator.ValidateError;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelReader<T> {
	private ExcelVersion version;
	private InputStream source;
	/**
	 * 1-based. The default of 2 skips one header row.
	 */
	private int fromRow = 2;
	private String[] headerProps;
	private ExcelImportValidator validator;
	
	public ExcelReader(ExcelVersion version){
		this.version=version;
	}
	
	public static ExcelReader New2003(){
		return new ExcelReader(ExcelVersion.EXCEL_2003);
	}
	
	public static ExcelReader New2007(){
		return new ExcelReader(ExcelVersion.EXCEL_2007);
	}
	
	public ExcelReader source(InputStream source){
		this.source=source;
		return this;
	}
	
	public ExcelReader beginRow(int row){
		fromRow=row;
		return this;
	}
	
	public ExcelReader headerProps(String[] headerProps){
		this.headerProps=headerProps;
		return this;
	}
	
	public ExcelReader validator(ExcelImportValidator validator){
		this.validator=validator;
		return this;
	}
	
	public ExcelResult<T> read(){
		ExcelResult<T> result=new ExcelResult<>();
		List<T> rtnList=new ArrayList<T>();
        ValidateError validateError=ValidateError.NEW();
		Workbook workbook = null;
		try {
			workbook = getWorkbook(version, source);
			Sheet sheet = workbook.getSheetAt(0);
			int rows = sheet.getLastRowNum() + 1;
			// fromRow - 1 converts to POI's 0-based index. With the default of 2, reading starts
			// at index 1.
			for (int i = fromRow-1; i < rows; i++) {
				Row row =  sheet.getRow(i);
                // Rows that were never written in the sheet come back null and are skipped, so
                // they neither reach the validator nor produce an error.
                if (row != null) {
                    Map<String, String> val = new HashMap<>();
                    // Column j maps to headerProps[j], and cells past headerProps.length are
                    // ignored.
                    for (int j = 0; j < headerProps.length; j++) {
                        Cell cell = row.getCell(j);
                        String cellValue = getCellValue(cell);
                        val.put(headerProps[j], cellValue);
                    }
                    // i + 1 gives the validator the row number a spreadsheet user sees. The
                    // validator must be set, because it is called without a null check.
                    ExcelRow<T> realRow=validator.validate(val,i+1);
                    // A row that fails validation is left out of the result list, so the list can
                    // be shorter than the number of rows read.
                    if(realRow.getValidateError()!=null&&realRow.getValidateError().hasError()){
                    	validateError.appendError(realRow.getValidateError());
                    }else{
                    	rtnList.add(realRow.getRow());
                    }
                }
			}
		} catch (Exception e) {
			// Any exception, including one thrown by the validator, is wrapped here, and the rows
			// read up to that point are discarded.
			throw new RuntimeException("error reading excel:" + e);
		}finally{
			// The caller's stream is closed here even when reading succeeds, so the caller cannot
			// reuse it.
			try {
				if(source!=null){
					source.close();
				}
				if(workbook!=null){
					workbook.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        result.setResult(rtnList);
        result.setValidateError(validateError);
        return result;
	}

    private String getCellValue(Cell cell) {
        // A new formatter is built for each call.
        DecimalFormat df = new DecimalFormat("0.00");
        String cellValue = null;
        if (cell == null) {
            // Missing cells read as empty text, the same as blank cells.
            return "";
        } else if (CellType.NUMERIC == cell.getCellType()) {
            if (DateUtil.isCellDateFormatted(cell)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Date-formatted numbers are converted with the JVM's default time zone.
                cellValue = sdf.format(DateUtil.getJavaDate(cell.getNumericCellValue()));
            } else {
                // 3 formats as "3.00" and becomes "3", while 3.5 stays "3.50". Values round to two
                // decimals, so 1.005 shows at most two digits.
                cellValue = df.format(cell.getNumericCellValue()).replace(".00", "");
            }


        } else if (CellType.STRING == cell.getCellType()) {
            cellValue = String.valueOf(cell.getStringCellValue());
        } else if (CellType.FORMULA == cell.getCellType()) {
            // Returns the formula text, not its computed value.
            cellValue = String.valueOf(cell.getCellFormula());
        } else if (CellType.BLANK == cell.getCellType()) {
            cellValue = "";
        } else if (CellType.BOOLEAN == cell.getCellType()) {
            cellValue = String.valueOf(cell.getBooleanCellValue());
        } else if (CellType.ERROR == cell.getCellType()) {
            cellValue = String.valueOf(cell.getErrorCellValue());
        }
        return cellValue;
    }

	private Workbook getWorkbook(ExcelVersion version,InputStream is) throws Exception {
		Workbook wb = null;
		if(ExcelVersion.EXCEL_2003==version){
			wb=new HSSFWorkbook(is);
		}else if(ExcelVersion.EXCEL_2007==version){
			wb=new XSSFWorkbook(is);
		}else{
			// Reached when version is null.
			throw new RuntimeException("Unsuport version of the excel type");
		}
		return wb;
	}
}
