/*
 * Assigns Hibernate entity identifiers: configure stores the property name given by the mapping
 * parameter pk, and generate reads that property through its JavaBean getter. An existing value is
 * kept, and otherwise a UUID hex string is produced. configure must run before generate.
 */
package com.garlalin.framework.hibernate;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.id.UUIDHexGenerator;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

public class GeneratePK implements Configurable, IdentifierGenerator {

	public String pk;

	public Serializable generate(SharedSessionContractImplementor session, Object entity)
			throws HibernateException {
		try {
			// Any failure to find or call the getter is printed and rethrown unchecked.
			PropertyDescriptor pd = new PropertyDescriptor(pk,
					entity.getClass());
			// 获得读方法
			Method getMethod = pd.getReadMethod();// 获得get方法
			Object value = getMethod.invoke(entity);// 执行get方法返回一个Object
			// Only null or an empty String falls through; any other value's toString becomes the
			// id.
			if (value != null && !"".equals(value))
				return value.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
		// Each call builds a new default UUIDHexGenerator.
		return new UUIDHexGenerator().generate(session, entity);
	}

	@Override
	public void configure(Type type, Properties properties, ServiceRegistry serviceRegistry) throws MappingException {
		pk=properties.getProperty("pk");
	}

}
