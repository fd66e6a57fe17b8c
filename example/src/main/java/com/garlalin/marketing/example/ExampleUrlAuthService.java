/*
 * URL authorization hook that lets every URI through except exactly "/admin", which it rejects
 * with TOKEN_UNAUTHORIZED, message key url.forbidden and the request's system id.
 */
package com.garlalin.marketing.example;

import com.garlalin.framework.auth.inout.UrlAuthRequest;
import com.garlalin.framework.auth.service.UrlAuthService;
import com.garlalin.framework.errorcode.common.ImtiResponse;
import com.garlalin.framework.errorcode.common.ResponseCode;

/**
 * 示例的 URL 鉴权: 拒绝 /admin
 */
public class ExampleUrlAuthService implements UrlAuthService {

    @Override
    public void execute(UrlAuthRequest urlAuthRequest) {
        // The match is exact and case-sensitive, so "/admin/" or "/Admin" is not rejected.
        if ("/admin".equals(urlAuthRequest.getUri())) {
            throw new ImtiResponse(ResponseCode.TOKEN_UNAUTHORIZED, "url.forbidden", urlAuthRequest.getSystemId());
        }
    }
}
