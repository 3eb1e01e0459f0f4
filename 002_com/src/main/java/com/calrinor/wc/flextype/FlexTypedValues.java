package com.calrinor.wc.flextype;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import wt.util.WTException;

/**
 * The attribute values and the type of one flex-typed object: the state behind the
 * {@link FlexTyped} methods of the persisted classes. The type is kept by id and looked up in the
 * {@link FlexTypeCache}, so a stored object carries no copy of its type.
 */
public class FlexTypedValues implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	private String typeId;
	private transient FlexType type;

	public FlexType getFlexType() throws WTException
	{
		if (type == null && typeId != null)
		{
			type = FlexTypeCache.getFlexType(typeId);
		}
		return type;
	}

	public void setFlexType(FlexType type)
	{
		this.type = type;
		this.typeId = (type == null) ? null : type.getIdNumber();
	}

	/**
	 * The value of the attribute key; a key that is not held is also tried as the column name of
	 * one of the type's attributes. The keys of the type columns of the object's table give the
	 * type: "branchIdA2typeDefinitionRefe" its id, "flexTypeIdPath" its id path.
	 */
	public Object getValue(String key) throws WTException
	{
		if ("branchIdA2typeDefinitionRefe".equalsIgnoreCase(key))
		{
			return typeId == null ? null : Long.valueOf(typeId);
		}
		if ("flexTypeIdPath".equalsIgnoreCase(key))
		{
			return getFlexType() == null ? null : getFlexType().getIdPath();
		}
		if (values.containsKey(key) || getFlexType() == null)
		{
			return values.get(key);
		}
		for (FlexTypeAttribute att : getFlexType().getAllAttributes())
		{
			if (key.equalsIgnoreCase(att.getColumnName()))
			{
				return values.get(att.getAttKey());
			}
		}
		return null;
	}

	/** Sets the attribute's value; the key "branchIdA2typeDefinitionRefe" sets the type by its id ("flexTypeIdPath" follows from it). */
	public void setValue(String key, Object value)
	{
		if ("branchIdA2typeDefinitionRefe".equalsIgnoreCase(key))
		{
			typeId = (value == null) ? null : String.valueOf(value);
			type = null;
		}
		else if (!"flexTypeIdPath".equalsIgnoreCase(key))
		{
			values.put(key, value);
		}
	}

	public Map<String, Object> getValues()
	{
		return values;
	}

	/** Copies the type and the values onto the other object's values. */
	public void copyTo(FlexTypedValues other)
	{
		other.typeId = typeId;
		other.type = type;
		other.values.clear();
		other.values.putAll(values);
	}

	/**
	 * A persisted class whose {@link FlexTyped} methods are those of its FlexTypedValues.
	 */
	public interface Owner extends FlexTyped
	{
		FlexTypedValues getFlexTypedValues();

		default FlexType getFlexType() throws WTException
		{
			return getFlexTypedValues().getFlexType();
		}

		default void setFlexType(FlexType type) throws WTException, wt.util.WTPropertyVetoException
		{
			getFlexTypedValues().setFlexType(type);
		}

		default Object getValue(String key) throws WTException
		{
			return getFlexTypedValues().getValue(key);
		}

		default void setValue(String key, Object value) throws WTException, wt.util.WTPropertyVetoException
		{
			getFlexTypedValues().setValue(key, value);
		}
	}
}
