/*
 * Stand-in for a Nacos naming server, for the tests and the example only: it is not Nacos.
 * It answers the HTTP calls that nacos-client 1.1.1 makes for service discovery, keeping
 * instances in memory: register, deregister, beat, the instance list of a service and the
 * server status. An ephemeral instance counts as healthy while it has beaten in the last 15 s.
 *
 * Start: java stubs/NacosNamingStandIn.java [host:port]
 * The address is the argument, else the system property nacos.standin.address, else 127.0.0.1:8848.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NacosNamingStandIn {

    private static final long BEAT_TIMEOUT_MILLIS = 15000;

    static class Instance {
        String ip;
        int port;
        double weight = 1.0;
        boolean enabled = true;
        boolean healthy = true;
        boolean ephemeral = true;
        String clusterName = "DEFAULT";
        /** the metadata as the client sent it, a JSON object */
        String metadata = "{}";
        volatile long lastBeat = System.currentTimeMillis();
    }

    /** namespace and service name to the instances, keyed by ip:port */
    private static final Map<String, Map<String, Instance>> SERVICES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        String address = args.length > 0 ? args[0] : System.getProperty("nacos.standin.address", "127.0.0.1:8848");
        int colon = address.lastIndexOf(':');
        HttpServer server = HttpServer.create(
                new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 0);
        server.createContext("/nacos/v1/ns/", NacosNamingStandIn::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("nacos naming stand-in listening on " + address);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/nacos/v1/ns".length());
        String method = exchange.getRequestMethod();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String service = params.getOrDefault("namespaceId", "public") + "##" + params.get("serviceName");
        String answer;
        int status = 200;
        if (path.equals("/instance") && method.equals("POST")) {
            Instance instance = new Instance();
            instance.ip = params.get("ip");
            instance.port = Integer.parseInt(params.get("port"));
            instance.weight = Double.parseDouble(params.getOrDefault("weight", "1"));
            instance.enabled = Boolean.parseBoolean(params.getOrDefault("enable", "true"));
            instance.healthy = Boolean.parseBoolean(params.getOrDefault("healthy", "true"));
            instance.ephemeral = Boolean.parseBoolean(params.getOrDefault("ephemeral", "true"));
            instance.clusterName = params.getOrDefault("clusterName", "DEFAULT");
            instance.metadata = params.getOrDefault("metadata", "{}");
            SERVICES.computeIfAbsent(service, s -> new ConcurrentHashMap<>()).put(instance.ip + ":" + instance.port, instance);
            answer = "ok";
        } else if (path.equals("/instance") && method.equals("DELETE")) {
            Map<String, Instance> instances = SERVICES.get(service);
            if (instances != null) {
                instances.remove(params.get("ip") + ":" + params.get("port"));
            }
            answer = "ok";
        } else if (path.equals("/instance/beat")) {
            String beat = params.getOrDefault("beat", "");
            Map<String, Instance> instances = SERVICES.get(service);
            Instance instance = instances == null ? null
                    : instances.get(find(beat, "\"ip\":\"([^\"]*)\"") + ":" + find(beat, "\"port\":(\\d+)"));
            if (instance != null) {
                // A beat for an instance that is not registered is ignored here, whereas Nacos 1.x
                // registers the instance from the beat's data.
                instance.lastBeat = System.currentTimeMillis();
            }
            answer = "{\"clientBeatInterval\":5000}";
        } else if (path.equals("/instance/list")) {
            answer = list(params.get("serviceName"), service, params.getOrDefault("clusters", ""),
                    Boolean.parseBoolean(params.get("healthyOnly")));
        } else if (path.equals("/operator/metrics")) {
            answer = "{\"status\":\"UP\"}";
        } else {
            status = 404;
            answer = "no such api: " + method + " " + path;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String list(String serviceName, String service, String clusters, boolean healthyOnly) {
        long now = System.currentTimeMillis();
        StringJoiner hosts = new StringJoiner(",", "[", "]");
        for (Instance instance : SERVICES.getOrDefault(service, new HashMap<>()).values()) {
            // Like Nacos, an ephemeral instance is reported unhealthy after 15 s without a beat.
            // Nacos also deletes such an instance after 30 s by default, while here it stays
            // listed for as long as the server runs.
            boolean healthy = instance.healthy && (!instance.ephemeral || now - instance.lastBeat < BEAT_TIMEOUT_MILLIS);
            if ((healthyOnly && !healthy)
                    || (!clusters.isEmpty() && !("," + clusters + ",").contains("," + instance.clusterName + ","))) {
                continue;
            }
            hosts.add("{\"instanceId\":\"" + instance.ip + "#" + instance.port + "#" + instance.clusterName + "#"
                    + serviceName + "\",\"ip\":\"" + instance.ip + "\",\"port\":" + instance.port
                    + ",\"weight\":" + instance.weight + ",\"healthy\":" + healthy + ",\"enabled\":" + instance.enabled
                    + ",\"ephemeral\":" + instance.ephemeral + ",\"clusterName\":\"" + instance.clusterName
                    + "\",\"serviceName\":\"" + serviceName + "\",\"metadata\":" + instance.metadata + "}");
        }
        // The checksum is just the current time, so it changes on every call; Nacos derives it
        // from the instance list.
        return "{\"name\":\"" + serviceName + "\",\"clusters\":\"" + clusters + "\",\"cacheMillis\":1000,\"hosts\":"
                + hosts + ",\"lastRefTime\":" + now + ",\"checksum\":\"" + now + "\",\"allIPs\":false}";
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
