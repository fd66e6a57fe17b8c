/*
 * Runs a native SQL statement as a Spring Hibernate callback. It builds an SQLQuery from the
 * stored text, optionally maps rows to an entity and join aliases, and binds positional parameters
 * in array order. It then lists rows, fetches one result or executes an update, depending on type.
 * Paging is set through the chained setters before the callback runs. The session is closed after
 * every run, and any failure is rethrown as SQLException.
 */
package com.garlalin.framework.dao;

import java.sql.SQLException;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

public class NewSQLHibernateCallback implements HibernateCallback{
	private String querySQL;//要执行的语句
	/**
	 * Chooses one of the three constants below; any other value makes doInHibernate return null.
	 */
	private int type = 0;
	private Object[] parameters = null;
	public static final int RETURNTYPE_LIST_OBJECT = 0;
	public static final int RETURNTYPE_ONE_OBJECT = 1;
	public static final int EXECUTE_SQL = 2;

	/**
	 * Paging applies only to the list type, and only when maxResults is above zero and firstResult
	 * is not negative.
	 */
	private int maxResults = 0;
	private int firstResult = 0;
	
	private Entity entity;
	private Map<String, String> joins;

	public <T> NewSQLHibernateCallback(String querySQL, Object[] parameters,int type,Entity entity, Map<String, String> joins) {

		this.querySQL = querySQL;
		this.type = type;
		this.parameters = parameters;
		this.entity = entity;
		this.joins = joins;
	}

	public Object doInHibernate(Session session) throws HibernateException, SQLException {
		Object obj = null;
		try {
			Query queryObject = session.createSQLQuery(this.querySQL);

			if(entity != null) {
				// A blank alias such as "  " falls back to mapping by class alone.
				if(entity.getAlias() != null && !entity.getAlias().trim().equals("")) {
					((SQLQuery)queryObject).addEntity(entity.getAlias(), entity.getClazz());
				}else {
					((SQLQuery)queryObject).addEntity(entity.getClazz());
				}
			}
			if(joins != null) {
				for(String key : joins.keySet()) {
					((SQLQuery)queryObject).addJoin(key, joins.get(key));	
				}
			}
			if (this.parameters != null && this.parameters.length > 0) {
				for (int i = 0; i < parameters.length; i++) {
					// Indexes start at 0, so parameters[0] binds the first placeholder.
					queryObject = queryObject.setParameter(i, parameters[i]);
				}
			}
			long timestart = System.currentTimeMillis();
			switch (this.type) {
			case RETURNTYPE_LIST_OBJECT:
				// With firstResult 20 and maxResults 10, rows 21 to 30 are returned.
				if (this.maxResults > 0 && this.firstResult >= 0) {
					obj = queryObject.setFirstResult(firstResult).setMaxResults(maxResults).list();
				} else {
					obj = queryObject.list();
				}
				break;
			case RETURNTYPE_ONE_OBJECT:
				obj = queryObject.uniqueResult();
				break;
			case EXECUTE_SQL:
				// The result is the affected row count.
				obj = queryObject.executeUpdate();
				break;
			default:
				break;
			}
			timestart = System.currentTimeMillis() - timestart;
		} catch (Exception e) {
			throw new SQLException(e.getMessage(), e);
		} finally {
			// Closes the session on success and on failure alike.
			session.close();
		}
		return obj;
	}


	public NewSQLHibernateCallback setMaxResults(int maxResults){
		this.maxResults = maxResults;
		return this;
	}

	public NewSQLHibernateCallback setFirstResult(int firstResult){
		this.firstResult = firstResult;
		return this;
	}
}
