/*
 * Generic request envelope carrying a request sequence number, a login token and a typed business
 * payload. Lombok generates the accessors, and its setters return this so calls can be chained.
 * Unknown JSON properties are ignored during deserialization instead of failing it.
 */
package com.garlalin.framework.dto.inout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 请求协议
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@ApiModel(value = "BaseRequest", description = "请求协议")
public class BaseRequest<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 请求流水号
     */
    @ApiModelProperty(value = "请求流水号", notes = "请求流水号", required = false, hidden = false)
    private String seq;

    /**
     * 登录令牌
     */
    @ApiModelProperty(value = "登录令牌", notes = "登录令牌", required = false, hidden = false)
    private String token;

    /**
     * 业务数据
     */
    @ApiModelProperty(value = "业务数据", notes = "业务数据", required = false, hidden = false)
    private T data;

}
