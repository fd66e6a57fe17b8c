/*
 * Registers a discovery-properties bean, only when no other bean of that type exists and ahead of
 * the Nacos discovery auto-configuration, whose naming service filters service instances by a
 * version value. The version is read from a header of the current servlet request, or from the
 * VheadUtils thread-local when reading that header throws. Instances whose metadata holds the same
 * value under that key are returned. With no version, or no match, only instances lacking that key
 * are returned. The naming service is built lazily and cached per properties object.
 */
package com.garlalin.framework.ms.loadbalance.nacos;

import com.alibaba.cloud.nacos.ConditionalOnNacosDiscoveryEnabled;
import com.alibaba.cloud.nacos.NacosDiscoveryProperties;
import com.alibaba.cloud.nacos.discovery.NacosDiscoveryClientAutoConfiguration;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;
import com.alibaba.nacos.client.naming.NacosNamingService;
import com.garlalin.framework.ms.loadbalance.contract.TcbjLoadbalanceEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * to use as such a configuration:
 * you need to add servlet filter to store and remove header for multiple requests
 * <pre>
 * {@code @Configuration}
 * {@code @Order(Ordered.LOWEST_PRECEDENCE)}
 * public class RequestFilterConfiguration {
 *
 * 	@Bean
 *	public Filter filter(){
 *		return new MsNeedILoadBalance();
 *	}
 *	public class MsNeedILoadBalance extends GenericFilterBean {
 *
 *		@Override
 *		public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
 *			HttpServletRequest request = (HttpServletRequest) servletRequest;
 *         		VheadUtils.setVhead(request.getHeader("ms-v"));
 *         		filterChain.doFilter(servletRequest, servletResponse);
 *         		VheadUtils.setVhead(null);
 *		}
 *	}
 * }
 * </pre>
 * 
 *
 */
@Configuration
@ConditionalOnNacosDiscoveryEnabled
@AutoConfigureBefore(NacosDiscoveryClientAutoConfiguration.class)
public class DevEnvironmentNacosDiscoveryClient {
	private static Logger logger=LoggerFactory.getLogger(DevEnvironmentNacosDiscoveryClient.class);
	/**
	 * Because of ConditionalOnMissingBean, an application-defined NacosDiscoveryProperties bean
	 * replaces this one.
	 */
	@Bean
	@ConditionalOnMissingBean
	public NacosDiscoveryProperties nacosProperties() {
		return new DevEnvironmentNacosDiscoveryProperties();
	}
	static class DevEnvironmentNacosDiscoveryProperties extends NacosDiscoveryProperties{
		/**
		 * Set only after a successful construction, so a failed build leaves it null and the next
		 * call tries again.
		 */
		private NamingService namingService;
		/**
		 * builds the naming service once, using the version-aware implementation
		 */
		public NamingService namingServiceInstance() {
			if (null != namingService) {
				   return namingService;
			  }
			  Properties properties = new Properties();
			  properties.put("serverAddr", super.getServerAddr());
			  properties.put("namespace", super.getNamespace());
			  properties.put("com.alibaba.nacos.naming.log.filename", super.getLogName());
			  
			  // An endpoint such as host:8080 is split at its first colon into endpoint host and
			  // endpointPort 8080; without a colon the whole value goes to endpoint.
			  if (super.getEndpoint().contains(":")) {
				   int index = super.getEndpoint().indexOf(":");

				   properties.put("endpoint",
				    super.getEndpoint().substring(0, index));
				   properties.put("endpointPort",
				    super.getEndpoint().substring(index + 1));
				  } else {
				   properties.put("endpoint", super.getEndpoint());
				  }

				  properties.put("accessKey", super.getAccessKey());
				  properties.put("secretKey", super.getSecretKey());
				  properties.put("clusterName", super.getClusterName());
				  properties.put("namingLoadCacheAtStart", super.getNamingLoadCacheAtStart());
				  try {
					// A construction failure is logged and null is returned to the caller instead
					// of a naming service.
					namingService=new DevEnvironmentNacosNamingService(properties);
				} catch (Exception e) {
					logger.error("create naming service error", e);
					return null;
				}
				  return namingService;
		}
	}
	static class DevEnvironmentNacosNamingService extends NacosNamingService{
		public static final String HEADER_VERSION=TcbjLoadbalanceEnum.HEAD_INDICATOR;
		public DevEnvironmentNacosNamingService(Properties properties) {
			super(properties);
		}
		@Override
		public List<Instance> selectInstances(String serviceName, List<String> clusters, boolean healthy)
				throws NacosException {
			List<Instance> instances=super.selectInstances(serviceName, clusters, healthy);
			String version=null;
			try {
				// With no request bound to the thread, reqAttr is null and getRequest throws,
				// which moves to the thread-local; a bound request lacking the header yields null
				// here, and the thread-local is not consulted.
				ServletRequestAttributes reqAttr= (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
				HttpServletRequest request=reqAttr.getRequest();
				version=request.getHeader(HEADER_VERSION);
			} catch (Exception ex) {
				
				logger.info("no request exists header "+HEADER_VERSION+",get from current threadlocal");
				version=VheadUtils.getVhead();
			}
			List<Instance> filterInstances=new ArrayList<>();
			// A blank or whitespace-only version is treated the same as no version.
			if(version==null||"".equals(version.trim())) {
				logger.info("no "+HEADER_VERSION+" specify go normal instance select");
				// By default only unversioned instances, those whose metadata lacks the version
				// key, are eligible.
				filterInstances=instances.stream().filter(i -> i.getMetadata().get(HEADER_VERSION)==null).collect(Collectors.toList());
			}else {
				logger.info("matched "+HEADER_VERSION+" :"+version);
				for(Instance i:instances) {
					logger.info("candidate instance:"+instances.toString());
					// For version v2, an instance with metadata value v2 is kept; one with v1 or
					// with no value is skipped.
					if(Objects.equals(version, i.getMetadata().get(HEADER_VERSION))) {
						logger.info("matched instance");
						filterInstances.add(i);
					}
				}
				// When no instance carries the requested version, the result falls back to
				// unversioned instances, and it can still be an empty list.
				if(CollectionUtils.isEmpty(filterInstances)) {
					filterInstances=instances.stream().filter(i -> i.getMetadata().get(HEADER_VERSION)==null).collect(Collectors.toList());
					logger.info("no matched instance");
				}
			}

			return filterInstances;
		}
		
	}
}
