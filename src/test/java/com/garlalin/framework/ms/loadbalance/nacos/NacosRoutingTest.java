/*
 * Runs two integration checks against a Nacos naming server started once for the class as a
 * separate Java process on a free local port. Each test boots a non-web Spring Boot application
 * pointed at that server, under its own namespace. The first test checks that the dev-environment
 * discovery beans replace the stock ones, so instance lists follow the ms-v request header or the
 * VheadUtils value. The second excludes that configuration and checks that the Tcbj Ribbon
 * factories route Feign calls by the same header.
 */
package com.garlalin.framework.ms.loadbalance.nacos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.cloud.nacos.NacosDiscoveryProperties;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;

import feign.Client;
import feign.Request;
import feign.Response;
import feign.Util;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.netflix.ribbon.SpringClientFactory;
import org.springframework.cloud.openfeign.ribbon.CachingSpringLoadBalancerFactory;
import org.springframework.cloud.openfeign.ribbon.LoadBalancerFeignClient;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Both jobs against the stand-in Nacos server of stubs/, which this test starts.
 */
public class NacosRoutingTest {

    /**
     * Empty on purpose, so auto-configuration alone, driven by the arguments of start, builds the
     * context.
     */
    @Configuration
    @EnableAutoConfiguration
    static class Host {
    }

    private static Process standIn;
    private static String serverAddr;

    @BeforeClass
    public static void startStandIn() throws Exception {
        int port;
        // Port 0 makes the OS pick a free port, and the socket closes at once so the child process
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        serverAddr = "127.0.0.1:" + port;
        // The java launcher runs a single .java source file directly, takes the address as its
        // argument and sends all output to target/nacos-standin.log.
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/NacosNamingStandIn.java",
                serverAddr).redirectErrorStream(true).redirectOutput(new File("target/nacos-standin.log")).start();
        // Polls the metrics URL until it answers 200, sleeping 100 ms after each failed
        // connection, for at most 300 tries, about 30 seconds.
        for (int i = 0; i < 300; i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        "http://" + serverAddr + "/nacos/v1/ns/operator/metrics").openConnection();
                if (connection.getResponseCode() == 200) {
                    return;
                }
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the Nacos stand-in did not start");
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.destroy();
    }

    private static ConfigurableApplicationContext start(String service, String... args) {
        // The three discovery properties come first, followed by the caller's own arguments.
        String[] all = new String[args.length + 3];
        all[0] = "--spring.cloud.nacos.discovery.enabled=true";
        all[1] = "--spring.cloud.nacos.discovery.server-addr=" + serverAddr;
        // The service argument also names the namespace, so the two tests register into separate
        // namespaces.
        all[2] = "--spring.cloud.nacos.discovery.namespace=" + service;
        System.arraycopy(args, 0, all, 3, args.length);
        return new SpringApplicationBuilder(Host.class).web(WebApplicationType.NONE).run(all);
    }

    private static void register(NamingService naming, String service, int port, String version) throws Exception {
        Instance instance = new Instance();
        instance.setIp("127.0.0.1");
        instance.setPort(port);
        instance.setMetadata(version == null ? Collections.emptyMap() : Collections.singletonMap("ms-v", version));
        naming.registerInstance(service, instance);
    }

    private static List<Integer> ports(NamingService naming, String service) throws Exception {
        // Only healthy instances are listed, sorted by port so the lists compare regardless of
        // server order.
        return naming.selectInstances(service, true).stream().map(Instance::getPort).sorted()
                .collect(Collectors.toList());
    }

    private static List<Integer> portsForHeader(NamingService naming, String service, String version) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("ms-v", version);
        // Binds a mock request with the header to the current thread, where the naming service
        // picks it up; the reset in finally leaves later calls with no request bound.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            return ports(naming, service);
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
    }

    @Test
    public void devEnvironmentNamingServiceListsTheRequestedVersion() throws Exception {
        try (ConfigurableApplicationContext context = start("dev")) {
            NacosDiscoveryProperties properties = context.getBean(NacosDiscoveryProperties.class);
            // The dev-environment beans must replace both the stock discovery properties and the
            // naming service they hand out.
            assertTrue(properties instanceof DevEnvironmentNacosDiscoveryClient.DevEnvironmentNacosDiscoveryProperties);
            NamingService naming = properties.namingServiceInstance();
            assertTrue(naming instanceof DevEnvironmentNacosDiscoveryClient.DevEnvironmentNacosNamingService);
            register(naming, "svc", 9001, "v1");
            register(naming, "svc", 9002, "v2");
            register(naming, "svc", 9003, null);
            register(naming, "svc", 9004, null);

            assertEquals(Collections.singletonList(9001), portsForHeader(naming, "svc", "v1"));
            // An unknown version and no request at all both give only the untagged instances.
            assertEquals(Arrays.asList(9003, 9004), portsForHeader(naming, "svc", "v9"));
            assertEquals(Arrays.asList(9003, 9004), ports(naming, "svc"));
            // With no request bound, the version set through VheadUtils selects the v2 instance;
            // clearing it in finally keeps it from reaching later calls on this thread.
            VheadUtils.setVhead("v2");
            try {
                assertEquals(Collections.singletonList(9002), ports(naming, "svc"));
            } finally {
                VheadUtils.setVhead(null);
            }
        }
    }

    /** the port of the instance that a Feign call to svc reaches */
    private static int servedPort(LoadBalancerFeignClient client, String version) throws Exception {
        // No header is sent when version is null; otherwise ms-v carries that single value.
        Map<String, Collection<String>> headers = version == null ? Collections.emptyMap()
                : Collections.singletonMap("ms-v", Collections.singletonList(version));
        Request request = Request.create(Request.HttpMethod.GET, "http://svc/instance", headers, null,
                StandardCharsets.UTF_8);
        // The load-balancing client replaces host svc with the chosen instance's address and hands
        // the request to the delegate, whose body is that port.
        Response response = client.execute(request, new Request.Options());
        return Integer.parseInt(Util.toString(response.body().asReader()));
    }

    @Test
    public void feignCallsAreRoutedByTheirVersionHeader() throws Exception {
        try (ConfigurableApplicationContext context = start("feign",
                "--spring.autoconfigure.exclude=" + DevEnvironmentNacosDiscoveryClient.class.getName())) {
            assertTrue(context.getBean(SpringClientFactory.class) instanceof TcbjSpringClientFactory);
            CachingSpringLoadBalancerFactory factory = context.getBean(CachingSpringLoadBalancerFactory.class);
            assertTrue(factory instanceof TcbjCachingSpringLoadBalancerFactory);

            NamingService naming = context.getBean(NacosDiscoveryProperties.class).namingServiceInstance();
            register(naming, "svc", 9101, "v1");
            register(naming, "svc", 9102, null);
            // This delegate makes no network call and answers with the port of the URL it was
            // given.
            Client served = (request, options) -> Response.builder().status(200).request(request)
                    .headers(Collections.emptyMap()).body(String.valueOf(URI.create(request.url()).getPort()),
                            StandardCharsets.UTF_8).build();
            LoadBalancerFeignClient client = new LoadBalancerFeignClient(served, factory,
                    context.getBean(SpringClientFactory.class));
            // Five rounds of each case, so a rotating balancer cannot pass by luck.
            for (int i = 0; i < 5; i++) {
                assertEquals(9101, servedPort(client, "v1"));
                assertEquals(9102, servedPort(client, null));
            }
        }
    }
}
