/*
 * Feign client named after this application's own spring.application.name, so its calls go to an
 * instance of this same service.
 */
package com.garlalin.marketing.example;

import com.garlalin.framework.dto.inout.BaseResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;

/**
 * 调用本服务 (任一实例) 的 Feign 客户端, 传递版本头 ms-v
 */
@FeignClient(name = "${spring.application.name}")
public interface ExampleClient {

    /**
     * The version is sent as the optional ms-v header.
     */
    @GetMapping("/instance")
    BaseResponse<String> instance(@RequestHeader(value = "ms-v", required = false) String version);
}
