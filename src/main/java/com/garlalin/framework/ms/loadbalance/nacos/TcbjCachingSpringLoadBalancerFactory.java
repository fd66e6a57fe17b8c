/*
 * Stands in for Feign's load balancer factory. Each create call goes to the wrapped factory, and
 * the result is wrapped in TcbjFeignLoadBalancer.
 */
package com.garlalin.framework.ms.loadbalance.nacos;

import org.springframework.cloud.openfeign.ribbon.CachingSpringLoadBalancerFactory;
import org.springframework.cloud.openfeign.ribbon.FeignLoadBalancer;

public class TcbjCachingSpringLoadBalancerFactory extends CachingSpringLoadBalancerFactory {
    private final CachingSpringLoadBalancerFactory factory;

    public TcbjCachingSpringLoadBalancerFactory(CachingSpringLoadBalancerFactory factory) {
        // The create override never uses the parent's own factory, only the delegate.
        super(null);
        this.factory = factory;
    }

    @Override
    public FeignLoadBalancer create(String clientName) {
        return new TcbjFeignLoadBalancer(factory.create(clientName));
    }
}
