/*
 * Defines a generic data-access contract: entity persistence by class and id, and queries given as
 * HQL or native SQL with positional arguments. Results come back as entities, raw row arrays,
 * single values or Page objects, and the paged searches take a page size and a 1-based page
 * number. callExecute runs a stored procedure and returns its output parameters in order.
 */
package com.garlalin.framework.dao;

import com.garlalin.framework.util.Page;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface BaseDao {
	
	public <T> void save(List<T> l);
	
	/**
	 * In BaseDaoImpl, an id with no row is a no-op.
	 */
	public <T> void deleteById(Class<T> c,Serializable id);
	
	public <T> void deleteAll(List<T> list);
	
	public <T> T load(Class<T> c, Serializable k);
	
	public <T> T get(Class<T> c, Serializable k);
	
	public void delete(Object o);
	
	public <T> T save(T t);

	public <T> T update(T t);
	public <T> T mergeUpdate(T t);
	
	public <T> void update(List<T> l);
	
	/**
	 * Copies only the listed fields from t onto the stored object with that id, and returns the
	 * stored object.
	 */
	public <T> T update(T t,Serializable id,String [] fields);
	
	/**
	 *保存或修改
	 *****/
	public <T> T saveOrUpdate(Object t);
	
	/**
	 * Sql只返回一个对象。
	 * @param sql
	 * @param clazz
	 * @return Object
	 */
	public <T> T uniqueFindBySql(String sql,Class<T> clazz);
	
	/**
	 * Sql只返回一个对象。
	 * @param sql
	 * @param args
	 * @return Object
	 */
	public <T> T uniqueFindBySql(String sql, Object[] args,Class<T> clazz);
	
	/**
	 * hql只返回一个对象。
	 * @param hql
	 * @param args
	 * @return Object
	 */
	public <T> T uniqueFindByHql(String hql, Object[] args,Class<T> clazz);
	
	/**
	 * hql只返回第一个对象。
	 * @param hql
	 * @param clazz
	 * @return Object
	 */
	public <T> T findFirstEntity(String hql, Class<T> clazz);
	
	/**
	 * hql 只返回第一个对象。
	 * @param hql
	 * @param args
	 * @return Object
	 */
	public <T> T findFirstEntity(String hql, Object[] args,Class<T> clazz);
	
	public List<Object> findEntity(String hql);
	
	public <T> List<T> findEntity(String hql,Class<T> t);
	
	public List<Object> findEntity(String hql, Object args);
	
	public <T> List<T> findEntity(String hql, Object args,Class<T> t);
	
	public List<Object> findEntity(String hql, Object[] args);
	
	public <T> List<T> findEntity(String hql, Object[] args,Class<T> t);
	
	/**
	 * at is a 0-based row offset and num the row limit.
	 */
	public List<Object> findEntity(String hql, int at, int num);
	
	public <T> List<T> findEntity(String hql, int at, int num,Class<T> t);
	
	public List<Object> findEntity(String hql, Object[] args, int at, int num);
	
	public <T> List<T> findEntity(String hql, Object[] args, int at, int num,Class<T> t);
	
	public void executeHQL(String hql);
	
	public void executeHQL(String hql, Object[] args);

	public void executeSQL(String sql) ;
	
	public void executeSQL(String sql,Object args);
	
	public void executeSQL(String sql, Object[] args);
	
	public List<Object[]> findBySql(String sql);
	
	public List<Object[]> findBySql(String sql, Object[] args);
	
	public List<Object[]> findBySql(String sql, Object args);
	
	/**
	 * ps is the page size and page is 1-based; out-of-range pages are clamped into range.
	 */
	public Page search(String hql, int ps, int page);
	
	public Page search(String hql, Object[] args, int ps, int page);
	
	public boolean exist(String hql);
	
	public boolean exist(String hql, Object[] args);
	
	public <T> Page searchBySql(String sql, int ps, int page,Entity entity);
	
	/**
	 * This page number is not clamped, and the Class only types the result.
	 */
	public <T> Page searchBySql(String sql, Object[] args,int ps, int page,Class<T> entity);
	
	public <T> Page searchBySql(String sql, int ps, int page,Entity entity,Map<String,String> joins);
	
	public <T> Page searchBySql(String sql, Object[] args, int ps, int page,Entity entity,Map<String,String> joins);
	
	/**
	 * Like search, but it also counts "select distinct" queries correctly by their distinct select
	 * list.
	 */
	public Page searchForPager2(String hql, Object[] args, int pageLength,int page);
	
	/**
	 * 调用plsql
	 * @param execName
	 * @param ins
	 * @param outs
	 */
	public Object[] callExecute(String execName,Object [] ins,Integer [] outs);
	
}
