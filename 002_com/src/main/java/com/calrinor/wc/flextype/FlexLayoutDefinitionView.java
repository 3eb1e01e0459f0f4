/*
 * Holds a flex type layout as a name, a context object identifier, a deleted flag and an
 * insertion-ordered map of free properties. Each read wraps the stored value in a new property
 * view. getWritableView returns a separate object carrying the flag and a copy of the map, whose
 * values are shared rather than copied. Later puts on either map therefore do not reach the other.
 */
package com.calrinor.wc.flextype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lorlevik.core.lwc.common.view.LayoutDefinitionWriteView;
import com.lorlevik.core.lwc.common.view.PropertyValueReadView;

import wt.fc.ObjectIdentifier;

/**
 * A layout of a flex type (a row of table FLEXTYPELAYOUT: TYPEID, NAME, DISPLAYNAME, DELETED).
 */
public class FlexLayoutDefinitionView implements LayoutDefinitionWriteView, Serializable
{
	private static final long serialVersionUID = 1L;
	final String name;
	ObjectIdentifier contextId;
	/**
	 * A new view starts not deleted; getWritableView carries the flag over to the copy.
	 */
	boolean deleted;
	final Map<String, Object> props = new LinkedHashMap<String, Object>();

	FlexLayoutDefinitionView(String name, ObjectIdentifier contextId)
	{
		this.name = name;
		this.contextId = contextId;
	}

	public String getName() { return name; }
	/**
	 * The oid is the context identifier itself, so setContextId changes what both getters return.
	 */
	public ObjectIdentifier getOid() { return contextId; }
	public ObjectIdentifier getContextId() { return contextId; }
	public void setContextId(ObjectIdentifier id) { contextId = id; }
	public boolean isDeleted() { return deleted; }
	public void setPropertyValue(String n, Object v) { props.put(n, v); }

	public PropertyValueReadView getPropertyValueByName(String n)
	{
		// An unknown name gives null.
		return props.containsKey(n) ? new FlexPropertyValue(n, props.get(n)) : null;
	}

	public Collection<PropertyValueReadView> getAllPropertyValues()
	{
		List<PropertyValueReadView> l = new ArrayList<PropertyValueReadView>();
		for (Map.Entry<String, Object> e : props.entrySet())
		{
			l.add(new FlexPropertyValue(e.getKey(), e.getValue()));
		}
		return l;
	}

	public LayoutDefinitionWriteView getWritableView()
	{
		FlexLayoutDefinitionView w = new FlexLayoutDefinitionView(name, contextId);
		w.deleted = deleted;
		w.props.putAll(props);
		return w;
	}

	public String toString() { return "Layout " + name; }
}
