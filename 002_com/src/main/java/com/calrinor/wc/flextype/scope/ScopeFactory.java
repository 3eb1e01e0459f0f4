/*
 * Each call wraps the named flex type scope definition in a new ScopeDefinition, even when the
 * lookup finds none.
 */
package com.calrinor.wc.flextype.scope;

import com.calrinor.wc.flextype.FlexTypeScopeDefinitionFactory;

/**
 * The scope definitions by name.
 */
public class ScopeFactory
{
	public static ScopeDefinition getScopeDefinition(String name)
	{
		return new ScopeDefinition(FlexTypeScopeDefinitionFactory.getDefinition(name));
	}
}
