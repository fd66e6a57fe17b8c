package com.garlalin.framework.util.excel;

/**
 * poi Excel版本
 */
public enum ExcelVersion {
    /**
     * excel 2003
     */
    EXCEL_2003,
    /**
     * excel 2007
     */
    EXCEL_2007;
}
