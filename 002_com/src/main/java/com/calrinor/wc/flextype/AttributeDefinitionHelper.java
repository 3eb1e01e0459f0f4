package com.calrinor.wc.flextype;

import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;

import wt.util.WTException;

/**
 * The flex settings of an attribute definition.
 */
public class AttributeDefinitionHelper
{
	private final FlexTypeAttribute att;

	public AttributeDefinitionHelper(AttributeDefinitionReadView view)
	{
		this.att = view instanceof FlexAttributeDefinitionView ? ((FlexAttributeDefinitionView) view).att : null;
	}

	/** True when the attribute's values are kept in step with its synchronized type (additional parameter SYNCHRONIZED=true). */
	public boolean isSynchronized()
	{
		return att != null && "true".equals(att.getAddtlParam("SYNCHRONIZED"));
	}

	public String getVariableType()
	{
		return att == null ? null : att.getAttVariableType();
	}

	/** The class an object reference attribute refers to. */
	public String getOtherSideClass()
	{
		return att == null ? null : att.props.get("REFCLASS");
	}

	public TypeDefinitionReadView getReferencedType() throws WTException
	{
		FlexType t = att == null ? null : att.getRefType();
		return t == null ? null : TypeDefinitionHelper.getTypeDefView(t);
	}
}
