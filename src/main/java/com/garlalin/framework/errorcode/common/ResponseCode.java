/*
 * Enumerates return codes with their integer values, read through intValue; TOKEN_EXPIRED and
 * TOKEN_INVALID use four-digit values that begin with 401.
 */
package com.garlalin.framework.errorcode.common;

/**
 * 接口返回码
 */
public enum ResponseCode {
    BAD_REQUEST(400),
    TOKEN_UNAUTHORIZED(401),
    TOKEN_EXPIRED(4011),
    TOKEN_INVALID(4012),
    RUNTIME_ERROR(500);

    private final int code;

    ResponseCode(int code) {
        this.code = code;
    }

    public int intValue() {
        return code;
    }
}
