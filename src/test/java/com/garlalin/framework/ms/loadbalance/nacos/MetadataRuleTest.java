/*
 * Checks how CustomLoadBalancer chooses among Nacos servers by their ms-v metadata. A request
 * whose ms-v header matches a server's tag goes to that server, and anything else goes to untagged
 * servers. Servers marked dead are passed over.
 */
package com.garlalin.framework.ms.loadbalance.nacos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.cloud.nacos.ribbon.NacosServer;
import com.alibaba.nacos.api.naming.pojo.Instance;
import com.netflix.loadbalancer.BaseLoadBalancer;
import com.netflix.loadbalancer.Server;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.http.client.MockClientHttpRequest;

public class MetadataRuleTest {

    /**
     * The server carries ms-v metadata set to version, or no metadata when version is null.
     */
    static NacosServer server(int port, String version) {
        Instance instance = new Instance();
        instance.setIp("127.0.0.1");
        instance.setPort(port);
        instance.setMetadata(version == null ? Collections.emptyMap() : Collections.singletonMap("ms-v", version));
        return new NacosServer(instance);
    }

    /**
     * The balancer key is an HTTP request that carries the ms-v header only when a version is
     * given.
     */
    private static Object key(String version) {
        MockClientHttpRequest request = new MockClientHttpRequest(HttpMethod.GET, URI.create("http://svc/x"));
        if (version != null) {
            request.getHeaders().add("ms-v", version);
        }
        return request;
    }

    /** the servers are alive once added, as a load balancer without ping has them */
    private static TcbjSpringClientFactory.CustomLoadBalancer balancer(Server... servers) {
        BaseLoadBalancer loadBalancer = new BaseLoadBalancer();
        loadBalancer.addServers(Arrays.asList(servers));
        return new TcbjSpringClientFactory.CustomLoadBalancer("svc", loadBalancer);
    }

    private static int choose(Object key, Server... servers) {
        Server chosen = balancer(servers).chooseServer(key);
        // -1 marks a null choice.
        return chosen == null ? -1 : chosen.getPort();
    }

    @Test
    public void chosenByVersionElseUntaggedAmongLiveOnes() {
        NacosServer v1 = server(1, "v1");
        NacosServer v2 = server(2, "v2");
        NacosServer plain = server(3, null);
        // Each case repeats ten times so a rotating choice cannot pass by luck; an unknown
        // version, no header, or a key that is not a request all fall back to the untagged server.
        for (int i = 0; i < 10; i++) {
            assertEquals(1, choose(key("v1"), v1, v2, plain));
            assertEquals(3, choose(key("v9"), v1, v2, plain));
            assertEquals(3, choose(key(null), v1, v2, plain));
            assertEquals(3, choose("not a request", v1, plain));
        }
        // Tagged servers are no fallback, so without an untagged server a request with no version
        // gets null.
        assertEquals(-1, choose(key(null), v1, v2));

        NacosServer down = server(4, null);
        TcbjSpringClientFactory.CustomLoadBalancer withDown = balancer(down, plain, v1);
        // The server is marked dead after it was added, and chooseServer passes over it.
        down.setAlive(false);
        for (int i = 0; i < 10; i++) {
            assertEquals(3, withDown.chooseServer(key(null)).getPort());
        }
        plain.setAlive(false);
        // With both untagged servers dead, the live v1 server is still not chosen.
        assertNull(withDown.chooseServer(key(null)));
    }
}
