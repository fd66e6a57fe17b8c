/*
 * REST endpoints that exercise the framework. login issues a JWT for the posted user, me returns
 * the logged-in user, accounts validates a body, and admin serves the path ExampleUrlAuthService
 * rejects. instance reports the answering port and version, and route reaches instance through
 * Feign, forwarding ms-v. Every result is wrapped in BaseResponse by answer.
 */
package com.garlalin.marketing.example.controller;

import com.garlalin.framework.auth.inout.UserInfoDto;
import com.garlalin.framework.common.annotation.Auth;
import com.garlalin.framework.common.annotation.Ignore;
import com.garlalin.framework.dto.inout.BaseResponse;
import com.garlalin.framework.jwt.common.JWTUtil;
import com.garlalin.framework.jwt.inout.UserInfo;
import com.garlalin.marketing.example.ExampleClient;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

    public static class Account {
        /**
         * The braced message is a key resolved from the message bundles when validation fails.
         */
        @NotBlank(message = "{example.name.empty}")
        public String name;
        /**
         * A JSON body that omits age leaves the int at 0, which fails this check.
         */
        @Min(value = 18, message = "{example.age.min}")
        public int age;
    }

    @Autowired
    private ExampleClient exampleClient;

    @Value("${server.port}")
    private String port;

    /**
     * The empty default after the colon makes version "" rather than null when the metadata is
     * absent, which instance relies on.
     */
    @Value("${spring.cloud.nacos.discovery.metadata.ms-v:}")
    private String version;

    /**
     * Only data is set on the new response, so its other fields keep their defaults.
     */
    private static <T> BaseResponse<T> answer(T data) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setData(data);
        return response;
    }

    /** 为提交的用户签发令牌 */
    @Ignore
    @PostMapping("/login")
    public BaseResponse<String> login(@RequestBody UserInfoDto user) {
        return answer(JWTUtil.createJWT(user));
    }

    /** 当前登录用户 */
    @Auth
    @GetMapping("/me")
    public BaseResponse<UserInfo> me() {
        return answer(JWTUtil.getLocalUser().get());
    }

    @PostMapping("/accounts")
    public BaseResponse<Account> register(@Valid @RequestBody Account account) {
        return answer(account);
    }

    /** ExampleUrlAuthService 拒绝的路径 */
    @GetMapping("/admin")
    public BaseResponse<String> admin() {
        return answer("admin");
    }

    /** 哪个实例应答了这次调用 */
    @Ignore
    @GetMapping("/instance")
    public BaseResponse<String> instance() {
        // For example, port 8081 with no version metadata answers "port 8081, ms-v none".
        return answer("port " + port + ", ms-v " + (version.isEmpty() ? "none" : version));
    }

    /** 经 Feign 调用本服务的 /instance, 传递 ms-v 头 */
    @Ignore
    @GetMapping("/route")
    public BaseResponse<String> route(@RequestHeader(value = "ms-v", required = false) String msV) {
        // A null msV is passed through unchanged, and the reply is whatever the called instance
        // returns.
        return exampleClient.instance(msV);
    }
}
