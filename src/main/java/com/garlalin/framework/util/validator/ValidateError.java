/*
 * Collects validation errors as lines of type and message. Validators append to one shared
 * instance, and callers then check hasError and read the lines.
 */
package com.garlalin.framework.util.validator;

import java.util.ArrayList;
import java.util.List;

public class ValidateError {

	public static ValidateError NEW() {
		return new ValidateError() ;
	}
	
	private List<ErrorLine> errorLines = new ArrayList<ErrorLine>() ;	
	
	public void appendError (String errorType ,String msg) {		
		ErrorLine line = new ErrorLine() ;
		line.setErrorType(errorType);
		line.setErrorMsg(msg);
		this.errorLines.add(line) ;
	}
	
	/**
	 * Adds the other instance's own line objects, so both instances then hold the same ErrorLine
	 * references. Null or empty input adds nothing.
	 */
	public void appendError (ValidateError error ) {
		if (error!= null &&  error.getErrorLines() != null
				&& !error.getErrorLines().isEmpty() ) {
			this.errorLines.addAll(error.getErrorLines()) ;	
		}
	}
	
	public boolean hasError () {
		if (errorLines.size() > 0 ) return true ;		
		return false ;
	}
	
	/**
	 * Returns the live list, so changes made through it alter this instance.
	 */
	public List<ErrorLine> getErrorLines() {
		return errorLines;
	}
	
	public class ErrorLine {			
		private String errorType ;
		private String errorMsg ;

		public String getErrorType() {
			return errorType;
		}

		public void setErrorType(String errorType) {
			this.errorType = errorType;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
		}

	}
	
	
}
