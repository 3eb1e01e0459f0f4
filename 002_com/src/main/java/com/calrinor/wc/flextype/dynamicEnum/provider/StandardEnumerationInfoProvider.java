/*
 * Base class for dynamic enumeration providers. initialize checks the initialization string
 * against the subclass's regex, reads locales, default locale, autoSort and property holder from
 * its '#' separated key=value pairs, and then has the subclass register its event handler.
 * getEnumerationEntryInfos builds entries from the subclass's data and caches them in the
 * package-visible entries field. The event handler sets that field back to null when the data
 * changes, so the next request rebuilds. initialize must run before entries are requested.
 */
package com.calrinor.wc.flextype.dynamicEnum.provider;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.TypeDefinitionHelper;
import com.lorlevik.core.lwc.common.dynamicEnum.EnumerationEntryInfo;
import com.lorlevik.core.lwc.common.dynamicEnum.EnumerationInfoManager;
import com.lorlevik.core.lwc.common.view.ReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;

import wt.util.WTException;

/**
 * A provider of a dynamic enumeration: initialized with "locale=..#defaultLocale=..#autoSort=..#propertyHolderId=.."
 * (the string must match the provider's expression); its entries are made from its data for the
 * locales, with autoSort=true sorted by their display names in the default locale. The property
 * holder is the type ("OR:com.calrinor.wc.flextype.FlexType:&lt;id&gt;") or attribute
 * ("OR:com.calrinor.wc.flextype.FlexTypeAttribute:&lt;id&gt;") the enumeration is used for.
 */
public abstract class StandardEnumerationInfoProvider<T>
{
	private EnumerationInfoManager manager;
	private String[] locales;
	private Locale defaultLocale;
	private boolean autoSort;
	private ReadView propHolder;
	private EnumerationInfoProviderEventHandler eventHandler;
	/**
	 * Null means the entries are not built yet or were invalidated by
	 * EnumerationInfoProviderEventHandler.dataChanged.
	 */
	Set<EnumerationEntryInfo> entries;

	public void initialize(EnumerationInfoManager pManager, String pInitializationString)
	{
		// A null or non-matching string is rejected before any field is set.
		if (pInitializationString == null || !pInitializationString.matches(getInitializationStringRegEx()))
		{
			throw new IllegalArgumentException(getEnumerationInfoProviderName() + ": bad initialization string " + pInitializationString);
		}
		manager = pManager;
		// For example, "locale=en,de#defaultLocale=en#autoSort=true" gives locales {"en","de"} and
		// autoSort true. Keys match case-insensitively, and unknown keys are ignored.
		for (String pair : pInitializationString.split("#"))
		{
			int eq = pair.indexOf('=');
			// The split uses the first '=', so the value may itself contain ':' or '=', as in a
			// property holder id.
			String key = pair.substring(0, eq).trim(), value = pair.substring(eq + 1).trim();
			if ("locale".equalsIgnoreCase(key))
			{
				// An empty value gives an empty array rather than one empty locale.
				locales = value.length() == 0 ? new String[0] : value.split(",");
			}
			else if ("defaultLocale".equalsIgnoreCase(key))
			{
				defaultLocale = ProviderHelper.getDefaultLocale(value);
			}
			else if ("autoSort".equalsIgnoreCase(key))
			{
				// Any text other than "true" (in any case) gives false.
				autoSort = Boolean.parseBoolean(value);
			}
			else if ("propertyHolderId".equalsIgnoreCase(key))
			{
				propHolder = resolve(value);
			}
		}
		try
		{
			// Runs last, so the subclass's registerEventHandler can already see the parsed fields.
			eventHandler = registerEventHandler();
		}
		catch (WTException e)
		{
			// The checked exception is rethrown unchecked, because initialize declares none.
			throw new IllegalStateException(e);
		}
	}

	private static ReadView resolve(String id)
	{
		try
		{
			if (id.startsWith("OR:" + FlexTypeAttribute.class.getName() + ":"))
			{
				// The id after the last ':' is the attribute's, e.g.
				// "OR:com.calrinor.wc.flextype.FlexTypeAttribute:123" gives 123. The attribute
				// view is then found by key on its type's view.
				FlexTypeAttribute a = FlexTypeCache.getFlexTypeAttribute(Long.parseLong(id.substring(id.lastIndexOf(':') + 1)));
				return TypeDefinitionHelper.getTypeDefView(a.getAttFlexType()).getAttributeByName(a.getAttKey());
			}
			FlexType t = FlexTypeCache.getFlexType(id);
			// Every other id goes to FlexTypeCache.getFlexType; an unknown type gives a null
			// holder.
			return t == null ? null : (TypeDefinitionReadView) TypeDefinitionHelper.getTypeDefView(t);
		}
		catch (WTException | NumberFormatException e)
		{
			// Lookup failures and non-numeric ids are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	public EnumerationInfoManager getManager() { return manager; }
	public Locale getDefaultLocale() { return defaultLocale; }
	protected ReadView getPropHolder() { return propHolder; }
	public EnumerationInfoProviderEventHandler getEventHandler() { return eventHandler; }

	/** The entries for the locales of the initialization string (made once, until the data changes). */
	public Set<EnumerationEntryInfo> getEnumerationEntryInfos()
	{
		// Reads the field once into a local, so a dataChanged call between the check and the
		// return cannot make this method return null.
		Set<EnumerationEntryInfo> result = entries;
		if (result == null)
		{
			result = createEnumerationEntryInfos(ProviderHelper.getLocales(locales), getEnumerationDatas());
			if (autoSort)
			{
				List<EnumerationEntryInfo> l = new ArrayList<EnumerationEntryInfo>(result);
				// Ordering follows the default locale's collation of display names.
				Collator collator = Collator.getInstance(defaultLocale);
				l.sort((a, b) -> collator.compare(displayName(a), displayName(b)));
				// The LinkedHashSet keeps the sorted order for callers.
				result = new LinkedHashSet<EnumerationEntryInfo>(l);
			}
			// The cache is stored only once the set is complete and sorted.
			entries = result;
		}
		return result;
	}

	/** The entry's display name in the default locale (its name when it has none there). */
	private String displayName(EnumerationEntryInfo e)
	{
		String d = e.getLocalizableProperty("displayName", defaultLocale);
		// An entry with no display name in the default locale sorts by its name.
		return d != null ? d : e.getName();
	}

	protected abstract EnumerationInfoProviderEventHandler registerEventHandler() throws WTException;

	protected abstract String getEnumerationInfoProviderName();

	protected abstract Collection<T> getEnumerationDatas();

	protected abstract Set<EnumerationEntryInfo> createEnumerationEntryInfos(Set<Locale> pLocales, Collection<T> pDatas);

	protected abstract String getInitializationStringRegEx();
}
