/*
 * Wraps an existing FeignLoadBalancer so that the load balancer's server choice receives the
 * request's method, URI and headers as its key. Execution, retry handling and URI rebuilding all
 * go to the wrapped instance. The superclass shares the wrapped instance's ILoadBalancer, so both
 * see the same servers.
 */
package com.garlalin.framework.ms.loadbalance.nacos;

import com.netflix.client.RequestSpecificRetryHandler;
import com.netflix.client.config.DefaultClientConfigImpl;
import com.netflix.client.config.IClientConfig;
import com.netflix.loadbalancer.Server;
import com.netflix.loadbalancer.reactive.LoadBalancerCommand;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.springframework.cloud.openfeign.ribbon.FeignLoadBalancer;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;

/**
 * 包装FeignLoadBalancer: 请求照被包装者的方式执行, 但以带Feign请求头的HttpRequest作为负载均衡的key,
 * 供MetadataRule按版本头选择服务器
 */
public class TcbjFeignLoadBalancer extends FeignLoadBalancer {
    private final FeignLoadBalancer feignLoadBalancer;

    public TcbjFeignLoadBalancer(FeignLoadBalancer feignLoadBalancer) {
        // The config passed to the parent is a new default config for the wrapped client's name,
        // not the wrapped instance's own config.
        super(feignLoadBalancer.getLoadBalancer(),
                DefaultClientConfigImpl.getClientConfigWithDefaultValues(feignLoadBalancer.getClientName()), null);
        this.feignLoadBalancer = feignLoadBalancer;
    }

    @Override
    protected void customizeLoadBalancerCommandBuilder(RibbonRequest request, IClientConfig config,
            LoadBalancerCommand.Builder<RibbonResponse> builder) {
        // Headers are copied into a Spring HttpHeaders once per request, with each value list
        // copied, so the key does not hold the Feign request's own collections.
        HttpHeaders headers = new HttpHeaders();
        request.getRequest().headers().forEach((name, values) -> headers.put(name, new ArrayList<>(values)));
        // The server locator is the key that LoadBalancerCommand hands to the load balancer's
        // chooseServer, so a rule can read the request headers from it.
        builder.withServerLocator(new HttpRequest() {
            @Override
            public String getMethodValue() {
                return request.getRequest().method();
            }

            @Override
            public URI getURI() {
                return request.getUri();
            }

            @Override
            public HttpHeaders getHeaders() {
                return headers;
            }
        });
    }

    @Override
    public RibbonResponse execute(RibbonRequest request, IClientConfig configOverride) throws IOException {
        // The actual call runs through the wrapped balancer, so it uses that balancer's client and
        // configuration.
        return feignLoadBalancer.execute(request, configOverride);
    }

    @Override
    public RequestSpecificRetryHandler getRequestSpecificRetryHandler(RibbonRequest request,
            IClientConfig requestConfig) {
        return feignLoadBalancer.getRequestSpecificRetryHandler(request, requestConfig);
    }

    @Override
    public URI reconstructURIWithServer(Server server, URI original) {
        return feignLoadBalancer.reconstructURIWithServer(server, original);
    }
}
