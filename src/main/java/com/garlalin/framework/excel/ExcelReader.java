/*
 * Reads the first sheet of an xls or xlsx stream into a list of typed rows. readExcel turns each
 * present row, starting at the one-based fromRow, into a map from header names to cell strings by
 * column position, then passes it to the validator. Rows the validator flags become error
 * messages, which hasError and getErrorMsg expose afterwards; all other rows go into the returned
 * list. The input stream is closed once reading ends.
 */
package com.garlalin.framework.excel;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 2003 -- xls
 * 2007 -- xlsx
 * 
 * @param <T>
 */
public class ExcelReader<T> {
	/**
	 * Accumulates across every readExcel call on this reader and is never cleared.
	 */
	private List<ExcelErrorMsg> errorMsgs = new ArrayList<ExcelErrorMsg>();
	private ExcelVersion version;

	public ExcelReader(ExcelVersion version) {
		this.version = version;
	}

	public List<T> readExcel(InputStream excelStream, int fromRow, String[] headerName,
			ExcelImportValidator<T> validator) {

		List<T> rtnList = new ArrayList<T>();

		Workbook workbook = null;

		try {
			workbook = getWorkbook(version, excelStream);

			Sheet sheet = workbook.getSheetAt(0);

			// getLastRowNum is zero-based, so rows is one past the last index; fromRow is
			// one-based, so fromRow 2 starts at index 1 and skips a header at index 0.
			int rows = sheet.getLastRowNum() + 1;
			for (int i = fromRow - 1; i < rows; i++) {

				Row row = sheet.getRow(i);

				// Rows that were never written are absent from the sheet and skip the validator.
				if (row != null) {

					Map<String, String> val = new HashMap<String, String>();

					// Header names map to columns by position; missing cells become empty strings,
					// and a duplicate header keeps the later column's value.
					for (int j = 0; j < headerName.length; j++) {
						Cell cell = row.getCell(j);
						String cellValue = getCellValue(cell);
						val.put(headerName[j], cellValue);
					}
					// Passing i + 1 gives the validator the one-based row number a spreadsheet
					// user sees.
					ExcelRow<T> realRow = validator.validate(val, i + 1);

					if (realRow.getErrorMsg() != null) {
						errorMsgs.add(realRow.getErrorMsg());
					} else {
						rtnList.add(realRow.getRow());
					}

				}
			}

		} catch (Exception e) {
			// Any failure, including one thrown by the validator, is rethrown unchecked with only
			// the cause's text, and rows read so far are not returned.
			throw new RuntimeException("error reading excel:" + e);
		} finally {
			try {
				if(excelStream != null) {
					excelStream.close();
				}
				if (workbook != null) {
					workbook.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return rtnList;
	}

	private String getCellValue(Cell cell) {
		DecimalFormat df = new DecimalFormat("0.00");
		String cellValue = null;
		if (cell == null) {
			return "";
		} else {
			if (CellType.NUMERIC == cell.getCellTypeEnum()) {
				if (HSSFDateUtil.isCellDateFormatted(cell)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					cellValue = sdf.format(HSSFDateUtil.getJavaDate(cell.getNumericCellValue()));
				} else {
					// "0.00" keeps two decimals, and the ".00" is then removed from whole numbers:
					// 0 gives "0", 12 gives "12", but 3.5 gives "3.50".
					cellValue = df.format(cell.getNumericCellValue()).replace(".00", "");
				}
			} else if (CellType.STRING == cell.getCellTypeEnum()) {
				cellValue = String.valueOf(cell.getStringCellValue());
			} else if (CellType.FORMULA == cell.getCellTypeEnum()) {
				// Formula cells yield the formula text rather than its computed result.
				cellValue = String.valueOf(cell.getCellFormula());
			} else if (CellType.BLANK == cell.getCellTypeEnum()) {
				cellValue = "";
			} else if (CellType.BOOLEAN == cell.getCellTypeEnum()) {
				cellValue = String.valueOf(cell.getBooleanCellValue());
			} else if (CellType.ERROR == cell.getCellTypeEnum()) {
				cellValue = String.valueOf(cell.getErrorCellValue());
			}
		}

		return cellValue;
	}

	private Workbook getWorkbook(ExcelVersion version, InputStream is) throws Exception {

		Workbook wb = null;
		if (ExcelVersion.EXCEL_2003 == version) {
			wb = new HSSFWorkbook(is);
		} else if (ExcelVersion.EXCEL_2007 == version) {
			wb = new XSSFWorkbook(is);
		} else {
			throw new RuntimeException("Unsuport version of the excel type");
		}

		return wb;
	}

	public boolean hasError() {

		return errorMsgs != null && errorMsgs.size() > 0;

	}

	public List<ExcelErrorMsg> getErrorMsg() {

		return errorMsgs;
	}

}
