/*
 * Oracle 10g Hibernate dialect subclass that adds no behaviour of its own.
 */
package com.garlalin.framework.dao;

import org.hibernate.dialect.Oracle10gDialect;

public class MyOracleDialect extends Oracle10gDialect {
}
