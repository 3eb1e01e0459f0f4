/*
 * Exposes one shared service instance that saves and deletes attribute access rules through the
 * persistence manager; save returns the object the manager hands back, cast to a rule.
 */
package com.calrinor.wc.flextype;

import wt.fc.PersistenceHelper;
import wt.util.WTException;

/**
 * The service that keeps attribute access rules.
 */
public class AttributeAccessRuleHelper
{
	public static class AttributeAccessRuleService
	{
		public AttributeAccessRule saveAccessRule(AttributeAccessRule rule) throws WTException
		{
			return (AttributeAccessRule) PersistenceHelper.manager.save(rule);
		}

		public void deleteAccessRule(AttributeAccessRule rule) throws WTException
		{
			PersistenceHelper.manager.delete(rule);
		}
	}

	public static final AttributeAccessRuleService service = new AttributeAccessRuleService();
}
