/*
 * Extends the SQL Server dialect so that JDBC NVARCHAR columns map to Hibernate's string type.
 */
package com.garlalin.framework.hibernate;

import java.sql.Types;

import org.hibernate.dialect.SQLServerDialect;
import org.hibernate.type.StringType;

/**
 * 扩展MSSQL Server方言
 * 
 */
public class MySQLServerDialect extends SQLServerDialect {
	public MySQLServerDialect() {
		super();
		registerHibernateType(Types.NVARCHAR, new StringType().getName());
	}
}
