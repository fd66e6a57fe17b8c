package com.garlalin.framework.excel;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel Creator
 * 
 *  Support both 2003 and 2007 version
 *  
 *
 * @param <T>
 */
public class ExcelCreator<T> {
	
	private ExcelVersion version;
	private List<T> data;
	
	public ExcelCreator(ExcelVersion version, List<T> data){
		this.version = version;
		this.data = data;
	}
	
	/**
	 * Builds a workbook with a title row followed by one row per data item.
	 *
	 * @param sheetName name of the sheet to create
	 * @param titles header cells of the first row
	 * @param pop property names (or map keys) read for each column
	 * @param handler optional callback invoked on each item before it is written
	 * @throws Exception
	 */
	public Workbook create(String sheetName, String[] titles, String[] pop, ExcelExportHandler<T> handler)
			throws Exception {
		// A null version throws here, before any sheet is created.
		Workbook workbook = getWorkbook(version);
		// create a sheet
		Sheet sheet = workbook.createSheet(sheetName);

		// create the first row for the sheet
		Row row = sheet.createRow(0);

		// The titles occupy row 0, so data item i is written to row i + 1.
		for (int i = 0; i < titles.length; i++) {
			Cell cell = row.createCell(i);
			cell.setCellValue(titles[i]);
		}

		// add data
		for (int i = 0; i < data.size(); i++) {
			// from 1
			row = sheet.createRow(i + 1);
			T obj = data.get(i);
			
			// The handler runs before any cell is read, so changes it makes to the item appear in
			// that item's row.
			if(handler != null) {
				handler.invoke(obj);
			}
			
			// test whether the obj is Map
			boolean isMap = Map.class.isAssignableFrom(obj.getClass());

			// Maps are read by key and other objects through getters; a null value is written as
			// an empty cell.
			if (isMap) {
				@SuppressWarnings("rawtypes")
				Map map = (Map) obj;
				List<String> prop = Arrays.asList(pop); // map key
				for (int j = 0; j < prop.size(); j++) {
					Cell cell = row.createCell(j);
					Object result = map.get(prop.get(j));
					cell.setCellValue(result == null ? "" : result.toString());
				}
			} else {
				List<String> prop = Arrays.asList(pop); // property name
				for (int j = 0; j < prop.size(); j++) {
					Cell cell = row.createCell(j);
					Object result = getPropValue(obj.getClass(), obj, prop.get(j));
					cell.setCellValue(result == null ? "" : result.toString());
				}
			}
		}

		return workbook;
	}
	
	private Workbook getWorkbook(ExcelVersion version) throws Exception {
		Workbook wb = null;
		
		if (ExcelVersion.EXCEL_2003 == version) {
			wb = new HSSFWorkbook();
		} else if (ExcelVersion.EXCEL_2007 == version) {
			wb = new XSSFWorkbook();
		} else {
			throw new RuntimeException("Unsuport version of the excel type");
		}

		return wb;
	}

	/**
	 * Reads a property through its getter, e.g. "name" calls getName().
	 */
	@SuppressWarnings("rawtypes")
	public static Object getPropValue(Class clazz, Object obj, String prop) throws Exception {
		// For example, "name" becomes getName(). Only public no-arg getters are found, so an "is"
		// boolean getter is missed and getMethod throws.
		String getName = "get" + prop.substring(0, 1).toUpperCase(Locale.ENGLISH) + prop.substring(1);
		Method getter = clazz.getMethod(getName);
		return getter.invoke(obj);
	}
}
