package com.calrinor.wc.flextype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.calrinor.wc.flextype.variabletype.VariableType;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.util.FormatHelper;

import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * An attribute of a flex type (a row of table FLEXTYPEATTRIBUTE). The row's columns are kept by
 * their (upper-case) names; each getter reads one of them. Additional parameters (ADDTLPARAMS) are
 * written "NAME=value" and separated by ";".
 */
public class FlexTypeAttribute extends WTObject
{
	private static final long serialVersionUID = 1L;
	final Map<String, String> props = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	transient FlexType owner;
	private transient AttributeValueList valueList;

	String p(String name)
	{
		String v = props.get(name);
		return (v == null || v.length() == 0) ? null : v;
	}

	boolean b(String name)
	{
		String v = p(name);
		return v != null && ("1".equals(v) || "true".equalsIgnoreCase(v));
	}

	int i(String name)
	{
		String v = p(name);
		return v == null ? 0 : (int) Double.parseDouble(v);
	}

	double d(String name)
	{
		String v = p(name);
		return v == null ? 0 : Double.parseDouble(v);
	}

	/** The key the attribute's values are kept under, e.g. "productName". */
	public String getAttKey() { return p("ATTKEY"); }
	/** The key without a type prefix ("name" for "ptc_name"): the text after the last "_" if any. */
	public String getAttributeName() { String k = getAttKey(); return k.substring(k.lastIndexOf('_') + 1); }
	public String getAttDisplay() { return p("ATTDISPLAY") != null ? p("ATTDISPLAY") : getAttKey(); }
	public String getAttDisplay(boolean withGroup) { return withGroup && getAttGroup() != null ? getAttGroup() + " - " + getAttDisplay() : getAttDisplay(); }
	public String getAttVariableType() { return p("ATTVARIABLETYPE") != null ? p("ATTVARIABLETYPE") : "text"; }
	public VariableType.VariableTypeEnum getVariableTypeEnum() { return VariableType.VariableTypeEnum.getVariableTypeEnum(getAttVariableType()); }
	public String getAttScope() { return p("ATTSCOPE"); }
	public String getAttObjectLevel() { return p("ATTOBJECTLEVEL"); }
	public String getAttDerivedFrom() { return p("ATTDERIVEDFROM"); }
	public String getAttDefaultValue() { return p("ATTDEFAULTVALUE"); }
	public String getAttSearchDefaultValue() { return p("ATTSEARCHDEFAULTVALUE"); }
	public String getAttConstantValue() { return p("ATTCONSTANTVALUE"); }
	public String getAttSequenceName() { return p("ATTSEQUENCENAME"); }
	public String getAttGroup() { return p("ATTGROUP"); }
	public String getAttToolTip() { return p("ATTTOOLTIP"); }
	public boolean isUseToolTip() { return getAttToolTip() != null; }
	public String getAttUserListGroups() { return p("ATTUSERLISTGROUPS"); }
	public String getAttributeMappingRole() { return p("ATTRIBUTEMAPPINGROLE"); }
	public String getCurrencyCode() { return p("CURRENCYCODE"); }
	public String getUomType() { return p("UOMTYPE"); }
	public String getUnitInputTypes() { return p("UNITINPUTTYPES"); }
	public String getPromptSigDigits() { return p("PROMPTSIGDIGITS"); }
	public String getMaintenanceGroups() { return p("MAINTENANCEGROUPS"); }
	public String getLocalizedDefaultDateValue() { return getAttDefaultValue(); }
	public int getAttDecimalFigures() { return p("ATTDECIMALFIGURES") == null ? 2 : i("ATTDECIMALFIGURES"); }
	public int getAttGUIHeight() { return i("ATTGUIHEIGHT"); }
	public int getAttGUIWidth() { return i("ATTGUIWIDTH"); }
	public int getAttTableMinWidth() { return i("ATTTABLEMINWIDTH"); }
	public int getAttTreeLevel() { return i("ATTTREELEVEL"); }
	/** The attribute's place in the type's attribute order (column SORTINGVALUE; 0 when unset). */
	public Integer getSortingValue() { return i("SORTINGVALUE"); }
	public double getAttLowerLimit() { return d("ATTLOWERLIMIT"); }
	public double getAttUpperLimit() { return d("ATTUPPERLIMIT"); }
	public boolean isAttUseLowerLimit() { return b("ATTUSELOWERLIMIT"); }
	public boolean isAttUseUpperLimit() { return b("ATTUSEUPPERLIMIT"); }
	public boolean isAttUnique() { return b("ATTUNIQUE"); }
	public boolean isAttRequired() { return b("ATTREQUIRED"); }
	public boolean isAttHidden() { return b("ATTHIDDEN"); }
	public boolean isAttEnabled() { return p("ATTENABLED") == null || b("ATTENABLED"); }
	public boolean isAttSettable() { return p("ATTSETTABLE") == null || b("ATTSETTABLE"); }
	public boolean isAttUpdateable() { return p("ATTUPDATEABLE") == null || b("ATTUPDATEABLE"); }
	public boolean isAttSearchable() { return b("ATTSEARCHABLE"); }
	public boolean isAttSortValueSet() { return b("ATTSORTVALUESET"); }
	public boolean isAttTableWrapable() { return b("ATTTABLEWRAPABLE"); }
	public boolean isTableEditable() { return p("TABLEEDITABLE") == null || b("TABLEEDITABLE"); }
	public boolean isDateIncludeTime() { return b("DATEINCLUDETIME"); }
	public boolean isDateDatatype() { return "date".equals(getAttVariableType()); }

	public boolean isNumericDatatype()
	{
		String v = getAttVariableType();
		return "float".equals(v) || "integer".equals(v) || "currency".equals(v) || "sequence".equals(v) || "uom".equals(v);
	}

	/** Attributes of several values: multi-object and discussion ones (rows of their own), and multi-value lists, entries and composites. */
	public boolean isComplex()
	{
		String v = getAttVariableType();
		return "multiobject".equals(v) || "iteratedmultiobject".equals(v) || "discussion".equals(v) || "moaList".equals(v) || "moaEntry".equals(v) || "composite".equals(v);
	}

	/** The additional parameter of the name, e.g. "DATE_DEFAULT_TO_CURRENT". */
	public String getAddtlParam(String name)
	{
		String all = p("ADDTLPARAMS");
		if (all != null)
		{
			for (String pair : all.split(";"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).trim().equals(name))
				{
					return pair.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}

	/** The type that defines this attribute. */
	public FlexType getAttFlexType() { return owner; }
	public FlexType getFlexTypeViaCache() { return owner; }
	public boolean isOwner(FlexType type) { return owner != null && owner.equals(type); }

	/** The type an object reference or multi-object attribute refers to. */
	public FlexType getRefType() throws WTException { return p("REFTYPE") == null ? null : FlexTypeCache.getFlexType(p("REFTYPE")); }

	/** The foreign key definition of an object reference attribute (by REFCLASS). */
	public ForiegnKeyDefinition getRefDefinition() { return p("REFCLASS") == null ? null : ForiegnKeyDefinition.getForiegnKeyDefinition(p("REFCLASS")); }

	public FlexTypeAttribute getParentAttribute() throws WTException { return p("PARENTATTRIBUTE") == null || owner == null ? null : owner.getAttribute(p("PARENTATTRIBUTE")); }

	public AttributeGroup getAttributeGroup()
	{
		if (getAttGroup() == null || owner == null)
		{
			return null;
		}
		AttributeGroup g = owner.getAttributeGroupObject(getAttGroup(), false);
		return g != null ? g : new AttributeGroup(getAttGroup(), owner);
	}

	/**
	 * The list values of a choice attribute: the enumeration of the additional parameter
	 * ENUMERATION_ID, else ATTVALUELIST ("key=display" pairs separated by ";").
	 */
	public AttributeValueList getAttValueList()
	{
		if (valueList == null)
		{
			String enumeration = getAddtlParam("ENUMERATION_ID");
			try
			{
				valueList = enumeration != null ? new WTSAttributeValueList(Long.parseLong(enumeration)) : AttributeValueList.parse(p("ATTVALUELIST"));
			}
			catch (WTException e)
			{
				throw new wt.util.WTRuntimeException(e);
			}
		}
		return valueList;
	}

	/** The value tree of a driven attribute (the tree of its top attribute). */
	public AttributeValueTree getValueTree() throws WTException
	{
		FlexTypeAttribute top = this;
		for (int i = 0; top.getParentAttribute() != null && i < 20; i++)
		{
			top = top.getParentAttribute();
		}
		return new AttributeValueTree(top);
	}

	/** The database column of the values: COLUMNNAME, else the key. */
	public String getColumnName() { return p("COLUMNNAME") != null ? p("COLUMNNAME") : getAttKey(); }
	public String getColumnName(String level) { return getColumnName(); }
	public String getColumnDescriptorName() { return "typeInfo." + getAttKey(); }

	/** The class of the objects at this attribute's scope and level. */
	public Class<?> getClassUsed() throws WTException
	{
		Class<?> c = owner.getFlexTypeScopeDefinition().getClass(getAttScope(), getAttObjectLevel(), null);
		if (c == null)
		{
			throw new WTException("No class for " + getAttKey());
		}
		return c;
	}

	/** True when the attribute belongs to the scope and level (an attribute of no level to every level). */
	public boolean isApplicableForScopeLevel(String scope, String level)
	{
		return matches(scope, level, false);
	}

	boolean matches(String scope, String level, boolean singleLevel)
	{
		String s = getAttScope(), l = getAttObjectLevel();
		boolean scopeOk = scope == null || s == null || scope.equals(s);
		boolean levelOk = level == null || (l == null ? !singleLevel : level.equals(l));
		return scopeOk && levelOk;
	}

	/** The name of the search criteria field: table, "_", key (e.g. "LCSPRODUCT_productName"). */
	public String getSearchCriteriaIndex() throws WTException
	{
		return getSearchCriteriaIndex(getAttScope(), getAttObjectLevel());
	}

	public String getSearchCriteriaIndex(String scope, String level) throws WTException
	{
		return owner.getFlexTypeScopeDefinition().getTableName(scope, level, null) + "_" + getAttKey();
	}

	/** The result row key of the values: "TABLE.COLUMN", upper case. */
	public String getSearchResultIndex() throws WTException
	{
		return (owner.getFlexTypeScopeDefinition().getTableName(getAttScope(), getAttObjectLevel(), null) + "." + getColumnName()).toUpperCase();
	}

	/**
	 * The join alias of a referenced table: "T" and a hash of the referenced table, the attribute,
	 * scope and level (the REST SearchUtility computes the same alias).
	 */
	public String getSearchResultsTableName(FlexTypeScopeDefinition def, String scope, String level)
	{
		String ref = "";
		if ("multiobject".equals(getAttVariableType()) || "iteratedmultiobject".equals(getAttVariableType()) || "discussion".equals(getAttVariableType()))
		{
			ref = "LCSMOAOBJECT";
		}
		else if (getRefDefinition() != null)
		{
			ref = getRefDefinition().getRefTable();
		}
		return getSearchResultsTableName(def, scope, level, ref, "");
	}

	/**
	 * The table a search on the type reads the attribute's values from: for a reference or a
	 * multi-object attribute the join alias of the 3 argument form, else the type's table at the
	 * scope and level.
	 */
	public String getSearchResultsTableName(FlexTypeScopeDefinition def, String scope, String level, boolean criteria, FlexType type) throws WTException
	{
		if (getRefDefinition() != null || "multiobject".equals(getAttVariableType()) || "iteratedmultiobject".equals(getAttVariableType()) || "discussion".equals(getAttVariableType()))
		{
			return getSearchResultsTableName(def, scope, level);
		}
		return def.getTableName(scope, level, type);
	}

	public String getSearchResultsTableName(FlexTypeScopeDefinition def, String scope, String level, String prefix, String suffix)
	{
		String s = (prefix == null ? "" : prefix) + "OR:" + getPersistInfo().getObjectIdentifier() + scope + level + (suffix == null ? "" : suffix);
		return "T" + String.valueOf(s.hashCode()).substring(1);
	}

	public int getAttLayoutRow(String scope, String level) { return i("ATTLAYOUTROW"); }
	public int getAttLayoutColumn(String scope, String level) { return i("ATTLAYOUTCOLUMN"); }

	/**
	 * The attribute's value; a reference read from its row, the id of the referenced object (0 for
	 * none), gives the object that the reference definition's id prefix and the id name.
	 */
	public Object getValue(FlexTyped typed) throws WTException
	{
		Object v = typed.getValue(getAttKey());
		ForiegnKeyDefinition def = (v instanceof Number && ((Number) v).longValue() != 0) ? getRefDefinition() : null;
		return def == null ? v : LCSQuery.findObjectById(def.getIdPrefix() + v);
	}

	public void setValue(FlexTyped typed, Object value) throws WTException, WTPropertyVetoException
	{
		typed.setValue(getAttKey(), value);
	}

	/** The value as stored text: numbers with the attribute's decimal figures, dates as yyyy/MM/dd. */
	public String getStringValue(FlexTyped typed) throws WTException
	{
		return getStringValue(typed, false);
	}

	public String getStringValue(FlexTyped typed, boolean ignoreDecimalPrecision) throws WTException
	{
		Object v = getValue(typed);
		if (v == null)
		{
			return "";
		}
		if (v instanceof Number && ("float".equals(getAttVariableType()) || "currency".equals(getAttVariableType())) && !ignoreDecimalPrecision)
		{
			return String.format(Locale.US, "%." + getAttDecimalFigures() + "f", ((Number) v).doubleValue());
		}
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v) && "integer".equals(getAttVariableType()))
		{
			return String.valueOf(((Double) v).longValue());
		}
		if (v instanceof Date)
		{
			return FormatHelper.format((Date) v);
		}
		if (v instanceof WTObject)
		{
			return FormatHelper.getObjectId((WTObject) v);
		}
		return v.toString();
	}

	/** The value as shown: list values by their display text, others as {@link #getStringValue(FlexTyped)}. */
	public String getDisplayValue(FlexTyped typed) throws WTException
	{
		return getDisplayValue(getStringValue(typed));
	}

	public String getDisplayValue(String stored)
	{
		if (stored == null)
		{
			return "";
		}
		String v = getAttVariableType();
		if ("choice".equals(v) || "driven".equals(v) || "colorSelect".equals(v))
		{
			String d = getAttValueList().getValue(stored, Locale.getDefault());
			return d != null ? d : stored;
		}
		if ("boolean".equals(v))
		{
			return FormatHelper.parseBoolean(stored) ? "Yes" : "No";
		}
		return stored;
	}

	/** The parents' values a driven attribute's list depends on, from the root parent down. */
	public String[] getDrivenParentArray(FlexTyped typed) throws WTException
	{
		List<String> l = new ArrayList<String>();
		FlexTypeAttribute parent = getParentAttribute();
		if (parent != null)
		{
			l.addAll(java.util.Arrays.asList(parent.getDrivenParentArray(typed)));
			l.add(parent.getStringValue(typed));
		}
		return l.toArray(new String[l.size()]);
	}

	/** The list's values the current user may use for the access type ("VIEW_ACCESS", ...). */
	public Map<String, String> getFilteredLocalizedMap(String accessType) throws WTException
	{
		return getFilteredLocalizedMap(java.util.Collections.singletonList(accessType), true);
	}

	/**
	 * The list's values (the selectable ones only, when asked) less those an access rule of the
	 * attribute for one of the access types withholds from the current user: a GRANT rule's values
	 * from users outside its groups, a DENY rule's values from users in them.
	 */
	public Map<String, String> getFilteredLocalizedMap(Collection<?> accessTypes, boolean selectableOnly) throws WTException
	{
		Locale locale = com.calrinor.wc.client.ClientContext.getContextLocale();
		Map<String, String> m = selectableOnly ? getAttValueList().toLocalizedMapSelectable(locale) : getAttValueList().toLocalizedMapAll(locale);
		for (Object accessType : accessTypes)
		{
			for (AttributeAccessRule rule : FlexTypeQuery.getAttributeAccessRuleObjects(owner, String.valueOf(accessType), getAttKey(), true))
			{
				boolean inGroup = false;
				for (String group : com.calrinor.wc.util.MOAHelper.getMOACollection(rule.getApplicableGroups()))
				{
					inGroup |= com.calrinor.wc.client.ClientContext.getContext().inGroup(group);
				}
				if (("GRANT".equals(rule.getRuleType()) && !inGroup) || ("DENY".equals(rule.getRuleType()) && inGroup))
				{
					m.keySet().removeAll(com.calrinor.wc.util.MOAHelper.getMOACollection(rule.getAttributeValues()));
				}
			}
		}
		return m;
	}


	public String getKey() { return getAttKey(); }

	public String toString() { return getAttDisplay(); }
}
