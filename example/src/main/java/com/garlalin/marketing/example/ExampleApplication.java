/*
 * Boots the example service, scanning its own package plus the framework's auth and bpm packages,
 * with i18n and Feign clients turned on. It also registers a servlet filter that copies each
 * request's ms-v header into VheadUtils while the rest of the filter chain runs, then clears it.
 */
package com.garlalin.marketing.example;

import com.garlalin.framework.exception.annotation.EnableI18n;
import com.garlalin.framework.ms.loadbalance.nacos.VheadUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.web.filter.GenericFilterBean;

/**
 * 示例宿主: 扫描自己的包与框架的 Spring 部件 (鉴权切面, 校验异常处理, 流程定义注册)
 */
@SpringBootApplication(scanBasePackages = {"com.garlalin.marketing.example", "com.garlalin.framework.auth",
        "com.garlalin.framework.bpm"})
@EnableI18n
@EnableFeignClients
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * 把请求头 ms-v 放入 VheadUtils, 请求结束后清除
     */
    @Bean
    public Filter vheadFilter() {
        return new GenericFilterBean() {
            @Override
            public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
                    throws IOException, ServletException {
                // The cast assumes an HTTP request. A request without the header stores null, the
                // same value the finally block resets to.
                VheadUtils.setVhead(((HttpServletRequest) servletRequest).getHeader("ms-v"));
                try {
                    filterChain.doFilter(servletRequest, servletResponse);
                } finally {
                    // Running in finally clears the value even when a later filter or the
                    // controller throws.
                    VheadUtils.setVhead(null);
                }
            }
        };
    }
}
