/*
 * Runs one native SQL statement inside a Spring HibernateCallback. It creates the query on the
 * supplied session, optionally maps rows to an entity class (with an alias) and adds join
 * mappings, and binds positional parameters from index 0. The type code then selects a list, a
 * single result or an update count. Paging comes from the chained setters, called before the
 * template executes the callback, and the session is closed in finally.
 */
package com.garlalin.framework.dao;

import com.garlalin.framework.exception.DatabaseException;

import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.orm.hibernate5.HibernateCallback;

/**
 * 封装调用SQL
 * 
 */
public class NewSQLHibernateCallback implements HibernateCallback {
	private String querySQL;
	/**
	 * Expected to be one of the three constants below; any other value makes doInHibernate return
	 * null.
	 */
	private int type = 0;

	private Object[] parameters = null;
	public static final int RETURNTYPE_LIST_OBJECT = 0;
	public static final int RETURNTYPE_ONE_OBJECT = 1;
	public static final int EXECUTE_SQL = 2;
	/**
	 * Zero means no limit.
	 */
	private int maxResults = 0;

	private int firstResult = 0;
	private Entity entity;
	private Map<String, String> joins;

	public <T> NewSQLHibernateCallback(String querySQL,
			Object[] parameters, int type, Entity entity,
			Map<String, String> joins) {
		this.querySQL = querySQL;
		this.type = type;
		this.parameters = parameters;
		this.entity = entity;
		this.joins = joins;
	}

	public Object doInHibernate(Session session) throws HibernateException {
		Object obj = null;
		try {
			SQLQuery query = session.createSQLQuery(querySQL);
			if(entity != null){
				// A null or blank alias maps the entity without an alias.
				if (entity.getAlias() != null && !entity.getAlias().trim().equals("")){
					query.addEntity(entity.getAlias(), entity.getClazz());
				}
				else{
					query.addEntity(entity.getClazz());
				}
			}
			if(joins != null){
				for (String key : joins.keySet()) {
					query.addJoin(key, joins.get(key));
				}
			}
			if (parameters != null && parameters.length > 0)
				for (int i = 0; i < parameters.length; i++) {
					query.setParameter(i, parameters[i]);
				}
			switch (type) {
			case RETURNTYPE_LIST_OBJECT:
				// Paging applies only in list mode and only when a positive maxResults was set;
				// otherwise every row is returned.
				if (maxResults > 0 && firstResult >= 0)
					obj = query.setFirstResult(firstResult).
							setMaxResults(maxResults).list();
				else
					obj = query.list();
				break;
			case RETURNTYPE_ONE_OBJECT:
				obj = query.uniqueResult();
				break;
			case EXECUTE_SQL:
				// Yields the affected row count as an Integer.
				obj = query.executeUpdate();
				break;
			}
		} catch (Exception e) {
			// Rewraps any failure, HibernateException included, as DatabaseException.
			throw new DatabaseException(e.getMessage(), e);
		} finally {

			session.close();
		}
		session.close();
		return obj;

	}

	public NewSQLHibernateCallback setMaxResults(int maxResults) {
		this.maxResults = maxResults;
		return this;
	}

	public NewSQLHibernateCallback setFirstResult(int firstResult) {
		this.firstResult = firstResult;
		return this;

	}
}
