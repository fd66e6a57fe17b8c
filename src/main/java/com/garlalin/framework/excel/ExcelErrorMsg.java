package com.garlalin.framework.excel;

/**
 * A rejected row: its 1-based sheet row number and the validator's message.
 */
public class ExcelErrorMsg {

	private int rowNum;

	private String msg;

	public ExcelErrorMsg(int rowNum, String msg) {
		this.rowNum = rowNum;
		this.msg = msg;
	}

	public int getRowNum() {
		return rowNum;
	}

	public String getMsg() {
		return msg;
	}
}
