package com.calrinor.wc.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts collections: texts, and objects by one of their properties (read through its getter,
 * e.g. "attDisplay" through getAttDisplay()).
 */
public class SortHelper
{
	/** The texts in alphabetical order (ignoring case). */
	public static Collection<String> sortStrings(Collection<String> strings)
	{
		List<String> l = new ArrayList<String>(strings);
		Collections.sort(l, String.CASE_INSENSITIVE_ORDER);
		return l;
	}

	/** The objects in the alphabetical order (ignoring case) of the text of the property. */
	public static <T> List<T> sort(Collection<T> objects, String property)
	{
		List<T> l = new ArrayList<T>(objects);
		Collections.sort(l, Comparator.comparing((T o) -> String.valueOf(property(o, property)), String.CASE_INSENSITIVE_ORDER));
		return l;
	}

	/** The objects in the natural order of the property's values (those without one last). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> List<T> sortByComparableAttribute(Collection<T> objects, String property)
	{
		List<T> l = new ArrayList<T>(objects);
		Collections.sort(l, Comparator.comparing((T o) -> (Comparable) property(o, property), Comparator.nullsLast(Comparator.naturalOrder())));
		return l;
	}

	private static Object property(Object o, String property)
	{
		String getter = "get" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		try
		{
			Method m = o.getClass().getMethod(getter);
			return m.invoke(o);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("No property " + property + " on " + o.getClass().getName(), e);
		}
	}

	/** The keys of the attribute's value list in the list's own order. */
	public static Collection<String> sortByValListOrderNumber(com.calrinor.wc.flextype.FlexTypeAttribute att)
	{
		return att.getAttValueList() == null ? new ArrayList<String>() : att.getAttValueList().getSelectableKeys(java.util.Locale.getDefault(), false);
	}
}
