/*
 * Runs an HQL query in the session it is handed. It binds args by position, then uses type to list
 * rows, fetch one result or execute an update. Paging set through the chained setters applies only
 * when listing. createQuery is the hook a subclass overrides to build a different kind of query,
 * and everything after it stays shared.
 */
package com.garlalin.framework.dao;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.orm.hibernate5.HibernateCallback;

/**
 * 封装调用HQL, session由HibernateTemplate管理
 * 
 */
public class HQLHibernateCallback implements HibernateCallback<Object> {
	private String query;
	private Object[] args;
	/** 0: 返回列表, 1: 返回单个对象, 2: 执行更新 */
	private int type;
	/**
	 * Paging stays off while maxResults is 0. For example, setFirstResult(20).setMaxResults(10)
	 * skips 20 rows and returns the next 10.
	 */
	private int maxResults = 0;
	private int firstResult = 0;

	public HQLHibernateCallback(String query, Object[] args, int type) {
		this.query = query;
		this.args = args;
		this.type = type;
	}

	protected Query createQuery(Session session, String query) {
		return session.createQuery(query);
	}

	public Object doInHibernate(Session session) throws HibernateException {
		Query q = createQuery(session, query);
		if (args != null) {
			// 位置参数从0开始计数
			for (int i = 0; i < args.length; i++) {
				q.setParameter(i, args[i]);
			}
		}
		switch (type) {
		case 0:
			if (maxResults > 0 && firstResult >= 0) {
				q.setFirstResult(firstResult).setMaxResults(maxResults);
			}
			return q.list();
		case 1:
			return q.uniqueResult();
		case 2:
			// The affected row count comes back boxed as an Integer.
			return q.executeUpdate();
		default:
			return null;
		}
	}

	public HQLHibernateCallback setMaxResults(int maxResults) {
		this.maxResults = maxResults;
		return this;
	}

	public HQLHibernateCallback setFirstResult(int firstResult) {
		this.firstResult = firstResult;
		return this;
	}
}
