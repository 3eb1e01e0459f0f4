package com.calrinor.wc.flextype.scope;

import com.calrinor.wc.flextype.FlexTypeScopeDefinition;

/**
 * A scope definition as the REST services see it: the scope and level in which a persisted
 * class holds the type's attributes (from the flex type scope definition of that name).
 */
public class ScopeDefinition
{
	private final FlexTypeScopeDefinition definition;

	ScopeDefinition(FlexTypeScopeDefinition definition)
	{
		this.definition = definition;
	}

	/** The scope of the class; null when there is no such definition. */
	public String getScope(String className)
	{
		return definition == null ? null : definition.getScope(className);
	}

	/** The level of the class; null when there is no such definition. */
	public String getLevel(String className)
	{
		return definition == null ? null : definition.getLevel(className);
	}
}
