/*
 * Holds one sheet's settings for ExcelMultiSheetCreator: the sheet name, column titles, property
 * names, data rows and an optional per-row handler. The fluent setters return this sheet, so calls
 * can be chained after addSheet.
 */
package com.garlalin.framework.util.excel;

import java.util.List;

public class ExcelSheet<T> {
	private String[] titles;
	private String[] props;
	private List<T> data;
	private String sheetName;
	/**
	 * A raw handler type, so it is called with each row as an Object.
	 */
	private ExcelExportHandler handler;
	
	public ExcelSheet(String sheetName){
		this.sheetName=sheetName;
	}
	
	
	public ExcelSheet titles(String[] titles){
		this.titles=titles;
		return this;
	}
	
	public ExcelSheet props(String[] props){
		this.props=props;
		return this;
	}
	
	public ExcelSheet dataSource(List<T> data){
		this.data=data;
		return this;
	}
	
	public ExcelSheet handler(ExcelExportHandler handler){
		this.handler=handler;
		return this;
	}

	public String[] getTitles() {
		return titles;
	}

	public String[] getProps() {
		return props;
	}

	public List<T> getData() {
		return data;
	}

	public String getSheetName() {
		return sheetName;
	}


	public ExcelExportHandler getHandler() {
		return handler;
	}

	
	
}
