/*
 * Ribbon rule that picks a server by a version read from an HTTP request header and matched
 * against each Nacos instance's metadata under the same key. choose reads the header and narrows
 * the balancer's servers to those with that version, or to untagged servers if none match. It then
 * passes the candidates to getHostByRandomWeight for a weighted random pick among live ones. The
 * balancer must be a TcbjSpringClientFactory.CustomLoadBalancer holding NacosServer instances;
 * otherwise a warning is logged and null is returned.
 */
package com.garlalin.framework.ms.loadbalance.nacos;

import com.alibaba.cloud.nacos.ribbon.NacosServer;
import com.alibaba.nacos.client.naming.utils.Chooser;
import com.alibaba.nacos.client.naming.utils.Pair;
import com.alibaba.nacos.client.utils.LogUtils;
import com.netflix.client.config.IClientConfig;
import com.netflix.loadbalancer.AbstractLoadBalancerRule;
import com.netflix.loadbalancer.ILoadBalancer;
import com.netflix.loadbalancer.Server;
import com.garlalin.framework.ms.loadbalance.contract.TcbjLoadbalanceEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.util.CollectionUtils;

/**
 * 自定义的可根据metadata筛选 server的loadBalanceRule
 */
public class MetadataRule extends AbstractLoadBalancerRule {
    private static Logger LOGGER = LoggerFactory.getLogger(MetadataRule.class);

    public MetadataRule() {
    }

    /**
     * Binds the rule to a balancer at construction, so the one-argument choose can use it straight
     * away.
     */
    public MetadataRule(ILoadBalancer lb) {
        this();
        setLoadBalancer(lb);
    }

    public Server choose(ILoadBalancer lb, Object key) {
        try {
            String version = null;
            //首先确认是不是http请求
            try {
                // A key that is not an HttpRequest, or a request without the header, throws here
                // (a failed cast or a null list). The catch leaves version null, so routing falls
                // to untagged servers.
                HttpRequest request = (HttpRequest) key;
                version = request.getHeaders().get(TcbjLoadbalanceEnum.HEAD_INDICATOR).get(0);
                LOGGER.debug(" detect version in request head:" + version);
            } catch (Exception ex) {
                LOGGER.debug("get header error", ex);
                LOGGER.debug(" no version in request head");
            }

            TcbjSpringClientFactory.CustomLoadBalancer loadBalancer = (TcbjSpringClientFactory.CustomLoadBalancer) lb;
            List<Server> servers = loadBalancer.getAllServers();
            List<NacosServer> nacosServers = toNacosServer(servers);

            List<NacosServer> nacosServerToChoose = new ArrayList<>();
            // A blank version counts as no version. Example: server A is tagged gray and server B
            // is untagged; header gray picks from [A], header blue finds no match and falls back
            // to [B], and no header gives [B].
            if (version != null && !"".equals(version.trim())) {
                List<NacosServer> filterInstances = new ArrayList<>();

                for (NacosServer i : nacosServers) {
                    if (Objects.equals(version, i.getMetadata().get(TcbjLoadbalanceEnum.HEAD_INDICATOR))) {
                        filterInstances.add(i);
                    }
                }

                if (CollectionUtils.isEmpty(filterInstances)) {
                    //没有找到这样的服务器。则发现这里无标 实际上和原生行为是相同的
                    nacosServerToChoose = nacosServers.stream().filter(i -> i.getMetadata().get(TcbjLoadbalanceEnum.HEAD_INDICATOR) == null).collect(Collectors.toList());
                } else {
                    nacosServerToChoose = filterInstances;
                }
            } else {
                nacosServerToChoose = nacosServers.stream().filter(i -> i.getMetadata().get(TcbjLoadbalanceEnum.HEAD_INDICATOR) == null).collect(Collectors.toList());
            }

            // With no candidates this is null, so the getHostPort call below throws; the outer
            // catch then logs a warning and returns null.
            NacosServer target = getHostByRandomWeight(nacosServerToChoose);
            LOGGER.debug(loadBalancer.getName() + ",loadbalance rule choose server:" + target.getHostPort());
            return target;
        } catch (Exception e) {
            LOGGER.warn("MetadataRule error", e);
            return null;
        }
    }

    private List<NacosServer> toNacosServer(List<Server> servers) {
        List<NacosServer> nacosServers = servers.stream().map(s -> (NacosServer) s).collect(Collectors.toList());
        return nacosServers;
    }

    /**
     * Builds a new Nacos Chooser on each call from the hosts that report alive, weighting each by
     * its instance weight, and returns the chooser's weighted random pick. Null or empty input
     * returns null.
     */
    protected static NacosServer getHostByRandomWeight(List<NacosServer> hosts) {
        LogUtils.NAMING_LOGGER.debug("entry randomWithWeight");
        if (hosts == null || hosts.size() == 0) {
            LogUtils.NAMING_LOGGER.debug("hosts == null || hosts.size() == 0");
            return null;
        }

        Chooser<String, NacosServer> vipChooser = new Chooser<>("loadbalance.example");
        LogUtils.NAMING_LOGGER.debug("new Chooser");
        List<Pair<NacosServer>> hostsWithWeight = new ArrayList<>();
        for (NacosServer host : hosts) {
            if (host.isAlive()) {
                hostsWithWeight.add(new Pair<NacosServer>(host, host.getInstance().getWeight()));
            }
        }
        LogUtils.NAMING_LOGGER.debug("for (Host host : hosts)");
        vipChooser.refresh(hostsWithWeight);
        LogUtils.NAMING_LOGGER.debug("vipChooser.refresh");
        return vipChooser.randomWithWeight();
    }


    /**
     * The rule reads no client config, since it has no settings.
     */
    @Override
    public void initWithNiwsConfig(IClientConfig clientConfig) {
    }

    /**
     * Uses the balancer set on this rule.
     */
    @Override
    public Server choose(Object key) {
        return choose(getLoadBalancer(), key);
    }

}
