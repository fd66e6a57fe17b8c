package com.garlalin.framework.dao;

import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.dialect.Oracle10gDialect;

/**
 * Oracle 10g dialect that also maps JDBC NVARCHAR results to Hibernate's string type.
 */
public class MyOracleDialect extends Oracle10gDialect {

	public MyOracleDialect() {
		super();
		registerHibernateType(Types.NVARCHAR, Hibernate.STRING.getName());
	}
}
