/*
 * Adapts a flex type attribute to the attribute definition view interfaces. Name, data type,
 * column, constraints and default value are read live from the wrapped attribute. Display name,
 * tooltip and description are copied into a property map at construction and change only through
 * that map. A writable view is a fresh wrapper with the map copied, so edits on it leave the
 * original untouched. Equality and hash go by the wrapped attribute alone, so views whose
 * properties differ still compare equal.
 */
package com.calrinor.wc.flextype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calrinor.wc.flextype.datatypes.FlexComposite;
import com.lorlevik.core.lwc.common.view.AttributeDefaultValueReadView;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionWriteView;
import com.lorlevik.core.lwc.common.view.ConstraintDefinitionReadView;
import com.lorlevik.core.lwc.common.view.PropertyValueReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;
import com.lorlevik.core.lwc.server.LWCFlexAttDefinition;
import com.lorlevik.core.lwc.server.LWCLogicalAttDefinition;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import wt.fc.ObjectIdentifier;

/**
 * The definition view of a flex type attribute: its key is the name; displayName, description and
 * tooltip are its properties.
 */
public class FlexAttributeDefinitionView implements AttributeDefinitionWriteView, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Package-visible so that AttributeDefinitionHelper can reach the attribute behind a read
	 * view.
	 */
	final FlexTypeAttribute att;
	final FlexTypeDefinitionView context;
	/**
	 * Insertion-ordered, so getAllPropertyValues lists displayName, tooltip and description first,
	 * then properties added later.
	 */
	final Map<String, Object> props = new LinkedHashMap<String, Object>();

	FlexAttributeDefinitionView(FlexTypeAttribute att, FlexTypeDefinitionView context)
	{
		this.att = att;
		this.context = context;
		props.put("displayName", att.getAttDisplay());
		props.put("tooltip", att.getAttToolTip());
		props.put("description", att.getAddtlParam("DESCRIPTION"));
	}

	public FlexTypeAttribute getFlexTypeAttribute() { return att; }
	public String getName() { return att.getAttKey(); }
	public ObjectIdentifier getOid() { return att.getPersistInfo().getObjectIdentifier(); }
	public String getDisplayName() { return (String) props.get("displayName"); }
	public boolean isDeleted() { return false; }
	public boolean isModeled() { return false; }
	public TypeDefinitionReadView getContextTypeView() { return context; }
	public String getDatabaseColumnsLabel() { return att.getColumnName(); }

	public String getAttDefClass()
	{
		// Complex attributes report the logical definition class; all others report the flex one.
		return att.isComplex() ? LWCLogicalAttDefinition.class.getName() : LWCFlexAttDefinition.class.getName();
	}

	public AttributeTypeIdentifier getAttributeTypeIdentifier()
	{
		return new FlexAttributeTypeIdentifier(context.getTypeIdentifier(), att.getAttKey());
	}

	public Map<String, String> getColumnAllocations()
	{
		Map<String, String> m = new LinkedHashMap<String, String>();
		// Exactly one allocation, "value", mapped under typeInfo; for example, a column NUM3 gives
		// "typeInfo.NUM3".
		m.put("value", "typeInfo." + att.getColumnName());
		return m;
	}

	/** Numbers are Double (integers and sequences Long), dates Timestamp, references identifiers, the rest String. */
	public Class<?> getDatatype()
	{
		// Any other variable type, including null, falls through to String; object_ref_list maps
		// to the single identifier class too.
		String v = att.getAttVariableType();
		if ("float".equals(v) || "currency".equals(v) || "uom".equals(v)) return Double.class;
		if ("integer".equals(v) || "sequence".equals(v)) return Long.class;
		if ("date".equals(v)) return java.sql.Timestamp.class;
		if ("boolean".equals(v)) return Boolean.class;
		if ("object_ref".equals(v) || "object_ref_list".equals(v)) return TypeInstanceIdentifier.class;
		if ("composite".equals(v)) return FlexComposite.class;
		return String.class;
	}

	/** An enumeration constraint for list attributes. */
	public Collection<ConstraintDefinitionReadView> getAllConstraints()
	{
		List<ConstraintDefinitionReadView> l = new ArrayList<ConstraintDefinitionReadView>();
		// Uses the JVM default locale and only selectable values, so no constraint is returned
		// when the list is empty or every value is unselectable.
		final Map<String, String> values = att.getAttValueList().toLocalizedMapSelectable(java.util.Locale.getDefault());
		if (!values.isEmpty())
		{
			l.add(new ConstraintDefinitionReadView()
			{
				public String getRule() { return "ENUMERATION"; }
				public Map<String, String> getEnumerationValues() { return values; }
			});
		}
		return l;
	}

	/** The default value (a composite for composite attributes). */
	public AttributeDefaultValueReadView getDefaultValue()
	{
		final String d = att.getAttDefaultValue();
		// The default text is read when this method runs, but the composite is built anew each
		// time the returned view is asked; a null default gives a null value.
		return () -> d == null ? null : ("composite".equals(att.getAttVariableType()) ? new FlexComposite(d) : d);
	}

	public PropertyValueReadView getPropertyValueByName(String name)
	{
		// An unknown name gives null rather than an empty property.
		return props.containsKey(name) ? new FlexPropertyValue(name, props.get(name)) : null;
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

	public void setPropertyValue(String name, Object value) { props.put(name, value); }

	public AttributeDefinitionWriteView getWritableView()
	{
		// The constructor refills the three standard properties from the attribute; putAll then
		// overwrites them with this view's current values and adds any others.
		FlexAttributeDefinitionView w = new FlexAttributeDefinitionView(att, context);
		w.props.putAll(props);
		return w;
	}

	public boolean equals(Object o)
	{
		// Context and properties are ignored; hashCode uses the same attribute, so the two stay
		// consistent.
		return o instanceof FlexAttributeDefinitionView && ((FlexAttributeDefinitionView) o).att.equals(att);
	}

	public int hashCode() { return att.hashCode(); }
	/**
	 * For example, context "Material" and key "weight" give "Material~weight".
	 */
	public String toString() { return context.getName() + "~" + getName(); }
}
