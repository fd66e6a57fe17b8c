/*
 * Spring post-processor that replaces Feign's CachingSpringLoadBalancerFactory and Ribbon's
 * SpringClientFactory beans with wrapping subclasses and leaves other beans untouched. A bean that
 * is already a wrapper is returned as is, so nothing is wrapped twice.
 */
package com.garlalin.framework.ms.loadbalance.nacos;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.cloud.netflix.ribbon.SpringClientFactory;
import org.springframework.cloud.openfeign.ribbon.CachingSpringLoadBalancerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Bean后处理器，负责增强SpringClientFactory与CachingSpringLoadBalancerFactory增加按请求头中的版本进行负载均衡的特性
 */
public class TcbjRibbonFeignEnhancer implements BeanPostProcessor, ApplicationContextAware {
    private ApplicationContext applicationContext;

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // A bean of both types takes only this branch, because it returns before the next check.
        if (bean instanceof CachingSpringLoadBalancerFactory) {
            if (bean instanceof TcbjCachingSpringLoadBalancerFactory) {
                return bean;
            }
            return new TcbjCachingSpringLoadBalancerFactory((CachingSpringLoadBalancerFactory) bean);
        }
        if (bean instanceof SpringClientFactory) {
            if (bean instanceof TcbjSpringClientFactory) {
                return bean;
            }
            TcbjSpringClientFactory factory = new TcbjSpringClientFactory((SpringClientFactory) bean);
            // The wrapper is created after Spring's aware callbacks have already run, so it would
            // not get the context on its own; this passes on the one stored by
            // setApplicationContext.
            factory.setApplicationContext(applicationContext);
            return factory;
        }
        return bean;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
