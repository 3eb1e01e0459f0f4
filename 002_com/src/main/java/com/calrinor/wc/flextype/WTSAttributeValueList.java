/*
 * Reads every displayName row of one enumeration from FLEXLOCALIZABLEPROPERTYVALUE, in IDA2A2
 * order, and does so in the constructor. Each row's key and text go into the inherited value list.
 * Each row also becomes an entry view wrapped in a membership view and stored by key. All views
 * are built from the values read at that point, and nothing reads the table again afterwards.
 */
package com.calrinor.wc.flextype;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.lorlevik.core.lwc.common.view.EnumerationDefinitionReadView;
import com.lorlevik.core.lwc.common.view.EnumerationEntryReadView;
import com.lorlevik.core.lwc.common.view.EnumerationMembershipReadView;
import com.lorlevik.core.lwc.common.view.PropertyValueReadView;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectStore;
import wt.util.WTException;

/**
 * The values of a list attribute kept as an enumeration of the type model: the entries' display
 * names are the rows of FLEXLOCALIZABLEPROPERTYVALUE with the enumeration's id (ENUMDEFID), the
 * displayName property id (IDA3A4 = 1), the entry key (NAME) and the text (VALUE).
 */
public class WTSAttributeValueList extends AttributeValueList
{
	private static final long serialVersionUID = 1L;
	private final long enumerationId;
	/**
	 * Keeps row order; a repeated key replaces the earlier membership but keeps its first
	 * position.
	 */
	private final Map<String, EnumerationMembershipReadView> entries = new LinkedHashMap<String, EnumerationMembershipReadView>();

	WTSAttributeValueList(long enumerationId) throws WTException
	{
		this.enumerationId = enumerationId;
		String sql = "SELECT NAME, VALUE FROM FLEXLOCALIZABLEPROPERTYVALUE WHERE ENUMDEFID = ? AND IDA3A4 = 1 ORDER BY IDA2A2";
		try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement(sql))
		{
			ps.setLong(1, enumerationId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					// Final locals, so the anonymous entry view below can capture them.
					final String key = rs.getString(1), text = rs.getString(2);
					// Registers the key and text with the inherited list.
					setValue(key, text, null);
					final EnumerationEntryReadView entry = new EnumerationEntryReadView()
					{
						public ObjectIdentifier getOid() { return null; }
						public String getName() { return key; }
						public PropertyValueReadView getPropertyValueByName(String name) { return "displayName".equals(name) ? new FlexPropertyValue(name, text) : null; }
						public Collection<PropertyValueReadView> getAllPropertyValues()
						{
							List<PropertyValueReadView> l = new ArrayList<PropertyValueReadView>();
							l.add(new FlexPropertyValue("displayName", text));
							return l;
						}
					};
					entries.put(key, new EnumerationMembershipReadView()
					{
						public EnumerationEntryReadView getMember() { return entry; }
						// Each call builds a fresh definition view through
						// getEnumerationDefinitionReadViews and takes its only element.
						public EnumerationDefinitionReadView getEnumeration() { return getEnumerationDefinitionReadViews().iterator().next(); }
					});
				}
			}
		}
		catch (SQLException e)
		{
			// A failing query is rethrown as WTException, so no list object is created.
			throw new WTException(e);
		}
	}

	/** The entries by key. */
	public Map<String, EnumerationMembershipReadView> getEnumEntries()
	{
		return entries;
	}

	/** The enumeration the list is. */
	public Collection<EnumerationDefinitionReadView> getEnumerationDefinitionReadViews()
	{
		List<EnumerationDefinitionReadView> l = new ArrayList<EnumerationDefinitionReadView>();
		// A new view on each call; enumeration id 42 gives id 42 and name "42".
		l.add(new EnumerationDefinitionReadView()
		{
			public long getId() { return enumerationId; }
			public String getName() { return String.valueOf(enumerationId); }
		});
		return l;
	}

	public String getValue(String key, Locale locale)
	{
		// Delegates unchanged to the inherited lookup.
		return super.getValue(key, locale);
	}
}
