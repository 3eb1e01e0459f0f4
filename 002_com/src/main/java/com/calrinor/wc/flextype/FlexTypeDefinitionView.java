/*
 * Presents one flex type as a writable type definition view. The constructor fills three
 * insertion-ordered maps. The props map gets displayName and instantiable. The attributes map gets
 * the type's flex attributes by key first, then the modeled attributes found through
 * SearchUtility. The layouts map stays empty until setLayout is called. The getters hand out
 * copies or fresh property value wrappers built from these maps, and the setters write straight
 * into them; the name is rebuilt from the parent chain on each call, and equality and hashing rest
 * only on the wrapped type.
 */
package com.calrinor.wc.flextype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionWriteView;
import com.lorlevik.core.lwc.common.view.LayoutDefinitionReadView;
import com.lorlevik.core.lwc.common.view.LayoutDefinitionWriteView;
import com.lorlevik.core.lwc.common.view.PropertyValueReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionWriteView;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.rfa.rest.search.utility.SearchUtility;

import org.apache.log4j.Logger;

import wt.fc.ObjectIdentifier;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * The definition view of a flex type. Its name is the persisted class for a root type, else the
 * parent's name, "$" and the type name ("com.calrinor.wc.material.LCSMaterial$Fabric"); its
 * properties are displayName and instantiable. Its attributes are the flex attributes of the type
 * and the modeled attributes of its class: the hard attributes of {@link SearchUtility} that the
 * class's table has.
 */
public class FlexTypeDefinitionView implements TypeDefinitionWriteView, Serializable
{
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogR.getLogger(FlexTypeDefinitionView.class.getName());
	final FlexType type;
	final Map<String, Object> props = new LinkedHashMap<String, Object>();
	final Map<String, AttributeDefinitionReadView> attributes = new LinkedHashMap<String, AttributeDefinitionReadView>();
	final Map<String, LayoutDefinitionReadView> layouts = new LinkedHashMap<String, LayoutDefinitionReadView>();

	FlexTypeDefinitionView(FlexType type)
	{
		this.type = type;
		props.put("displayName", type.getTypeDisplayName());
		props.put("instantiable", Boolean.valueOf(type.creatable));
		for (FlexTypeAttribute a : type.getAllAttributes())
		{
			attributes.put(a.getAttKey(), new FlexAttributeDefinitionView(a, this));
		}
		SearchUtility su = new SearchUtility();
		// Without a type class no hard attribute names are asked for; otherwise SearchUtility
		// receives this partly built view, whose flex attributes are already in place.
		for (String name : type.getTypeClass() == null ? new ArrayList<String>() : su.getHardAttributeNameForQuery(this))
		{
			try
			{
				String index = su.getAttributeSearchResultIndex(this, name);
				// A null index skips the name, and a flex attribute already under the same key
				// keeps its place over the modeled one.
				if (index != null && !attributes.containsKey(name))
				{
					// The column is the index text after its first '.', so "T.COL" gives "COL";
					// with no '.' indexOf returns -1 and the whole index is kept.
					attributes.put(name, new ModeledAttributeDefinitionView(name, index.substring(index.indexOf('.') + 1), this));
				}
			}
			catch (WTException e)
			{
				// A failed lookup drops only this name and logs at debug level, so the view is
				// still built.
				logger.debug("No modeled attribute " + name + " for " + getName(), e);
			}
		}
	}

	public static String nameOf(FlexType t)
	{
		// Recursive up the parent chain: a root with class "a.B" is "a.B", its child "X" is
		// "a.B$X", and that child's child "Y" is "a.B$X$Y".
		return t.getTypeParent() == null ? t.getTypeClass() : nameOf(t.getTypeParent()) + "$" + t.getTypeName();
	}

	public FlexType getFlexType() { return type; }
	public String getName() { return nameOf(type); }
	public ObjectIdentifier getOid() { return type.getPersistInfo().getObjectIdentifier(); }
	/**
	 * Only a type with no parent counts as modeled.
	 */
	public boolean isModeled() { return type.getTypeParent() == null; }
	public TypeIdentifier getTypeIdentifier() { return new FlexTypeIdentifier(getName(), type.getTypeClass()); }

	public PropertyValueReadView getPropertyValueByName(String name)
	{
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

	public AttributeDefinitionReadView getAttributeByName(String name) { return attributes.get(name); }
	/**
	 * Both collection getters return new lists, so adding to or removing from them leaves the maps
	 * unchanged.
	 */
	public Collection<AttributeDefinitionReadView> getAllAttributes() { return new ArrayList<AttributeDefinitionReadView>(attributes.values()); }
	public Collection<LayoutDefinitionReadView> getAllLayouts() { return new ArrayList<LayoutDefinitionReadView>(layouts.values()); }
	public void setPropertyValue(String name, Object value) { props.put(name, value); }
	/**
	 * Putting an existing name replaces the entry but keeps its first insertion position in the
	 * map.
	 */
	public void setAttribute(AttributeDefinitionWriteView attribute) { attributes.put(attribute.getName(), attribute); }
	public void setLayout(LayoutDefinitionWriteView layout) { layouts.put(layout.getName(), layout); }

	public boolean equals(Object o)
	{
		// Edits made through the setters do not affect equality.
		return o instanceof FlexTypeDefinitionView && ((FlexTypeDefinitionView) o).type.equals(type);
	}

	public int hashCode() { return type.hashCode(); }
	public String toString() { return getName(); }
}
