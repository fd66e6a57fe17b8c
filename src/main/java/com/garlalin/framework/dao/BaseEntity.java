/*
 * Marker interface without members that makes implementing entities Serializable.
 */
package com.garlalin.framework.dao;

import java.io.Serializable;

public interface BaseEntity extends Serializable{
	
}
