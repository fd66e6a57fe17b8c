/*
 * Extends the Oracle dialect so that JDBC NVARCHAR columns map to Hibernate's string type.
 */
package com.garlalin.framework.hibernate;

import java.sql.Types;

import org.hibernate.dialect.OracleDialect;
import org.hibernate.type.StringType;

/**
 * 扩展Oracle方言
 * 
 */
public class MyOracleDialect extends OracleDialect {
	public MyOracleDialect() {
		super();
		registerHibernateType(Types.NVARCHAR, new StringType().getName());
   }
}
