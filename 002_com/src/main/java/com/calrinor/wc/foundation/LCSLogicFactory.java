package com.calrinor.wc.foundation;

import com.calrinor.wc.util.LCSProperties;

import wt.util.WTException;

/**
 * The logic class of an object: the setting com.calrinor.wc.foundation.LCSLogicFactory.&lt;object class&gt;,
 * else the object's class name followed by "Logic" (LCSMaterialSupplier: LCSMaterialSupplierLogic),
 * looked up for the class and then its superclasses.
 */
public class LCSLogicFactory
{
	public static LCSLogic getLCSLogic(Object obj) throws WTException
	{
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass())
		{
			String name = LCSProperties.get("com.calrinor.wc.foundation.LCSLogicFactory." + c.getName(), c.getName() + "Logic");
			try
			{
				Class<?> lc = Class.forName(name);
				if (LCSLogic.class.isAssignableFrom(lc))
				{
					return (LCSLogic) lc.getDeclaredConstructor().newInstance();
				}
			}
			catch (ClassNotFoundException e)
			{
				continue;
			}
			catch (ReflectiveOperationException e)
			{
				throw new WTException(e);
			}
		}
		throw new WTException("No logic for " + obj.getClass().getName());
	}
}
