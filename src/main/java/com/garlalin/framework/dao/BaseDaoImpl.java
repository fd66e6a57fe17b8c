/*
 * Gives Spring-managed DAOs one Hibernate data-access layer. It covers entity CRUD through
 * HibernateTemplate, HQL and native SQL run through callback objects whose mode code picks list,
 * single result or update, and stored procedure calls over the raw JDBC connection. The pagers
 * searchForPager, searchForPager2 and searchBySqlForPager share one sequence: derive a count query
 * from the given text, compute and clamp the page bounds, then fetch one page through an
 * offset/limit overload of findEntity or findBySql. Most methods rethrow failures as
 * DatabaseException, keeping the original message and cause.
 */
package com.garlalin.framework.dao;

import com.garlalin.framework.exception.DatabaseException;
import com.garlalin.framework.util.Page;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.jdbc.Work;
import org.hibernate.query.NativeQuery;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Inherits its HibernateTemplate and SessionFactory from HibernateDaoSupport, so both must be
 * configured before any method here is called.
 */
public class BaseDaoImpl extends HibernateDaoSupport implements BaseDao {

	/** 异常处理 */
	private DatabaseException runtimeException(Exception e) {
		// Keeps the cause's message and the cause itself, so callers get the Hibernate or JDBC
		// detail inside an unchecked DatabaseException.
		return new DatabaseException(e.getMessage(), e);
	}

	/** 异常处理 */
	private DatabaseException runtimeDataNotExsitException(Exception e) {
		// Builds the same exception as runtimeException; get and load use this one.
		return new DatabaseException(e.getMessage(), e);

	}

	public <T> void deleteAll(List<T> list) {
		try {
			getHibernateTemplate().deleteAll(list);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public <T> void deleteById(Class<T> c, Serializable id) {
		try {
			// Looks the row up first, so an id with no matching row does nothing instead of
			// failing.
			T t = get(c, id);
			if (t != null)
				delete(t);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public <T> void save(List<T> l) {
		try {
			for (T t : l) {
				// Saves one entity per call in list order and stops at the first failure; entities
				// already saved stay in the session unless the surrounding transaction rolls back.
				getHibernateTemplate().save(t);
			}
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public <T> T get(Class<T> c, Serializable k) {
		try {
			// Returns null when no row has the key, unlike load below.
			return (T) getHibernateTemplate().get(c, k);
		} catch (Exception e) {
			throw runtimeDataNotExsitException(e);
		}

	}

	public <T> T load(Class<T> c, Serializable k) {
		try {
			// May return an uninitialised proxy, so a missing row can surface only when the proxy
			// is first used, outside this try.
			return (T) getHibernateTemplate().load(c, k);
		} catch (Exception e) {
			throw runtimeDataNotExsitException(e);
		}

	}

	public <T> T save(T t) {
		try {
			// Returns the saved entity, which now carries the generated identifier.
			getHibernateTemplate().save(t);
			return t;
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public <T> T update(T t) {
		try {
			// Reattaches the given instance to the session; the same object is returned.
			getHibernateTemplate().update(t);
		} catch (Exception e) {
			throw runtimeException(e);
		}
		return t;
	}

	public <T> void update(List<T> l) {
		try {
			for (T t : l) {
				getHibernateTemplate().update(t);
			}
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public <T> T update(T t, Serializable id, String[] fields) {
		// Fetches the persistent row for t's runtime class and id; t only supplies values, and the
		// fetched instance is what gets changed.
		Object po = get(t.getClass(), id);
		try {
			// Copies only the named bean properties through their getters and setters, so other
			// columns keep their stored values. Example: fields {"name"} copies t.getName() into
			// po via setName.
			for (int i = 0; i < fields.length; i++) {
				Object val = org.apache.commons.beanutils.PropertyUtils
						.getProperty(t, fields[i]);
				org.apache.commons.beanutils.PropertyUtils.setProperty(po,
						fields[i], val);
			}
		} catch (Exception e) {
			throw runtimeException(e);
		}
		// Sends the changed persistent instance back through update(T).
		update(po);
		return (T) po;
	}

	public Object saveOrUpdate(Object t) {
		try {
			// Hibernate chooses insert or update from the instance's identifier state.
			getHibernateTemplate().saveOrUpdate(t);
		} catch (Exception e) {
			throw runtimeException(e);
		}
		return t;
	}

	public <T> T uniqueFindBySql(final String sql, Class<T> clazz) {
		return uniqueFindBySql(sql, null, clazz);
	}

	/**
	 * Runs native SQL on the session bound to the current transaction. Failures are not wrapped
	 * here, and clazz only sets the static return type, so the cast is unchecked.
	 */
	public <T> T uniqueFindBySql(final String sql, final Object[] args,
			Class<T> clazz) {

		// 创建Hibernate Query接口来完成查询
		NativeQuery query = getSessionFactory().getCurrentSession()
				.createSQLQuery(sql);
		// 设置参数,位置参数从0开始计数
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				query.setParameter(i, args[i]);
			}
		}
		// Returns null for no row and throws if more than one row comes back.
		return (T) query.uniqueResult();
	}

	public <T> T uniqueFindByHql(final String hql, final Object[] args,
			Class<T> clazz) {
		try {
			// 1: 返回单个对象
			HQLHibernateCallback hqlhc = new HQLHibernateCallback(hql, args,
					1);
			Object obj = getHibernateTemplate().execute(hqlhc);
			// Checked cast: a result of another type raises ClassCastException, which is rethrown
			// as DatabaseException below.
			return clazz.cast(obj);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public void delete(Object o) {
		try {
			getHibernateTemplate().delete(o);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public List<Object> findEntity(String hql) {
		try {
			return (List<Object>) getHibernateTemplate().find(hql);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public List<Object> findEntity(String hql, Object obj) {
		try {
			// Binds obj as the only positional parameter of the HQL.
			return (List<Object>) getHibernateTemplate().find(hql, obj);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public List<Object> findEntity(String hql, Object[] obj) {
		try {
			// 0: 返回列表
			HQLHibernateCallback hqlhc = new HQLHibernateCallback(hql, obj,
					0);
			return (List<Object>) getHibernateTemplate().execute(
					hqlhc);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public List<Object> findEntity(String hql, int start, int num) {
		try {
			HQLHibernateCallback hqlhc = new HQLHibernateCallback(hql, null,
					0);
			// Offset and limit are stored on the callback before it runs; start is zero-based.
			hqlhc.setFirstResult(start).setMaxResults(num);
			return (List<Object>) getHibernateTemplate().execute(
					hqlhc);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public List<Object> findEntity(String hql, Object[] args, int start, int num) {
		try {
			HQLHibernateCallback hqlhc = new HQLHibernateCallback(hql, args,
					0);
			hqlhc.setFirstResult(start).setMaxResults(num);
			return (List<Object>) getHibernateTemplate().execute(
					hqlhc);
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
	 * Pages like searchForPager, but also builds a count(distinct ...) query when the text starts
	 * with "select distinct".
	 */
	public Page searchForPager2(String hql, Object[] args, int pageLength,
			int currentPage) {
		try {

			List<Integer> pageNum = new ArrayList<Integer>();
			String thql = null;
			// Example: "select distinct u.dept from User u" yields the select text " u.dept " and
			// the count query "select count(distinct  u.dept )from User u". The search stops at
			// the first "from", so the select list must not contain that word.
			if (hql.indexOf("select distinct") == 0) {
				{
					String dis = "select distinct";
					String select = hql.substring(dis.length(), hql.indexOf("from"));
					String fromStr = hql.substring(hql.indexOf("from"));
					thql = "select count(distinct " + select + ")" + fromStr;
				}
			} else if (hql.indexOf("select") == -1) {
				thql = "select count(*) " + hql;
			} else {
				thql = "select count(*) " + hql.substring(hql.indexOf("from"));
			}
			// The count query does not need ordering, so everything from "order by" onward is
			// dropped.
			if (hql.indexOf("order by") > -1) {
				thql = thql.substring(0, thql.indexOf("order by"));
			}
			// An HQL count(*) returns Long, and intValue truncates counts beyond the int range.
			int count = uniqueFindByHql(thql, args, Long.class).intValue();
			int maxPage;
			// Ceiling division, so pageLength must be positive. Example: 23 rows at 10 per page
			// leave remainder 3, giving maxPage 3.
			if (count % pageLength == 0) {
				maxPage = count / pageLength;
			} else {
				maxPage = count / pageLength + 1;
			}
			// With no rows there is still one empty page. Otherwise currentPage is clamped into
			// 1..maxPage, so 7 becomes 3 when maxPage is 3.
			if (maxPage == 0) {
				maxPage = 1;
				currentPage = 1;
			} else {
				currentPage = (currentPage <= maxPage ? currentPage : maxPage);
				currentPage = (currentPage > 0 ? currentPage : 1);
			}
			// Page links run from 1 to 9 near the start, else four pages either side of the
			// current one, and both windows stop at maxPage. Example: maxPage 20, currentPage 12
			// gives 8..16.
			if (currentPage < 6) {
				for (int i = 1; i < 10 && i <= maxPage; i++) {
					pageNum.add(i);
				}
			} else {
				for (int i = currentPage - 4; i <= currentPage + 4 && i <= maxPage; i++) {
					pageNum.add(i);
				}
			}
			int nextPage;
			// At the edges, next and previous stay on the last and first page instead of leaving
			// the range.
			if (currentPage + 1 > maxPage) {
				nextPage = maxPage;
			} else {
				nextPage = currentPage + 1;
			}
			int prePage;
			if (currentPage - 1 < 1) {
				prePage = 1;
			} else {
				prePage = currentPage - 1;
			}
			// Offset of the page's first row: page 3 at 10 per page starts at row 20.
			List<Object> results = findEntity(hql, args, (currentPage - 1)
					* pageLength, pageLength);

			Page p = new Page(count, currentPage, maxPage, pageNum, results,
					nextPage, prePage);
			return p;
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	/**
	 * Counts by replacing everything before the first "from" with select count(*), or by prefixing
	 * it when no "select" appears; bounds and links follow the same rules as searchForPager2.
	 */
	public Page searchForPager(String hql, Object[] args, int pageLength,
			int currentPage) {
		try {

			List<Integer> pageNum = new ArrayList<Integer>();
			String thql = null;
			// Example: "from User u where u.age > ?" becomes "select count(*) from User u where
			// u.age > ?", bound with the same args.
			if (hql.indexOf("select") == -1) {
				thql = "select count(*) " + hql;
			} else {
				thql = "select count(*) " + hql.substring(hql.indexOf("from"));
			}
			if (hql.indexOf("order by") > -1) {
				thql = thql.substring(0, thql.indexOf("order by"));
			}
			int count = uniqueFindByHql(thql, args, Long.class).intValue();
			int maxPage;
			if (count % pageLength == 0) {
				maxPage = count / pageLength;
			} else {
				maxPage = count / pageLength + 1;
			}
			if (maxPage == 0) {
				maxPage = 1;
				currentPage = 1;
			} else {
				currentPage = (currentPage <= maxPage ? currentPage : maxPage);
				currentPage = (currentPage > 0 ? currentPage : 1);
			}
			if (currentPage < 6) {
				for (int i = 1; i < 10 && i <= maxPage; i++) {
					pageNum.add(i);
				}
			} else {
				for (int i = currentPage - 4; i <= currentPage + 4 && i <= maxPage; i++) {
					pageNum.add(i);
				}
			}
			int nextPage;
			if (currentPage + 1 > maxPage) {
				nextPage = maxPage;
			} else {
				nextPage = currentPage + 1;
			}
			int prePage;
			if (currentPage - 1 < 1) {
				prePage = 1;
			} else {
				prePage = currentPage - 1;
			}
			List<Object> results = findEntity(hql, args, (currentPage - 1)
					* pageLength, pageLength);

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
			HQLHibernateCallback hqlhc = new HQLHibernateCallback(hql, null,
					2);
			// The callback's return value is discarded.
			getHibernateTemplate().execute(hqlhc);
		} catch (Exception e) {
			throw runtimeException(e);
		}

	}

	public void executeHQL(String hql, Object[] args) {
		try {
			HQLHibernateCallback hqlhc = new HQLHibernateCallback(hql, args,
					2);
			getHibernateTemplate().execute(hqlhc);
		} catch (Exception e) {
			throw runtimeException(e);
		}

	}

	public void executeSQL(String sql) {
		try {
			SQLHibernateCallback sqlhc = new SQLHibernateCallback(sql, null,
					2);
			getHibernateTemplate().execute(sqlhc);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public void executeSQL(String sql, Object args) {
		try {
			// Wraps the single value in a one-element array so it binds as parameter 0.
			SQLHibernateCallback sqlhc = new SQLHibernateCallback(sql,
					new Object[] { args },
					2);
			getHibernateTemplate().execute(sqlhc);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public void executeSQL(String sql, Object[] args) {
		try {
			SQLHibernateCallback sqlhc = new SQLHibernateCallback(sql, args,
					2);
			getHibernateTemplate().execute(sqlhc);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public List<Object[]> findBySql(String sql) {
		try {
			SQLHibernateCallback sqlhc = new SQLHibernateCallback(sql, null,
					0);
			return (List<Object[]>) getHibernateTemplate().execute(
					sqlhc);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public List<Object[]> findBySql(String sql, Object[] args) {
		try {
			SQLHibernateCallback sqlhc = new SQLHibernateCallback(sql, args,
					0);
			return (List<Object[]>) getHibernateTemplate().execute(
					sqlhc);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public List<Object[]> findBySql(String sql, Object args) {
		try {
			SQLHibernateCallback sqlhc = new SQLHibernateCallback(sql,
					new Object[] { args },
					0);
			return (List<Object[]>) getHibernateTemplate().execute(
					sqlhc);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public <T> T findFirstEntity(String hql, Class<T> clazz) {
		return findFirstEntity(hql, null, clazz);
	}

	public <T> T findFirstEntity(String hql, Object[] args, Class<T> clazz) {
		try {
			// Asks for at most one row (offset 0, limit 1) and returns null when none match.
			List<Object> objs = findEntity(hql, args, 0, 1);
			if (objs != null && objs.size() > 0) {
				return (T) objs.get(0);
			} else {
				return null;
			}
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	/**
	 * Unchecked cast: clazz is never used to check element types.
	 */
	public <T> List<T> findEntity(String hql, Class<T> clazz) {
		return (List<T>) findEntity(hql);
	}

	public <T> List<T> findEntity(String hql, Object args, Class<T> clazz) {
		// args is statically Object here, so this resolves to findEntity(String, Object) and binds
		// one parameter.
		return (List<T>) findEntity(hql, args);
	}

	public <T> List<T> findEntity(String hql, Object[] args, Class<T> clazz) {
		// args is statically Object[], so this resolves to the Object[] overload that runs through
		// HQLHibernateCallback.
		return (List<T>) findEntity(hql, args);
	}

	public <T> List<T> findEntity(String hql, int start, int num, Class<T> clazz) {
		return (List<T>) findEntity(hql, start, num);
	}

	public <T> List<T> findEntity(String hql, Object[] args, int start,
			int num, Class<T> clazz) {
		return (List<T>) findEntity(hql, args, start, num);
	}

	public boolean exist(String hql) {
		return exist(hql, null);
	}

	public boolean exist(String hql, Object[] args) {
		try {
			// Fetches at most one row, so the check costs a single limited query.
			List<Object> objs = findEntity(hql, args, 0, 1);
			if (objs != null && objs.size() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	public <T> Page searchBySql(String sql, int size, int goPage, Entity entity) {
		return searchBySqlForPager(sql, null, size, goPage, entity, null);
	}

	public <T> Page searchBySql(String sql, int size, int goPage,
			Entity entity, Map<String, String> joins) {
		return searchBySqlForPager(sql, null, size, goPage, entity, joins);
	}

	public <T> Page searchBySql(String sql, Object[] args, int size, int goPage,
			Class<T> entity) {
		// Counts by wrapping the whole query as a derived table aliased t, so distinct and order
		// by need no rewriting. Number covers whichever numeric type the driver returns for count.
		int count = uniqueFindBySql("select count(*) from (" + sql + ") t", args,
				Number.class).intValue();
		NativeQuery query = getSessionFactory().getCurrentSession()
				.createSQLQuery(sql);
		// 设置参数,位置参数从0开始计数
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				query.setParameter(i, args[i]);
			}
		}
		// goPage is used without clamping, so it must be 1 or more; page 2 at 15 per page starts
		// at row 15.
		query.setFirstResult((goPage - 1) * size);
		query.setMaxResults(size);
		List list = query.list();

		Page page = new Page(list, goPage, size, count);
		return page;
	}

	/**
	 * Reads only the current row into a column-name map, without moving the cursor; columns that
	 * share a name keep the last value.
	 */
	private Map<String, Object> createObject(ResultSet rs) throws SQLException {
		ResultSetMetaData rsm = rs.getMetaData();
		Map<String, Object> map = new HashMap<String, Object>();
		int cc = rsm.getColumnCount();
		for (int i = 1; i <= cc; i++) {
			String cn = rsm.getColumnName(i);
			map.put(cn, rs.getObject(i));
		}
		return map;
	}

	public <T> Page searchBySql(String sql, Object[] args, int size, int goPage,
			Entity entity, Map<String, String> joins) {
		return searchBySqlForPager(sql, args, size, goPage, entity, joins);
	}

	private <T> List<Object> findBySql(String sql, Object[] args, int start,
			int num, Entity entity, Map<String, String> joins) {
		try {
			// List mode with the entity alias and joins, limited to one page by offset and limit.
			NewSQLHibernateCallback sqlhc = new NewSQLHibernateCallback(
					sql,
					args,
					NewSQLHibernateCallback.RETURNTYPE_LIST_OBJECT,
					entity, joins);
			sqlhc.setFirstResult(start).setMaxResults(num);
			return (List<Object>) getHibernateTemplate().execute(
					sqlhc);
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	/**
	 * Native-SQL pager: the count query is derived as in searchForPager and run with the same
	 * args, and rows come through the entity-mapping findBySql above.
	 */
	private <T> Page searchBySqlForPager(String sql, Object[] args,
			int pageLength, int currentPage, Entity entity,
			Map<String, String> joins) {
		try {

			List<Integer> pageNum = new ArrayList<Integer>();
			String tsql = null;
			if (sql.indexOf("select") == -1) {
				tsql = "select count(*) " + sql;
			} else {
				tsql = "select count(*) " + sql.substring(sql.indexOf("from"));
			}
			if (sql.indexOf("order by") > -1) {
				tsql = tsql.substring(0, tsql.indexOf("order by"));
			}
			System.out.println("count==" + tsql);
			System.out.println("query==" + sql);
			// Number rather than Long, because the type of a native count(*) depends on the
			// driver.
			int count = uniqueFindBySql(tsql, args, Number.class).intValue();
			int maxPage;
			if (count % pageLength == 0) {
				maxPage = count / pageLength;
			} else {
				maxPage = count / pageLength + 1;
			}
			if (maxPage == 0) {
				maxPage = 1;
				currentPage = 1;
			} else {
				currentPage = (currentPage <= maxPage ? currentPage : maxPage);
				currentPage = (currentPage > 0 ? currentPage : 1);
			}
			if (currentPage < 6) {
				for (int i = 1; i < 10 && i <= maxPage; i++) {
					pageNum.add(i);
				}
			} else {
				for (int i = currentPage - 4; i <= currentPage + 4 && i <= maxPage; i++) {
					pageNum.add(i);
				}
			}
			int nextPage;
			if (currentPage + 1 > maxPage) {
				nextPage = maxPage;
			} else {
				nextPage = currentPage + 1;
			}
			int prePage;
			if (currentPage - 1 < 1) {
				prePage = 1;
			} else {
				prePage = currentPage - 1;
			}

			List<Object> results = findBySql(sql, args,
					(currentPage - 1) * pageLength, pageLength, entity, joins);

			Page p = new Page(count, currentPage, maxPage, pageNum, results,
					nextPage, prePage);
			return p;
		} catch (Exception e) {
			throw runtimeException(e);
		}
	}

	@Override
	public Object[] callExecute(final String execName, final Object[] ins,
			final Integer[] outs) {
		// outs must not be null: its length sizes the result array and drives the read loop below.
		final Object[] result = new Object[outs.length];
		// Runs on the JDBC connection of the current session, so the call shares that session's
		// transaction.
		getHibernateTemplate().getSessionFactory().getCurrentSession()
				.doWork(new Work() {
					/**
					 * 生成存储过程调用的参数占位符
					 */
					private String getFlag(Object[] ins, Object[] outs) {
						int count = 0;
						if (ins != null)
							count += ins.length;
						if (outs != null)
							count += outs.length;
						// With no parameters at all, the call text becomes "{call name()}".
						if (count == 0)
							return "";
						// Example: 2 inputs and 1 output give " ?,?,?,", and dropping the trailing
						// comma yields "{call name( ?,?,?)}".
						String result = " ";
						for (int i = 0; i < count; i++) {
							result += "?,";
						}
						result = result.substring(0, result.length() - 1);
						return result;
					}

					@Override
					public void execute(Connection paramConnection)
							throws SQLException {
						try (CallableStatement call = paramConnection
								.prepareCall("{call " + execName + "("
										+ getFlag(ins, outs) + ")}")) {
							// JDBC indexes start at 1. Inputs take the first positions in order
							// and outputs follow; with 2 inputs, they bind at 1 and 2 and the
							// output registers at 3.
							int index = 1;
							if (ins != null)
								for (int i = 0; i < ins.length; i++) {
									call.setObject(index, ins[i]);
									index++;
								}
							int outFirst = index;
							if (outs != null)
								for (int j = 0; j < outs.length; j++) {
									// Each outs entry is a java.sql.Types code for that output
									// position.
									call.registerOutParameter(index, outs[j]);
									index++;
								}
							call.execute();
							// Copies the outputs into result in order; result is final so the
							// anonymous Work can fill it before the return below.
							for (int j = 0; j < outs.length; j++) {
								result[j] = call.getObject(outFirst + j);
							}
						}
					}
				});
		return result;
	}

	public <T> T mergeUpdate(T t) {
		// Copies the state onto a managed instance and returns that instance; the argument itself
		// stays detached.
		return (T) getHibernateTemplate().merge(t);
	}
}
