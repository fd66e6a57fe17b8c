/*
 * Controller used by the web tests: each endpoint wraps a string in BaseResponse's data. The
 * endpoints are marked @Ignore, @Auth or nothing, so tests can see which requests reach a handler.
 * Those that read JWTUtil.getLocalUser() echo the id of the user held for the current request, and
 * /valid shows bean validation of a request body.
 */
package com.garlalin.marketing.demo.controller;

import com.garlalin.framework.common.annotation.Auth;
import com.garlalin.framework.common.annotation.Ignore;
import com.garlalin.framework.dto.inout.BaseRequest;
import com.garlalin.framework.dto.inout.BaseResponse;
import com.garlalin.framework.jwt.common.JWTUtil;
import com.garlalin.framework.jwt.inout.UserInfo;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DemoController {

    public static class Form {
        /**
         * The messages are keys in braces, so their text is looked up through message
         * interpolation rather than given here.
         */
        @NotBlank(message = "{demo.name.empty}")
        public String name;
        @Min(value = 18, message = "{demo.age.min}")
        public int age;
    }

    private static BaseResponse<String> answer(String data) {
        BaseResponse<String> response = new BaseResponse<>();
        response.setData(data);
        return response;
    }

    @Ignore
    @GetMapping("/open")
    public BaseResponse<String> open() {
        return answer("open");
    }

    @Auth
    @GetMapping("/user")
    public BaseResponse<String> user() {
        // get() is used without a null check, so this relies on @Auth having set a user for the
        // request.
        return answer(JWTUtil.getLocalUser().get().getUserId());
    }

    @Auth
    @PostMapping("/user")
    public BaseResponse<String> user(@RequestBody BaseRequest<String> request) {
        return answer(JWTUtil.getLocalUser().get().getUserId() + ":" + request.getData());
    }

    @GetMapping("/anyone")
    public BaseResponse<String> anyone() {
        // Without @Auth a user may be absent; null gives "nobody".
        UserInfo user = JWTUtil.getLocalUser().get();
        return answer(user == null ? "nobody" : user.getUserId());
    }

    @GetMapping("/refused")
    public BaseResponse<String> refused() {
        return answer("served");
    }

    @PostMapping("/valid")
    public BaseResponse<String> valid(@Valid @RequestBody Form form) {
        return answer(form.name);
    }
}
