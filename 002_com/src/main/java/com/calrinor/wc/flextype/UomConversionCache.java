package com.calrinor.wc.flextype;

import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The units of measure offered, by key ("si.&lt;quantity&gt;.&lt;unit&gt;", e.g. "si.Length.in"), from
 * the comma separated setting <code>com.calrinor.wc.flextype.UomConversionCache.uomKeys</code>.
 * Each unit is a map: "quantity", "unit", and "prompt" (its text in UOMRendererRB, else the
 * unit symbol).
 */
public class UomConversionCache
{
	private static Map<String, HashMap<String, String>> uoms;

	@SuppressWarnings("rawtypes")
	public static synchronized Map getAllUomKeys()
	{
		if (uoms == null)
		{
			Map<String, HashMap<String, String>> m = new LinkedHashMap<String, HashMap<String, String>>();
			java.util.List<String> keys = FormatHelper.commaSeparatedListToList(LCSProperties.get("com.calrinor.wc.flextype.UomConversionCache.uomKeys", "si.Length.in, si.Length.cm, si.Length.ft, si.Length.m, si.Length.mm"));
			Map<String, String> prompts = FormatHelper.toMap(keys, "com.calrinor.wc.resource.UOMRendererRB");
			for (String key : keys)
			{
				String[] parts = key.split("\\.");
				HashMap<String, String> unit = new HashMap<String, String>();
				unit.put("quantity", parts.length > 1 ? parts[1] : "");
				unit.put("unit", parts[parts.length - 1]);
				String prompt = prompts.get(key);
				unit.put("prompt", key.equals(prompt) ? parts[parts.length - 1] : prompt);
				m.put(key, unit);
			}
			uoms = m;
		}
		return uoms;
	}
}
