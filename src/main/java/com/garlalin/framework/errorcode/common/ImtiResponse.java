/*
 * Unchecked exception that aborts a request with a numeric return code, a message and optional
 * values for the message's placeholders.
 */
package com.garlalin.framework.errorcode.common;

/**
 * 以返回码和消息编码中断请求的异常, AuthAop将其转为BaseResponse.failure
 */
public class ImtiResponse extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private int code;

    /**
     * 消息中占位符的取值, 未给出时为空数组
     */
    private Object[] msgPlaceholder;

    public ImtiResponse(ResponseCode code, String msg, Object... msgPlaceholder) {
        super(msg);
        // Keeps only the int form of the code, so TOKEN_EXPIRED is stored as 4011.
        this.code = code.intValue();
        this.msgPlaceholder = msgPlaceholder;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return getMessage();
    }

    public Object[] getMsgPlaceholder() {
        return msgPlaceholder;
    }
}
