/*
 * Wraps each row's header-to-value map unchanged in an ExcelRow with no error, accepting every
 * row.
 */
package com.garlalin.framework.excel;

import java.util.Map;

public class DefualtImportMapValidator implements ExcelImportValidator<Map<String,String>> {
	
	@Override
	public ExcelRow<Map<String, String>> validate(Map<String, String> original,int rowNum) {
		ExcelRow<Map<String, String>> row = new ExcelRow<Map<String, String>>(original);
		
		return row;
	}

}
