/*
 * Declares one operation that runs authentication for a URL authentication request.
 */
package com.garlalin.framework.auth.service;

import com.garlalin.framework.auth.inout.UrlAuthRequest;

public interface UrlAuthService {
    /**
     * 认证调用接口
     * @param urlAuthRequest 认证请求
     */
    void execute(UrlAuthRequest urlAuthRequest);
}
