/*
 * Plain holder with no checks. ExcelReader.read fills both fields, so a row that fails validation
 * appears only through validateError and never in the result list.
 */
package com.garlalin.framework.util.excel;

import com.garlalin.framework.util.validator.ValidateError;

import java.util.List;

/**
 * ExcelReader.read()的结果: 校验通过的行与所有行的校验错误
 */
public class ExcelResult<T> {
    private List<T> result;
    private ValidateError validateError;

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }

    public ValidateError getValidateError() {
        return validateError;
    }

    public void setValidateError(ValidateError validateError) {
        this.validateError = validateError;
    }
}
