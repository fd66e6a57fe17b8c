package com.garlalin.framework.excel;

/**
 * Excel version
 */
public enum ExcelVersion {
	/**
	 * for 2003 version
	 */
	EXCEL_2003,
	/**
	 * for 2007 version
	 */
	EXCEL_2007
}
