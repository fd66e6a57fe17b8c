/*
 * Pairs one converted row object with the validation error a validator gave it, if any.
 * ExcelReader keeps the row only when that error is null or reports no errors.
 */
package com.garlalin.framework.util.excel;

import com.garlalin.framework.util.validator.ValidateError;

public class ExcelRow<T> {
    private ValidateError validateError;
    private T row;

    public ExcelRow(T row){
        this.row=row;
    }
    public ValidateError getValidateError() {
        return validateError;
    }

    public void setValidateError(ValidateError validateError) {
        this.validateError = validateError;
    }

    public T getRow() {
        return row;
    }

    public void setRow(T row) {
        this.row = row;
    }
}
