package com.lorlevik.core.meta.descriptor.common;

import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerFunction;

import java.util.HashMap;

/**
 * Describes an attribute definition: its datatype, its display units and whether creation is rule
 * constrained. A derived attribute also names its source definition and the client and server
 * functions that compute its value. For non-derived attributes the source and both functions are
 * null.
 */
public abstract interface AttributeTypeDescriptor extends DefinitionDescriptor
{

	/**
	 * This retrieves the attribute type for an attribute definition identifier.
	 */
	public abstract String getDataType();

	/**
	 * The 'source' is an identifier for the source attribute definition
	 * from which this attribute's value is derived. For non-derived
	 * attributes, this will be null.
	 *
	 * @return TypeIdentifier
	 */
	public abstract TypeIdentifier getSource();

	/**
	 * For derived (source is non-null) attributes, this will return the function
	 * to be used to obtain the value of this derived attribute. For non-derived
	 * attributes, the will return null.
	 * This function is the client version.
	 *
	 * @return AttributeContainerFunction
	 */
	public abstract AttributeContainerFunction getFunction();

	/**
	 * For derived (source is non-null) attributes, this will return the function
	 * to be used to obtain the value of this derived attribute. For non-derived
	 * attributes, the will return null.
	 * This function is the server version.
	 *
	 * @return AttributeContainerFunction
	 */
	public abstract AttributeContainerFunction getServerFunction();

	/**
	 * Returns the display units.
	 *
	 * @return HashMap
	 */
	public abstract HashMap getDisplayUnits();
	
	/**
	 * Whether creation of this attribute is rule constrained.
	 *
	 * @return Boolean
	 */
	public abstract Boolean getCreateRuleConstrained();  

	/**
	 * The 'sourceTextAttribute' is a String identifier for the source String Attribute
	 * definition from which this attribute's value is derived. For non-derived
	 * attributes, this will be null.
	 */
	public AttributeTypeIdentifier getSourceTextAttribute();

}
