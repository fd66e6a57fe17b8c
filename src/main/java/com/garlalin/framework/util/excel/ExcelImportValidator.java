/*
 * Turns one read row's column map into a typed, validated row.
 */
package com.garlalin.framework.util.excel;

import java.util.Map;

@FunctionalInterface
public interface ExcelImportValidator<T> {
    ExcelRow<T> validate(Map<String, String> props, int rowNumber);
}
