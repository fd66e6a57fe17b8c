package com.garlalin.framework.ms.loadbalance.nacos;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnTcbjNacosLoadbalanceEnabled
public class TcbjRibbonAutoConfiguration {

    /**
     * An internal class to make sure we don't cause
     * ClassNotFoundExceptions if the CachingSpringLoadBalancerFactory is
     * not on the classpath.
     */
    @ConditionalOnClass(name = "org.springframework.cloud.openfeign.ribbon.CachingSpringLoadBalancerFactory")
    @ConditionalOnTcbjNacosLoadbalanceEnabled
    @Configuration
    public static class FeignConfiguration {
        /**
         * Static so Spring can register this post-processor early without creating the enclosing
         * configuration.
         */
        @Bean
        public static TcbjRibbonFeignEnhancer ribbonFeignEnhancer() {
            return new TcbjRibbonFeignEnhancer();
        }
    }
}
