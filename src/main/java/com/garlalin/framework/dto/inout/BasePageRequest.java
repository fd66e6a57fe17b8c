/*
 * Carries paging parameters (start page and page size) alongside the generic payload inherited
 * from BaseRequest; Lombok generates chainable setters and Jackson skips unknown JSON fields when
 * deserializing.
 */
package com.garlalin.framework.dto.inout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 分页请求协议
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@ApiModel(value = "BasePageRequest", description = "分页请求协议")
public class BasePageRequest<T> extends BaseRequest<T> {

    /**
     * Fixed so serialized instances stay readable across recompiles; changing it breaks
     * deserialization of data written earlier.
     */
    private static final long serialVersionUID = -4070581243857501730L;


    /**
     * 开始页
     */
    @ApiModelProperty(value = "开始页", notes = "开始页", required = false, hidden = false)
    private int start;


    /**
     * 每页数据
     */
    @ApiModelProperty(value = "每页数据", notes = "每页数据", required = false, hidden = false)
    private int limit;

    /**
     * 构造函数
     */
    public BasePageRequest() {

    }


    /**
     * 构造函数
     */
    public BasePageRequest(int start, int limit) {
        // Values are stored as given with no range checks; the no-arg constructor leaves both at
        // 0.
        this.start = start;
        this.limit = limit;
    }

}
