/*
 * Checks that each of the three dialects, including the MyOracleDialect of the dao package, maps
 * NVARCHAR to a Hibernate type name whose registered basic type returns String; the class name in
 * the message tells which one failed.
 */
package com.garlalin.framework.hibernate;

import static org.junit.Assert.assertEquals;

import java.sql.Types;

import org.hibernate.dialect.Dialect;
import org.hibernate.type.spi.TypeConfiguration;
import org.junit.Test;

public class DialectTest {

    @Test
    public void nvarcharColumnsReadAsStrings() {
        for (Dialect dialect : new Dialect[] {new MyOracleDialect(), new MySQLServerDialect(),
                new com.garlalin.framework.dao.MyOracleDialect()}) {
            String typeName = dialect.getHibernateTypeName(Types.NVARCHAR);
            assertEquals(dialect.getClass().getName(), String.class,
                    new TypeConfiguration().getBasicTypeRegistry().getRegisteredType(typeName).getReturnedClass());
        }
    }
}
