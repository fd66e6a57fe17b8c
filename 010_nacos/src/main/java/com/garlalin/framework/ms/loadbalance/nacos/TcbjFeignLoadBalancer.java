package com.garlalin.framework.ms.loadbalance.nacos;

import com.netflix.client.ClientException;
import com.netflix.client.config.DefaultClientConfigImpl;
import com.netflix.client.config.IClientConfig;

import java.net.URI;
import java.util.ArrayList;

import org.springframework.cloud.openfeign.ribbon.FeignLoadBalancer;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;

/**
 * 包装FeignLoadBalancer: 请求照原样执行, 但以带Feign请求头的HttpRequest作为负载均衡的key,
 * 供MetadataRule按版本头选择服务器
 */
public class TcbjFeignLoadBalancer extends FeignLoadBalancer {
    private final FeignLoadBalancer feignLoadBalancer;

    public TcbjFeignLoadBalancer(FeignLoadBalancer feignLoadBalancer) {
        super(feignLoadBalancer.getLoadBalancer(),
                DefaultClientConfigImpl.getClientConfigWithDefaultValues(feignLoadBalancer.getClientName()), null);
        this.feignLoadBalancer = feignLoadBalancer;
    }

    @Override
    public RibbonResponse executeWithLoadBalancer(RibbonRequest request, IClientConfig requestConfig)
            throws ClientException {
        return feignLoadBalancer.executeWithLoadBalancer(new HeaderKeyRibbonRequest(request), requestConfig);
    }

    static class HeaderKeyRibbonRequest extends RibbonRequest {
        HeaderKeyRibbonRequest(RibbonRequest request) {
            super(request.getClient(), request.getRequest(), request.getUri());
            HttpHeaders headers = new HttpHeaders();
            request.getRequest().headers().forEach((name, values) -> headers.put(name, new ArrayList<>(values)));
            setLoadBalancerKey(new HttpRequest() {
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
    }
}
