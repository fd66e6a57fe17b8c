/*
 * Keeps the parent's binding, paging and result handling, and overrides only createQuery so that
 * it builds a native SQL query instead of an HQL one.
 */
package com.garlalin.framework.dao;

import org.hibernate.Session;
import org.hibernate.query.Query;

/**
 * 封装调用SQL, 参数与返回类型同HQLHibernateCallback
 * 
 */
public class SQLHibernateCallback extends HQLHibernateCallback {

	public SQLHibernateCallback(String query, Object[] args, int type) {
		super(query, args, type);
	}

	@Override
	protected Query createQuery(Session session, String query) {
		return session.createSQLQuery(query);
	}
}
