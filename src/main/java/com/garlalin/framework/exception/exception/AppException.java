/*
 * Unchecked exception that pairs its message with a string error code, which is set once in the
 * constructor and read back through getCode.
 */
package com.garlalin.framework.exception.exception;

/**
 * 业务异常, 由Thrower抛出, 带错误码与消息
 */
public class AppException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String code;

    public AppException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
