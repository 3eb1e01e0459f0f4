package com.lorlevik.core.lwc.common.view;

import java.util.Collection;
import java.util.Map;

import com.lorlevik.core.meta.common.AttributeTypeIdentifier;

/**
 * An attribute definition of a type.
 */
public interface AttributeDefinitionReadView extends PropertyHolder
{
	public String getDisplayName();

	/** The class name of the kind of definition (flex attribute, logical attribute, ...). */
	public String getAttDefClass();

	public AttributeTypeIdentifier getAttributeTypeIdentifier();

	/** The value's database column by allocation ("value": "typeInfo.&lt;column&gt;"). */
	public Map<String, String> getColumnAllocations();

	/** The database column names of the value, e.g. "PTC_DBL_1". */
	public String getDatabaseColumnsLabel();

	public TypeDefinitionReadView getContextTypeView();

	/** The class of the values. */
	public Class<?> getDatatype();

	public Collection<ConstraintDefinitionReadView> getAllConstraints();

	public AttributeDefaultValueReadView getDefaultValue();

	public AttributeDefinitionWriteView getWritableView();

	public boolean isDeleted();

	public boolean isModeled();
}
