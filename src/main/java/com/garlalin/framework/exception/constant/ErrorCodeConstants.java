/*
 * String error codes used by Assert; SYS_ERROR_CODE backs the assertions given no code.
 */
package com.garlalin.framework.exception.constant;

public class ErrorCodeConstants {


    public static final String SUCCESS_CODE = "200";
    public static final String SYS_ERROR_CODE = "500";
    public static final String RESOURCE_NOT_FOUND = "404";
}
