package com.garlalin.framework.ms.loadbalance.contract;

/**
 * 按版本负载均衡的约定
 */
public interface TcbjLoadbalanceEnum {
	/**
	 * 请求头与实例metadata中版本的键
	 */
	String HEAD_INDICATOR = "ms-v";
}
