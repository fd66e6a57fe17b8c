/*
 * Holds one imported row's converted value and an optional error; a non-null error makes the
 * reader skip the value.
 */
package com.garlalin.framework.excel;

public class ExcelRow<T> {

	private ExcelErrorMsg errorMsg;

	private T row;

	public ExcelRow(T row) {
		this.row = row;
	}

	public ExcelErrorMsg getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(ExcelErrorMsg errorMsg) {
		this.errorMsg = errorMsg;
	}

	public T getRow() {
		return row;
	}

	public void setRow(T row) {
		this.row = row;
	}
}
