/*
 * Implements BaseDao on Hibernate 3 through Spring's HibernateTemplate and is registered as the
 * "baseDao" repository. Create, read, update and delete calls go straight to the template. HQL and
 * native SQL queries go through callback objects that take a mode code for list, unique result or
 * update. The paged searches first derive and run a count query, then clamp the requested page,
 * build a window of page numbers and fetch only that page's rows into a Page. Most failures are
 * rethrown as unchecked DatabaseException, and stored procedures run over the session's raw JDBC
 * connection.
 */
package com.garlalin.framework.dao;

import com.garlalin.framework.exception.DatabaseException;
import com.garlalin.framework.util.Page;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.SQLQuery;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.springframework.stereotype.Repository;

@Repository("baseDao")
public class BaseDaoImpl extends HibernateDaoSupport implements BaseDao {

	/**
	 * Keeps the original message and cause, so callers catch one unchecked type whatever Hibernate
	 * or Spring threw.
	 */
	private DatabaseException runtimeException(Exception e) {
		return new DatabaseException(e.getMessage(),e);
	}
	
	/**
	 * Builds exactly the same exception as runtimeException; get and load use it, so a not-found
	 * failure can't be told apart by type.
	 */
	private DatabaseException runtimeDataNotExsitException(Exception e){
			  	
		return new DatabaseException(e.getMessage(),e);
	}
	
	public <T> void deleteAll(List<T> list) {
		try{
			getHibernateTemplate().deleteAll(list);	
		}catch(Exception e){
			throw runtimeException(e);
		}

	}
	
	/**
	 * get yields null when no row has this id, so a missing id is a quiet no-op rather than an
	 * error; the actual removal goes through delete(Object).
	 */
	public <T> void deleteById(Class<T> c,Serializable id){
	
		try{
			T t = get(c,id);
			
			if(t !=null){
				this.delete(t);
			}
		}catch(Exception e){
			 throw runtimeException(e);
		}
	}

	/**
	 * Saves in list order; the first failure stops the loop and is rethrown, and entities saved
	 * before it are not undone here.
	 */
	public <T> void save(List<T> l) {
		try{
			for(T t: l){
				getHibernateTemplate().save(t);				
			}
		}catch(Exception e){
			throw runtimeException(e);
		}

	}

	public <T> T get(Class<T> c, Serializable k) {
		try{
			return (T) getHibernateTemplate().get(c,k);
		}catch(Exception e){
			throw runtimeDataNotExsitException(e);
		}	
	}

	/**
	 * Unlike get, load may return a proxy without reading the row, so a missing id can fail later,
	 * when the proxy is first used outside this try block.
	 */
	public <T> T load(Class<T> c, Serializable k) {
		try{
			return (T)getHibernateTemplate().load(c,k);
		}catch(Exception e){
			throw runtimeDataNotExsitException(e);
		}	
	}

	public <T> T save(T t) {
		try{
			getHibernateTemplate().save(t);
			return t;
		}catch(Exception e){
			throw runtimeException(e);
		}		
	}
	
	public <T> T update(T t) {
		try{
			getHibernateTemplate().update(t);				
		}catch(Exception e){
			 throw runtimeException(e);
		}	
		return t;
	}
 
	public <T> void update(List<T> l) {
		try{
			for(T t: l){
				getHibernateTemplate().update(t);				
			}
		}catch(Exception e){
			 throw runtimeException(e);
		}		
	}
	
	/**
	 * Reads the persistent object for t's runtime class and id, copies only the named bean
	 * properties from t onto it, then updates and returns that persistent object, not t. Example:
	 * fields {"name"} changes only name and leaves every other property as loaded. If no row has
	 * the id, po is null and the first property copy fails, rethrown as DatabaseException.
	 */
	public <T> T update(T t, Serializable id, String[] fields) {
		Object po = this.get(t.getClass(), id);

		try{
			for(int i=0; i<fields.length; i++){
				Object val = PropertyUtils.getProperty(t, fields[i]);
				PropertyUtils.setProperty(po, fields[i], val);
			}	
		}catch(Exception e){
			throw runtimeException(e);
		}
		this.update(po);
		return (T)po;
	}
	
	public Object saveOrUpdate(Object t) {
		try{
			getHibernateTemplate().saveOrUpdate(t);
			return t;	
		}catch(Exception e){
			throw runtimeException(e);
		}
	}

	public <T> T uniqueFindBySql(String sql,Class<T> clazz) {
		return uniqueFindBySql(sql,null,clazz);
	}

	/**
	 * Runs on the current session outside HibernateTemplate, so failures are not wrapped. Args
	 * bind to positions 0, 1, 2…: i only counts the loop, i1 is the position. clazz plays no part
	 * in conversion, the cast is unchecked, and null args means no binding.
	 */
	public <T> T uniqueFindBySql(String sql, Object[] args,Class<T> clazz) {
		SQLQuery q = this.getSessionFactory().getCurrentSession().createSQLQuery(sql);
		int i1=0;
		if(args!=null) 
		{
			for(int i=1;i<=args.length;i++)
			{
				q.setParameter(i1, args[i1]);
				i1++;
			}
		}
		T t = (T) q.uniqueResult();
		return t;
	}

	
	public <T> T uniqueFindByHql(String hql, Object[] args,Class<T> clazz) {

		try {
			// 1: 返回唯一结果
			HQLHibernateCallback hqlhc = new HQLHibernateCallback(hql, args, 1);
			Object obj = getHibernateTemplate().execute(hqlhc);
			// A result of another type throws ClassCastException, which is wrapped; a null result
			// passes through as null.
			return clazz.cast(obj);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	
	public void delete(Object o) {
		try{
			getHibernateTemplate().delete(o);					   
		}catch(Exception e){
			throw runtimeException(e);
		}
	}

	public List<Object> findEntity(String hql) {
		try {
			
			return getHibernateTemplate().find(hql);
			
		} catch (Exception e) {
			
			throw runtimeException(e);
		}
	}

	public List<Object> findEntity(String hql, Object obj) {
		try {
			return getHibernateTemplate().find(hql, obj);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}
	
	/**
	 * args may be null, as the unparameterised paged overload passes.
	 */
	public List<Object> findEntity(String hql, Object[] obj) {
		try {
			// 0: 返回列表
			HQLHibernateCallback sqlhc = new HQLHibernateCallback(hql,obj,0);
				
			return (List<Object>) getHibernateTemplate().execute(sqlhc);
		} catch (Exception e) {
			
			throw runtimeException(e);
		}
	}

	/**
	 * start is a 0-based row offset and num the row limit.
	 */
	public List<Object> findEntity(String hql, int start, int num) {
		try {			
			HQLHibernateCallback sqlhc = new HQLHibernateCallback(hql,null,0);
			sqlhc.setFirstResult(start).setMaxResults(num);	
			return (List<Object>)getHibernateTemplate().execute(sqlhc);
		} catch (Exception e) {
					
			throw runtimeException(e);
		}
	}	

	public List<Object> findEntity(String hql, Object[] args,int start, int num) 
	{
		try {			
			HQLHibernateCallback sqlhc = new HQLHibernateCallback(hql,args,0);
			sqlhc.setFirstResult(start).setMaxResults(num);	
			return (List<Object>)getHibernateTemplate().execute(sqlhc);
		} catch (Exception e) {
					
			throw runtimeException(e);
		}
	}

	public Page search(String hql, int size, int goPage) {
		return searchForPager(hql, null, size, goPage);
	}

	public Page search(String hql, Object[] args, int size, int goPage) {
		return searchForPager(hql, args, size, goPage);
	}

/**
 * Works like searchForPager, except that a query starting exactly with "select distinct" is
 * counted as count(distinct …) over its select list. Example: "select distinct u.name from User u"
 * gives " u.name " and the count query "select count(distinct  u.name )from User u". The match is
 * case-sensitive and only counts at index 0.
 */
public Page searchForPager2(String hql, Object[] args, int pageLength, int currentPage) {
		try {
			List<Integer> pageNum = new ArrayList<Integer>();
			
			String thql = null;
			if (hql.indexOf("select distinct")==0) {
				String dis="select distinct";
				String select =hql.substring(dis.length(),hql.indexOf("from"));
				String fromStr =hql.substring(hql.indexOf("from")) ;
				thql = new StringBuilder("select count(distinct ").append(select)
							.append(")").append(fromStr).toString();
			}else if (hql.indexOf("select") == -1) {
				thql = new StringBuilder("select count(*) ").append(hql)
						.toString();
			} else {
				thql = new StringBuilder("select count(*) ").append(
						hql.substring(hql.indexOf("from"))).toString();
			}

			// 去掉order by
			if (hql.indexOf("order by") > -1) {
				thql = thql.substring(0, thql.indexOf("order by"));
			}

			int count = this.uniqueFindByHql(thql, args, Long.class).intValue();

			int maxPage;

			if (count % pageLength == 0) {
				maxPage = count / pageLength;
			} else {
				maxPage = (count / pageLength) + 1;
			}

			if (maxPage == 0) {
				maxPage = 1;
				currentPage = 1;
			} else {
				currentPage = currentPage > maxPage ? maxPage
						: (currentPage > 0 ? currentPage : 1);
			}

			if (currentPage < 6) {
				for (int i = 1; i < 10; i++) {
					if (i > maxPage)
						break;
					pageNum.add(i);
				}
			} else {
				for (int i = currentPage - 4; i <= currentPage + 4; i++) {
					if (i > maxPage)
						break;
					pageNum.add(i);
				}
			}

			// 下一页
			int nextPage = currentPage + 1 > maxPage ? maxPage
					: currentPage + 1;

			// 上一页
			int prePage = currentPage - 1 < 1 ? 1 : currentPage - 1;

			List<Object> results = this.findEntity(hql, args,
					((currentPage - 1) * pageLength), pageLength);
			Page p = new Page(count, currentPage, maxPage, pageNum, results,
					nextPage, prePage);

			return p;

		} catch (Exception e) {

			throw runtimeException(e);
		}
	}
	
	/**
	 * Counts the matching rows with the same args, clamps the requested page into 1..maxPage,
	 * picks up to nine page numbers to show plus next and previous, and then fetches only that
	 * page's rows.
	 */
	public Page searchForPager(String hql, Object[] args, int pageLength, int currentPage) {
		try {

			List<Integer> pageNum = new ArrayList<Integer>();

			String thql = null;
			// Example: "from User u where u.age > ? order by u.name" has no "select", so it
			// becomes "select count(*) from User u where u.age > ? order by u.name". A query that
			// has a select keeps only the part from its first "from". Matching is case-sensitive.
			if (hql.indexOf("select") == -1) {
				thql = new StringBuilder("select count(*) ").append(hql)
						.toString();
			} else {
				thql = new StringBuilder("select count(*) ").append(
						hql.substring(hql.indexOf("from"))).toString();
			}

			// 去掉order by
			if (hql.indexOf("order by") > -1) {
				// Drops everything from the first "order by" on, leaving "select count(*) from
				// User u where u.age > ? " in the example above.
				thql = thql.substring(0, thql.indexOf("order by"));
			}

			// The count is expected as a Long, and intValue narrows it to int.
			int count = this.uniqueFindByHql(thql, args, Long.class).intValue();

			int maxPage;

			// Ceiling division: count 23 with pageLength 10 gives 23/10+1 = 3 pages. A pageLength
			// of 0 throws ArithmeticException, rethrown as DatabaseException.
			if (count % pageLength == 0) {
				maxPage = count / pageLength;
			} else {
				maxPage = (count / pageLength) + 1;
			}

			// No rows still yields one page, with page 1 current. Otherwise out-of-range requests
			// clamp: 7 with maxPage 3 becomes 3, and 0 or a negative page becomes 1.
			if (maxPage == 0) {
				maxPage = 1;
				currentPage = 1;
			} else {
				currentPage = currentPage > maxPage ? maxPage
						: (currentPage > 0 ? currentPage : 1);
			}

			// Below page 6 the window is pages 1 to 9. From page 6 on it is current-4 to
			// current+4, e.g. current 8 with maxPage 10 gives 4..10. Both loops stop at maxPage.
			if (currentPage < 6) {
				for (int i = 1; i < 10; i++) {
					if (i > maxPage)
						break;
					pageNum.add(i);
				}
			} else {
				for (int i = currentPage - 4; i <= currentPage + 4; i++) {
					if (i > maxPage)
						break;
					pageNum.add(i);
				}
			}

			// 下一页
			int nextPage = currentPage + 1 > maxPage ? maxPage
					: currentPage + 1;

			// 上一页
			int prePage = currentPage - 1 < 1 ? 1 : currentPage - 1;

			// Offset example: page 3 with pageLength 10 starts at row 20.
			List<Object> results = this.findEntity(hql, args,
					((currentPage - 1) * pageLength), pageLength);
			Page p = new Page(count, currentPage, maxPage, pageNum, results,
					nextPage, prePage);

			return p;
			
		} catch (Exception e) {
					
			throw runtimeException(e);
		}
	
	}

	public void executeHQL(String hql) {
		try {
			// 2: 执行更新
			HQLHibernateCallback hqlhc = new HQLHibernateCallback(hql,null,2);
			getHibernateTemplate().execute(hqlhc);
		} catch (Exception e) {
					
			throw runtimeException(e);
		}
	}	

	public void executeHQL(String hql, Object[] args) {
		try {
			HQLHibernateCallback hqlhc = new HQLHibernateCallback(hql,args,2);
			getHibernateTemplate().execute(hqlhc);
		} catch (Exception e) {
					
			throw runtimeException(e);
		}
	}	

	/**
	 * Uses mode 2 on the SQL callback, the same code executeHQL passes for updates.
	 */
	public void executeSQL(String sql) {
		try {
			SQLHibernateCallback sqlhc = new SQLHibernateCallback(sql,null,2);
			getHibernateTemplate().execute(sqlhc);
		} catch (Exception e) {
					
			throw runtimeException(e);
		}
	}	

	public void executeSQL(String sql, Object args) {
		try {
			// Wraps the single value as a one-element array so it binds to the only placeholder; a
			// null value still becomes an array holding null.
			SQLHibernateCallback sqlhc = new SQLHibernateCallback(sql,new Object[]{args},2);
			getHibernateTemplate().execute(sqlhc);
		} catch (Exception e) {
					
			throw runtimeException(e);
		}
	}
	
	public void executeSQL(String sql, Object[] args) {
		try {
			SQLHibernateCallback sqlhc = new SQLHibernateCallback(sql,args,2);
			getHibernateTemplate().execute(sqlhc);
		} catch (Exception e) {
					
			throw runtimeException(e);
		}
	}
	
	public List<Object[]> findBySql(String sql) {
		try {
			SQLHibernateCallback sqlhc = new SQLHibernateCallback(sql,null,0);
				
			// The cast to List<Object[]> is unchecked.
			return (List<Object[]>)getHibernateTemplate().execute(sqlhc);
		} catch (Exception e) {
					
			throw runtimeException(e);
		}
		
	}
	
	public List<Object[]> findBySql(String sql, Object[] args) {
		try {
			SQLHibernateCallback sqlhc = new SQLHibernateCallback(sql,args,0);
				
			return (List<Object[]>)getHibernateTemplate().execute(sqlhc);
		} catch (Exception e) {
					
			throw runtimeException(e);
		}
	}
	
	public List<Object[]> findBySql(String sql, Object args) {
		try {
			SQLHibernateCallback sqlhc = new SQLHibernateCallback(sql,new Object[]{args},0);
				
			return (List<Object[]>)getHibernateTemplate().execute(sqlhc);
		} catch (Exception e) {
					
			throw runtimeException(e);
		}
	}

	public <T> T findFirstEntity(String sql, Class<T> clazz) {
		return findFirstEntity(sql, null,clazz);
	}

	/**
	 * Asks for at most one row from offset 0, so only the first row is fetched. An empty result
	 * gives null, and the cast to T is unchecked.
	 */
	public <T> T findFirstEntity(String hql, Object[] args,Class<T> clazz) {
		try {
			List<Object> objs = findEntity(hql, args, 0, 1);
			if (objs == null || objs.size() <= 0) {
				return null;
			} else {
				return (T)objs.get(0);
			}
		} catch (Exception e) {
					
			throw runtimeException(e);
		}
	}

	/**
	 * These typed overloads only cast the untyped lists; the Class argument is never used, so a
	 * wrong type shows up only when an element is read.
	 */
	public <T> List<T> findEntity(String hql, Class<T> t) {
		return (List<T>) findEntity(hql);
	}

	public <T> List<T> findEntity(String hql, Object args, Class<T> t) {
		return (List<T>) findEntity(hql, args);
	}

	public <T> List<T> findEntity(String hql, Object[] args, Class<T> t) {
		return (List<T>)findEntity(hql, args);
	}

	public <T> List<T> findEntity(String hql, int at, int num, Class<T> t) {
		return (List<T>) findEntity(hql, at, num);
	}

	public <T> List<T> findEntity(String hql, Object[] args, int at, 
			int num, Class<T> t) {
		return (List<T>) findEntity(hql, args, at, num);
	}

	public boolean exist(String hql) {
		return exist(hql, null);
	}

	/**
	 * Fetches at most one row, and reports true when one comes back.
	 */
	public boolean exist(String hql, Object[] args) {
		try {
			List<Object> objs = findEntity(hql, args, 0, 1);
		
			return objs != null && objs.size() > 0;
		} catch (Exception e) {
		
			throw runtimeException(e);
		}
	}

	public <T> Page searchBySql(String sql, int size, int goPage,Entity entity) {
		return searchBySqlForPager(sql, null, size, goPage,entity,null);
	}

	public <T> Page searchBySql(String sql, int size, int goPage,Entity entity,Map<String,String> joins) {
		return searchBySqlForPager(sql, null, size, goPage,entity,joins);
	}
	
	/**
	 * Counts by wrapping the whole SQL as the subquery "select count(*) from (sql) t" and expects
	 * the count as a BigDecimal. It then runs the page query on the current session with 0-based
	 * binding. goPage is not clamped, so it must be 1 or more: the offset is (goPage-1)*size.
	 * Failures are not wrapped.
	 */
	public <T> Page searchBySql(String sql, Object[] args,int size, int goPage,Class<T> entity) {
		
		int count = uniqueFindBySql("select count(*) from (" +sql+") t", args, BigDecimal.class).intValue();
		
		SQLQuery q = this.getSessionFactory().getCurrentSession().createSQLQuery(sql);
		if(args!=null) 
		{
			for(int i=0;i<args.length;i++)
			{
				q.setParameter(i, args[i]);
			}
		}
		q.setFirstResult((goPage-1)*size);
		q.setMaxResults(size);
		 List<T> list = q.list();
		 Page page =new Page(list,goPage, size, count); 
		
		return page;
	}
	
	/**
	 * Maps each column name, not label, to its value; a repeated column name overwrites the
	 * earlier value.
	 */
	private Map<String, Object> createObject(ResultSet rs) throws SQLException {
		ResultSetMetaData rsm = rs.getMetaData();
		Map<String, Object> map = new HashMap<String, Object>();
		int cc = rsm.getColumnCount();
		for (int i = 1; i <= cc; i++) {
			String cn = rsm.getColumnName(i);
			// 设置值
			map.put(cn, rs.getObject(i));
			
		}
		
		return map;
	}
	
	public <T> Page searchBySql(String sql, Object[] args, int size, int goPage,Entity entity,Map<String,String> joins) {
		return searchBySqlForPager(sql, args, size, goPage,entity,joins);
	}
	  
	/**
	 * The paged native-SQL twin of findEntity, passing the entity and join map on to the callback
	 * in list mode.
	 */
	private <T> List<Object> findBySql(String hql, Object[] args,int start, int num,Entity entity,Map<String,String> joins) 
	{
		try {			
			NewSQLHibernateCallback sqlhc = new NewSQLHibernateCallback(hql,args,0,entity,joins);
			sqlhc.setFirstResult(start).setMaxResults(num);	
			return (List<Object>)getHibernateTemplate().execute(sqlhc);
		} catch (Exception e) {
					
			throw runtimeException(e);
		}
	}

	/**
	 * Follows the same count, clamp, window and next/previous steps as searchForPager, but on
	 * native SQL. The count goes through uniqueFindBySql as a BigDecimal, and the rows come from
	 * the private findBySql with entity and joins. Both query strings are printed to standard
	 * output.
	 */
	private <T> Page searchBySqlForPager(String sql, Object[] args, int pageLength, int currentPage,Entity entity,Map<String,String> joins) {
		try {

			List<Integer> pageNum = new ArrayList<Integer>();

			String tsql = null;
			if (sql.indexOf("select") == -1) {
				tsql = new StringBuilder("select count(*) ").append(sql)
						.toString();
			} else {
				tsql = new StringBuilder("select count(*) ").append(
						sql.substring(sql.indexOf("from"))).toString();
			}

			// 去掉order by
			if (sql.indexOf("order by") > -1) {
				tsql = tsql.substring(0, tsql.indexOf("order by"));
			}
			System.out.println("count=="+tsql);
			System.out.println("query=="+sql);
			
			int count = this.uniqueFindBySql(tsql, args, BigDecimal.class).intValue();

			int maxPage;

			if (count % pageLength == 0) {
				maxPage = count / pageLength;
			} else {
				maxPage = (count / pageLength) + 1;
			}

			if (maxPage == 0) {
				maxPage = 1;
				currentPage = 1;
			} else {
				currentPage = currentPage > maxPage ? maxPage
						: (currentPage > 0 ? currentPage : 1);
			}

			if (currentPage < 6) {
				for (int i = 1; i < 10; i++) {
					if (i > maxPage)
						break;
					pageNum.add(i);
				}
			} else {
				for (int i = currentPage - 4; i <= currentPage + 4; i++) {
					if (i > maxPage)
						break;
					pageNum.add(i);
				}
			}

			// 下一页
			int nextPage = currentPage + 1 > maxPage ? maxPage
					: currentPage + 1;

			// 上一页
			int prePage = currentPage - 1 < 1 ? 1 : currentPage - 1;

			List<Object> results = this.findBySql(sql, args,
					((currentPage - 1) * pageLength), pageLength,entity,joins);
			Page p = new Page(count, currentPage, maxPage, pageNum, results,
					nextPage, prePage);

			return p;
			
		} catch (Exception e) {
					
			throw runtimeException(e);
		}
	
	}
	
	/**
	 * outs must not be null, since the result array is sized from it and read back, but ins may be
	 * null. Inputs bind to positions 1..n, and the java.sql.Types codes in outs register positions
	 * n+1 onward. Example: 2 ins and 1 out build "{call name( ?,?,?)}", with the output read from
	 * 3. The session's connection is closed in finally, close errors are ignored, and other
	 * failures become plain RuntimeException.
	 */
	public Object[] callExecute(String execName,Object [] ins,Integer [] outs)
	{
		Object []result = new Object[outs.length];
		Connection conn= this.getSessionFactory().getCurrentSession().connection();
		
		try {
			CallableStatement  call = conn.prepareCall("{call " +execName+"("+this.getFlag(ins, outs)+")}");
			
			int index=1;
			if(ins!=null)
			{
				for (int i = 0; i < ins.length; i++) {
					call.setObject(index, ins[i]);
					index++;
				}
			}
			int outFirst = index;
			if(outs!=null)
			{
				for (int i = 0; i < outs.length; i++) {
					call.registerOutParameter(index, outs[i]);
					index++;
				}
			}
			
			call.execute();
			
			for (int i = 0; i < outs.length; i++) {
				 result[i]=call.getObject(outFirst+i);
			}
			
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		finally{
			try {
				conn.close();
			} catch (SQLException e) {
				
			}
		}
	}
	
	/**
	 * Example: 2 ins and 1 out give count 3, then " ?,?,?,", trimmed to " ?,?,?". No parameters at
	 * all gives "".
	 */
	private String getFlag(Object []ins,Object []outs)
	{
		int count = 0;
		if(ins!=null) count+=ins.length;
		if(outs!=null) count+=outs.length;
		if(count==0) return "";
		String result=" ";
		 for (int i = 0; i < count; i++) 
		 {
			result+="?,";
		 }
		 result=result.substring(0, result.length()-1);
		return result;
	}
	
	/**
	 * Returns the instance merge hands back, which may be a different object from t, and is not
	 * wrapped in DatabaseException.
	 */
	@Override
	public <T> T mergeUpdate(T t) {
		return (T) getHibernateTemplate().merge(t);
	}	
}
