/*
 * Callback run on each exported row before its cells are read.
 */
package com.garlalin.framework.util.excel;

@FunctionalInterface
public interface ExcelExportHandler<T> {
    void invoke(T item);
}
