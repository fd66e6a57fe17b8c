/*
 * Callback invoked on each item before the creator writes its row.
 */
package com.garlalin.framework.excel;

@FunctionalInterface
public interface ExcelExportHandler<T> {
	public void invoke(T item);

}
