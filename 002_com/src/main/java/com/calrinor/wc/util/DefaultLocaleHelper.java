package com.calrinor.wc.util;

import java.util.Currency;
import java.util.Map;
import java.util.TreeMap;

/**
 * Locale defaults offered in forms.
 */
public class DefaultLocaleHelper
{
	/** The currencies known, each code with its symbol and name (e.g. "USD" - "US$ US Dollar"), by code. */
	public static Map<String, String> getCurrencyCodes()
	{
		Map<String, String> m = new TreeMap<String, String>();
		for (Currency c : Currency.getAvailableCurrencies())
		{
			m.put(c.getCurrencyCode(), c.getCurrencyCode() + " - " + c.getSymbol() + " " + c.getDisplayName());
		}
		return m;
	}
}
