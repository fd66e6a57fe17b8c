/*
 * Pairs an entity class with an optional alias so native SQL results can be mapped onto it; both
 * values are fixed when it is constructed.
 */
package com.garlalin.framework.dao;

/**
 * 原生SQL查询结果映射的实体
 * 
 */
public class Entity {
	/** 实体在SQL中的别名, 为空表示无别名 */
	private String alias;
	private Class<?> clazz;

	public Entity(String alias, Class<?> clazz) {
		this.alias = alias;
		this.clazz = clazz;
	}

	public String getAlias() {
		return alias;
	}

	public Class<?> getClazz() {
		return clazz;
	}
}
