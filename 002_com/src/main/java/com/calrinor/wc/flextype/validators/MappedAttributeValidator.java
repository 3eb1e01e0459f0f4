package com.calrinor.wc.flextype.validators;

import com.calrinor.wc.flextype.AttributeDefinitionHelper;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.meta.common.CorrectableException;

import wt.util.WTException;

/**
 * Whether a placeholder attribute may be mapped onto an attribute: both must have the same
 * variable type.
 */
public class MappedAttributeValidator
{
	/** @throws CorrectableException when the mapping is not allowed */
	public void allowedAttributeMapping(AttributeDefinitionReadView attribute, AttributeDefinitionReadView placeholderAttribute) throws WTException
	{
		String a = new AttributeDefinitionHelper(attribute).getVariableType();
		String p = new AttributeDefinitionHelper(placeholderAttribute).getVariableType();
		if (a == null || !a.equals(p))
		{
			throw new CorrectableException("com.calrinor.wc.resource.FlexTypeRB", "mappingNotAllowed_MSG", new Object[] { placeholderAttribute.getName(), attribute.getName() });
		}
	}
}
