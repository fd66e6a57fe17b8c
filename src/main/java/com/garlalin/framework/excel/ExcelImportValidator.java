/*
 * Converts a row's header-keyed cell strings into a result or error.
 */
package com.garlalin.framework.excel;

import java.util.Map;

@FunctionalInterface
public interface ExcelImportValidator<T> {
	public ExcelRow<T> validate(Map<String, String> original,int rowNum);

}
