/*
 * Presents a modeled attribute, a fixed column of a flex type's table, as an attribute definition
 * view whose only property is displayName. The constructor sets displayName to the attribute name,
 * and setPropertyValue can change it later. getWritableView copies the name, column, context and
 * current displayName into a new instance. The type identifier, equality and toString each pair
 * the attribute name with the context type view.
 */
package com.calrinor.wc.flextype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.lorlevik.core.lwc.common.view.AttributeDefaultValueReadView;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionWriteView;
import com.lorlevik.core.lwc.common.view.ConstraintDefinitionReadView;
import com.lorlevik.core.lwc.common.view.PropertyValueReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;

import wt.fc.ObjectIdentifier;

/**
 * The definition view of a modeled attribute of a flex type's class: a standard column of the
 * class's table, named by its attribute path ("state.state" in STATESTATE). Its kind of
 * definition is this class; its only property is displayName, the name.
 */
public class ModeledAttributeDefinitionView implements AttributeDefinitionWriteView, Serializable
{
	private static final long serialVersionUID = 1L;
	final String name;
	final String column;
	/**
	 * The owning type view: it gives the type identifier, it is compared in equals, and its name
	 * prefixes toString.
	 */
	final FlexTypeDefinitionView context;
	String displayName;

	ModeledAttributeDefinitionView(String name, String column, FlexTypeDefinitionView context)
	{
		this.name = name;
		this.column = column;
		this.context = context;
		this.displayName = name;
	}

	public String getName() { return name; }
	public ObjectIdentifier getOid() { return null; }
	public String getDisplayName() { return displayName; }
	public String getAttDefClass() { return ModeledAttributeDefinitionView.class.getName(); }
	/**
	 * Built on every call from the context type's identifier plus this attribute's name.
	 */
	public AttributeTypeIdentifier getAttributeTypeIdentifier() { return new FlexAttributeTypeIdentifier(context.getTypeIdentifier(), name); }
	/**
	 * The only column allocation, held under the key "value".
	 */
	public Map<String, String> getColumnAllocations() { return Collections.singletonMap("value", column); }
	public String getDatabaseColumnsLabel() { return column; }
	public TypeDefinitionReadView getContextTypeView() { return context; }
	public Collection<ConstraintDefinitionReadView> getAllConstraints() { return new ArrayList<ConstraintDefinitionReadView>(); }
	/**
	 * An inline default value view that always yields null.
	 */
	public AttributeDefaultValueReadView getDefaultValue() { return () -> null; }
	public boolean isDeleted() { return false; }
	public boolean isModeled() { return true; }

	/** Stamps are Timestamp, creator and modifier the user's id (Long), the rest String. */
	public Class<?> getDatatype()
	{
		// The "Stamp" test runs first: "createStamp" gives Timestamp, "creator" gives Long and
		// "name" gives String.
		return name.endsWith("Stamp") ? java.sql.Timestamp.class : name.endsWith("creator") || name.endsWith("modifier") ? Long.class : String.class;
	}

	public PropertyValueReadView getPropertyValueByName(String n)
	{
		// Every other property name yields null.
		return "displayName".equals(n) ? new FlexPropertyValue(n, displayName) : null;
	}

	public Collection<PropertyValueReadView> getAllPropertyValues()
	{
		List<PropertyValueReadView> l = new ArrayList<PropertyValueReadView>();
		// The list always holds exactly one displayName entry.
		l.add(getPropertyValueByName("displayName"));
		return l;
	}

	public void setPropertyValue(String n, Object value)
	{
		if ("displayName".equals(n))
		{
			// A null value clears the display name; any other value is stored through toString.
			displayName = value == null ? null : value.toString();
		}
	}

	public AttributeDefinitionWriteView getWritableView()
	{
		// The copy shares the same context, but its displayName is its own, so setting it leaves
		// this view unchanged.
		ModeledAttributeDefinitionView w = new ModeledAttributeDefinitionView(name, column, context);
		w.displayName = displayName;
		return w;
	}

	public boolean equals(Object o)
	{
		return o instanceof ModeledAttributeDefinitionView && ((ModeledAttributeDefinitionView) o).name.equals(name) && ((ModeledAttributeDefinitionView) o).context.equals(context);
	}

	/**
	 * Only the name is hashed, which agrees with equals because equal views always share a name.
	 */
	public int hashCode() { return name.hashCode(); }
	public String toString() { return context.getName() + "~" + name; }
}
