/*
 * Per-thread version value, read by the naming service when the request header is unreadable.
 */
package com.garlalin.framework.ms.loadbalance.nacos;

public class VheadUtils {
	private static ThreadLocal<String> vhead=new ThreadLocal<>();
	public static void setVhead(String v) {
		vhead.set(v);
	}
	public static String getVhead() {
		return vhead.get();
	}
	private VheadUtils() {
		
	}
}
