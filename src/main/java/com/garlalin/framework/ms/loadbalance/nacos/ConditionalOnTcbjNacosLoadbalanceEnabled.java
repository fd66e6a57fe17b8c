package com.garlalin.framework.ms.loadbalance.nacos;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * 按版本负载均衡的开关, 未配置时开启
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
@ConditionalOnProperty(value = "tcbj.nacos.loadbalance.enabled", matchIfMissing = true)
public @interface ConditionalOnTcbjNacosLoadbalanceEnabled {
}
