/*
 * Decorates a SpringClientFactory so that each client name with a load balancer gets a
 * CustomLoadBalancer. Server lists and down-marking go to the original ILoadBalancer, and server
 * choice goes to MetadataRule. Wrappers are cached per name in a ConcurrentHashMap, so repeated
 * lookups return the same instance and the same stats. Clients, configs, load balancer contexts
 * and other instances pass straight through.
 */
package com.garlalin.framework.ms.loadbalance.nacos;

import com.netflix.client.IClient;
import com.netflix.client.config.IClientConfig;
import com.netflix.loadbalancer.BaseLoadBalancer;
import com.netflix.loadbalancer.ILoadBalancer;
import com.netflix.loadbalancer.LoadBalancerStats;
import com.netflix.loadbalancer.Server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.cloud.netflix.ribbon.RibbonLoadBalancerContext;
import org.springframework.cloud.netflix.ribbon.SpringClientFactory;

/**
 * 包装应用的SpringClientFactory: 发放的负载均衡器为CustomLoadBalancer, 由MetadataRule选择服务器;
 * 其余都由被包装的工厂回答
 */
public class TcbjSpringClientFactory extends SpringClientFactory {
    private final SpringClientFactory factory;
    private final Map<String, CustomLoadBalancer> loadBalancers = new ConcurrentHashMap<>();

    public TcbjSpringClientFactory(SpringClientFactory factory) {
        this.factory = factory;
    }

    @Override
    public ILoadBalancer getLoadBalancer(String name) {
        // A name with no load balancer gives null and is not wrapped.
        ILoadBalancer loadBalancer = factory.getLoadBalancer(name);
        if (loadBalancer == null) {
            return null;
        }
        // The wrapper is built once per name around the first delegate seen, and later calls reuse
        // it even if the factory returns a different instance.
        return loadBalancers.computeIfAbsent(name, n -> new CustomLoadBalancer(n, loadBalancer));
    }

    @Override
    public <C extends IClient<?, ?>> C getClient(String name, Class<C> clientClass) {
        return factory.getClient(name, clientClass);
    }

    @Override
    public IClientConfig getClientConfig(String name) {
        return factory.getClientConfig(name);
    }

    @Override
    public RibbonLoadBalancerContext getLoadBalancerContext(String serviceId) {
        return factory.getLoadBalancerContext(serviceId);
    }

    @Override
    public <C> C getInstance(String name, Class<C> type) {
        return factory.getInstance(name, type);
    }

    /**
     * 服务器列表取自原负载均衡器, 选择交给MetadataRule
     */
    public static class CustomLoadBalancer extends BaseLoadBalancer {
        private final ILoadBalancer loadBalancer;

        public CustomLoadBalancer(String name, ILoadBalancer loadBalancer) {
            // The rule and the LoadBalancerStats belong to this wrapper, while the server lists
            // are read from the delegate.
            super(name, new MetadataRule(), new LoadBalancerStats(name));
            this.loadBalancer = loadBalancer;
        }

        @Override
        public List<Server> getAllServers() {
            // Reads through to the delegate on every call, so list refreshes made by the original
            // balancer show up here without any copying.
            return loadBalancer.getAllServers();
        }

        @Override
        public List<Server> getReachableServers() {
            return loadBalancer.getReachableServers();
        }

        @Override
        public void markServerDown(Server server) {
            // The server is marked down on the delegate, which is the balancer this wrapper reads
            // its lists from.
            loadBalancer.markServerDown(server);
        }
    }
}
