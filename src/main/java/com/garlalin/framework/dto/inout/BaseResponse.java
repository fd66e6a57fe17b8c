/*
 * Generic response envelope holding a return code, a message, a sequence number, a typed payload
 * and values for placeholders in the message. Lombok supplies the accessors and a no-argument
 * constructor. The other constructors and the failure factories set only code, message and
 * placeholders, so seq and data stay null until set.
 */
package com.garlalin.framework.dto.inout;

import com.garlalin.framework.errorcode.common.ResponseCode;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 响应协议
 */
@Data
@NoArgsConstructor
@ApiModel(value = "BaseResponse", description = "响应协议")
public class BaseResponse<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "返回码", notes = "返回码", required = false, hidden = false)
    private int code;

    @ApiModelProperty(value = "返回消息", notes = "返回消息", required = false, hidden = false)
    private String msg;

    @ApiModelProperty(value = "请求流水号", notes = "请求流水号", required = false, hidden = false)
    private String seq;

    @ApiModelProperty(value = "业务数据", notes = "业务数据", required = false, hidden = false)
    private T data;

    @ApiModelProperty(value = "消息占位符的取值", notes = "消息占位符的取值", required = false, hidden = false)
    private Object[] msgPlaceholder;

    /**
     * Takes the numeric value from the enum, so BAD_REQUEST gives code 400, and leaves the
     * placeholders null.
     */
    public BaseResponse(ResponseCode code, String msg) {
        this(code.intValue(), msg, null);
    }

    private BaseResponse(int code, String msg, Object[] msgPlaceholder) {
        this.code = code;
        this.msg = msg;
        this.msgPlaceholder = msgPlaceholder;
    }

    /**
     * Takes a raw int, so a caller can pass a code that ResponseCode does not define.
     */
    public static <T> BaseResponse<T> failure(int code, String msg) {
        return new BaseResponse<>(code, msg, null);
    }

    public static <T> BaseResponse<T> failure(int code, String msg, Object[] msgPlaceholder) {
        return new BaseResponse<>(code, msg, msgPlaceholder);
    }
}
