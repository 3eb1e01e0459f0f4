package com.lorlevik.rfa.rest.builder;

import com.lorlevik.windchill.connected.plm.restcore.model.Entity;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Date;

import wt.fc.Persistable;
import wt.fc.ReferenceFactory;

/**
 * Turns a stored object into an entity: its reference string as id, its class as type, and its
 * plain properties (text, numbers, flags, dates) as attributes. The mode ("detail", ...) is
 * carried as the attribute "mode".
 */
public class RFAEntityBuilder {

	public Entity buildEntity(Persistable object, String mode) throws Exception {
		Entity entity = new Entity();
		entity.setId(new ReferenceFactory().getReferenceString(object));
		entity.setTypeId(object.getClass().getName());
		for (PropertyDescriptor pd : Introspector.getBeanInfo(object.getClass(), Object.class).getPropertyDescriptors()) {
			Class<?> t = pd.getPropertyType();
			if (pd.getReadMethod() != null && t != null && (t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class || Date.class.isAssignableFrom(t))) {
				entity.getAttributes().put(pd.getName(), pd.getReadMethod().invoke(object));
			}
		}
		entity.getAttributes().put("mode", mode);
		return entity;
	}
}
