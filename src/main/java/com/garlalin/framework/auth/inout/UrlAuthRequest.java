/*
 * Carries the inputs of one URL authorization check. The URI and servlet request are fixed at
 * construction. The BaseRequest taken from method arguments and the system id are set later
 * through setters.
 */
package com.garlalin.framework.auth.inout;

import com.garlalin.framework.dto.inout.BaseRequest;

import javax.servlet.http.HttpServletRequest;

/**
 * AuthAop交给UrlAuthService的鉴权请求
 */
public class UrlAuthRequest {

    /**
     * 请求的URI
     */
    private String uri;

    private HttpServletRequest request;

    /**
     * 方法参数中的请求协议, 可能为null
     */
    private BaseRequest<?> baseRequest;

    /**
     * 当前系统id
     */
    private String systemId;

    /**
     * baseRequest and systemId stay null until their setters are called.
     */
    public UrlAuthRequest(String uri, HttpServletRequest request) {
        this.uri = uri;
        this.request = request;
    }

    public String getUri() {
        return uri;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public BaseRequest<?> getBaseRequest() {
        return baseRequest;
    }

    public void setBaseRequest(BaseRequest<?> baseRequest) {
        this.baseRequest = baseRequest;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }
}
