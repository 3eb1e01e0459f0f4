package com.calrinor.wc.client.web;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.OuterJoinCriteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.flextype.AttributeValueList;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTypeException;
import com.calrinor.wc.flextype.FlexTypeScopeDefinition;
import com.calrinor.wc.flextype.FlexTypeScopeDefinitionFactory;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.flextype.ForiegnKeyDefinition;
import com.calrinor.wc.flextype.WTSAttributeValueList;
import com.calrinor.wc.revise.ReviseLogic;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.IntrospectionHelper;
import com.calrinor.wc.util.SortHelper;
import com.lorlevik.core.lwc.common.LocaleHelper;
import com.lorlevik.core.lwc.common.view.EnumerationDefinitionReadView;
import com.lorlevik.core.lwc.common.view.EnumerationMembershipReadView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import wt.introspection.ClassInfo;
import wt.introspection.ColumnDescriptor;
import wt.introspection.WTIntrospector;
import wt.org.WTUser;
import wt.util.WTException;

@SuppressWarnings("unchecked")
public class FlexTypeGenerator {
	protected String scope;
	protected String level;
	protected boolean singleLevel;
	void debug(String msg){
	}

	/**
	 * For each object-ref attribute in partnerObjHash, this outer joins the referenced table once
	 * per alias. It then selects a column for each listed partner attribute. appendedTables is
	 * shared with the caller and updated here, so a table already joined is not added again.
	 */
	protected void appendObjRefAttributes(FlexType type, PreparedQueryStatement statement, Collection appendedTables, FlexTypeScopeDefinition scopeDef, Map partnerObjHash) throws WTException{
		Iterator partnerObjectHashKeys = partnerObjHash.keySet().iterator();
		String partnerObjAttKey = null;
		Collection partnerObjAtts = null;
		FlexTypeAttribute attWithPartnerObj = null;
		ForiegnKeyDefinition partnerObjFkDef = null;
		Iterator partnerAtts = null;
		FlexType thePartnerObjType = null;

		String tableName = null;

		while(partnerObjectHashKeys.hasNext()){
			attWithPartnerObj = (FlexTypeAttribute)partnerObjectHashKeys.next();
			partnerObjFkDef = attWithPartnerObj.getRefDefinition();
			thePartnerObjType = attWithPartnerObj.getRefType();
			// Without an explicit ref type, the root flex type of the foreign key's class is used.
			if(thePartnerObjType == null) {
				thePartnerObjType = FlexTypeCache.getFlexTypeRootByClass( partnerObjFkDef.getFlexTypeClass());
			}
			// Partner columns are resolved at the partner's own level, not at this generator's
			// level.
			java.lang.String partnerLevel = thePartnerObjType.getFlexTypeScopeDefinition().getLevel(partnerObjFkDef.getRefClass());
			tableName = attWithPartnerObj.getSearchResultsTableName( FlexTypeScopeDefinitionFactory.getDefinition(type.getTypeScopeDefinition()),scope,level, false, type);
			if(!appendedTables.contains(tableName)) {
				statement.appendFromTable(partnerObjFkDef.getRefTable(), tableName);
				// "(+)" on the referenced column keeps rows whose reference is empty.
				statement.appendJoin(scopeDef.getTableName(scope, level, type), attWithPartnerObj.getColumnName(level), tableName, partnerObjFkDef.getRefColumn()+"(+)");
				appendedTables.add(tableName);
			}
			partnerObjAtts = (Collection)partnerObjHash.get(attWithPartnerObj);
			partnerAtts = partnerObjAtts.iterator();

			while(partnerAtts.hasNext()){
				partnerObjAttKey = (String)partnerAtts.next();
				// Keys look like "prefix.attKey". Only the text after the first '.' is looked up,
				// and a key with no '.' is used whole.
				partnerObjAttKey = partnerObjAttKey.substring(partnerObjAttKey.indexOf(".") + 1);
				FlexTypeAttribute partnerObjAttribute = null;
				try{
					partnerObjAttribute = thePartnerObjType.getAttribute(partnerObjAttKey);
				} catch(WTException e) {
					// A partner attribute unknown to the type is skipped. Any other WTException is
					// rethrown.
					if ( e instanceof FlexTypeException ) continue;
					throw e;
				}
				// Disabled attributes and the constant, multiobject, iteratedmultiobject and
				// discussion types get no select column.
				if(partnerObjAttribute.isAttEnabled() &&
					!"constant".equals(partnerObjAttribute.getAttVariableType()) &&
					!"multiobject".equals(partnerObjAttribute.getAttVariableType())  &&
					!"iteratedmultiobject".equals(partnerObjAttribute.getAttVariableType()) &&
					!"discussion".equals(partnerObjAttribute.getAttVariableType())
				)
					statement.appendSelectColumn(tableName, partnerObjAttribute.getColumnName(partnerLevel));
			}
		}
	}

	/**
	 * Selects the display column of a referenced object, either a flex attribute named by the
	 * foreign key definition or a plain display column.
	 */
	public void appendObjRefDisplayName(FlexTypeAttribute  att, PreparedQueryStatement statement,
			ForiegnKeyDefinition fkDef, String tableName) throws WTException {
		if (fkDef.getFlexTypedDisplay() != null){
			FlexType fkType = FlexTypeCache.getFlexTypeRootByClass(fkDef.getFlexTypeClass());
			FlexTypeAttribute fkAtt = fkType.getAttribute(fkDef.getFlexTypedDisplay());
			// The display attribute's column is resolved at this generator's level.
			statement.appendSelectColumn( tableName, fkAtt.getColumnName( level));
			// The revisable check uses the attribute's ref type when set, else the root type of
			// the foreign key class.
			if(att.getRefType() != null)
			{
				fkType = att.getRefType();
			}
			if(ReviseLogic.isFlexTypeRevisable(fkType)){
				// For revisable types the version identifier is selected too.
				String versionColumn = IntrospectionHelper.getColumn(fkDef.getRefClass(), "versionInfo.identifier.versionId");
				QueryColumn queryColumn = new QueryColumn(tableName, versionColumn);
				statement.appendSelectColumn(queryColumn);
			}
		} else {
			statement.appendSelectColumn( tableName, fkDef.getRefDisplayColumn());
		}
	}

	public void appendHardColumns(PreparedQueryStatement statement, FlexType type,
			boolean includeCreator, boolean includeModifier) throws WTException, ClassNotFoundException {
		// No table alias, so columns are bound by class only.
		appendHardColumns(statement, type, null, includeCreator, includeModifier);
	}

	public void appendHardColumns(PreparedQueryStatement statement, FlexType type,
			String tableAlias,
			boolean includeCreator, boolean includeModifier) throws WTException, ClassNotFoundException {
		// An empty prefix gives the aliases "CREATOR" and "MODIFIER".
		appendHardColumns(statement, type, tableAlias, includeCreator, includeModifier, "");
	}


	/**
	 * Selects only the listed system columns of the base table of the class for this scope and
	 * level. With aliasPrefix, several calls in one statement get distinct user aliases, for
	 * example "P_CREATOR".
	 */
	public void appendHardColumns(PreparedQueryStatement statement, FlexType type,
			String tableAlias,
			boolean includeCreator, boolean includeModifier, String aliasPrefix) throws WTException, ClassNotFoundException {
		Class tClass = type.getFlexTypeScopeDefinition().getClass(scope,level, type);
		ClassInfo classinfo = WTIntrospector.getClassInfo(tClass);
		ColumnDescriptor[] cols = classinfo.getDatabaseInfo().getBaseTableInfo().getColumnDescriptors();
		// Flex attribute columns start with "typeInfo" plus the class simple name, for example
		// "typeInfoLCSProduct", and are skipped.
		String flexAttPrefix = "typeInfo" + tClass.getSimpleName();
		for(int i = 0; i < cols.length; i++){
			ColumnDescriptor cd = cols[i];
			QueryColumn tColumn = null;
			if(!cd.getName().startsWith(flexAttPrefix)){
				if (FormatHelper.hasContent (tableAlias)){
					tColumn = new QueryColumn(tableAlias, tClass, cd.getName());
				} else {
					tColumn = new QueryColumn(tClass, cd.getName());
				}
				if(includeCreator &&
				(	"iterationInfo.creator.key.id".equals(cd.getName()) ||
					"creator.key.id".equals(cd.getName())
				)){
					statement.appendSelectColumn(tColumn);
					// Creator and modifier ids are joined to WTUser on idA2A2 under their own
					// aliases.
					statement.appendFromTable(WTUser.class, aliasPrefix+"CREATOR");
					statement.appendJoin(tColumn, new QueryColumn(aliasPrefix+"CREATOR","idA2A2"));
				} else if (
					includeModifier &&
				(	"iterationInfo.modifier.key.id".equals(cd.getName()) ||
					"modifier.key.id".equals(cd.getName())
				)) {
					statement.appendFromTable(WTUser.class, aliasPrefix+"MODIFIER");
					statement.appendSelectColumn(tColumn);
					statement.appendJoin(tColumn, new QueryColumn(aliasPrefix+"MODIFIER","idA2A2"));
				} else if ("state.state".equals(cd.getName())) {
					statement.appendSelectColumn(tColumn);
				} else if ("thePersistInfo.createStamp".equals(cd.getName())) {
					statement.appendSelectColumn(tColumn);
				} else if ("thePersistInfo.modifyStamp".equals(cd.getName())) {
					statement.appendSelectColumn(tColumn);
				} else if ("versionInfo.identifier.versionId".equals(cd.getName())) {
					statement.appendSelectColumn(tColumn);
				} else if ("versionInfo.identifier.versionSortId".equals(cd.getName())) {
					statement.appendSelectColumn(tColumn);
				}
			}
		}
	}

	/**
	 * Joins table <code>index</code> through attribute <code>column</code> to the attribute value store,
	 * using a locale sensitive value for the locale.
	 * @param statement PreparedQueryStatement that will have the join and select from table appended to.
	 * @param list AttributeValueList
	 * @param index Index with a string format tablename.columnId.  Note that columnId is the same as the column in <code>list</code>.
	 * @param locale Locale whose key is used.
	 * @return The same PreparedQueryStatement
	 * @throws WTException
	 */
	@Deprecated
	public PreparedQueryStatement joinToAttributeValueStore( PreparedQueryStatement statement,
			AttributeValueList list,
			String index,
			Locale locale )
	throws WTException{
		String sLocale = "";
		// The Locale is turned into the key the list actually uses before the join.
		sLocale = list.getUsedLocaleKey(locale);
		return joinToAttributeValueStore( statement, list, index, sLocale );
	}

	/**
	 * Joins table <code>index</code> through attribute <code>column</code> to the attribute value store,
	 * using a locale sensitive value for the locale.
	 * @param statement PreparedQueryStatement that will have the join and select from table appended to.
	 * @param list AttributeValueList
	 * @param index Index with a string format tablename.columnId.  Note that columnId is the same as the column in <code>list</code>.
	 * @param locale Locale key.
	 * @return The same PreparedQueryStatement
	 * @throws WTException
	 */
	public PreparedQueryStatement joinToAttributeValueStore(PreparedQueryStatement statement,
			AttributeValueList list, String index, String locale) throws WTException
	{
		// The index is split at its first '.', so "T.C" gives table "T" and column "C". An index
		// without '.' throws StringIndexOutOfBoundsException.
		String table = index.substring(0, index.indexOf("."));
		String column = index.substring(index.indexOf(".") + 1);

		return joinToAttributeValueStore(statement, list, table, column, locale);
	}

	/**
	 * Joins table <code>index</code> through attribute <code>column</code> to the attribute value store,
	 * using a locale sensitive value for the locale.
	 * @param statement PreparedQueryStatement that will have the join and select from table appended to.
	 * @param list AttributeValueList
	 * @param table Table to join to.  Note that columnId is the same as the column in <code>list</code>.
	 * @param column Column to join to.  Note that columnId is the same as the column in <code>list</code>.
	 * @param locale Locale key.
	 * @return The same PreparedQueryStatement
	 * @throws WTException
	 */
	public PreparedQueryStatement joinToAttributeValueStore(PreparedQueryStatement statement, AttributeValueList list,
			String table, String column, String locale) throws WTException
	{
		return joinToAttributeValueStore(statement, list, table, column, locale, true);
	}

	/**
	 * Joins table <code>index</code> through attribute <code>column</code> to the attribute value store,
	 * using a locale sensitive value for the locale.
	 * @param statement PreparedQueryStatement that will have the join and select from table appended to.
	 * @param list AttributeValueList
	 * @param table Table to join to.  Note that columnId is the same as the column in <code>list</code>.
	 * @param column Column to join to.  Note that columnId is the same as the column in <code>list</code>.
	 * @param locale Locale key.
	 * @return The same PreparedQueryStatement
	 * @throws WTException
	 */
	public PreparedQueryStatement joinToAttributeValueStore(PreparedQueryStatement statement, AttributeValueList list,
			String table, String column, String locale, boolean sortBy) throws WTException
	{
		return joinToAttributeValueStore(statement, list, table, column, locale, sortBy, false);
	}

	/**
	 * Joins table <code>index</code> through attribute <code>column</code> to the attribute value store,
	 * using a locale sensitive value for the locale.  If this is a WTSAttributeValueList, the standard join with display name and context checks will be used.
	 * Otherwise the statement is returned unchanged.  Uses a table alias if specified in order to prevent column name collissions.
	 * @param statement PreparedQueryStatement that will have the join and select from table appended to.
	 * @param list AttributeValueList
	 * @param table Table to join to.  Note that columnId is the same as the column in <code>list</code>.
	 * @param column Column to join to, optionally ending in :ASC or :DESC.
	 * @param locale Locale key.
	 * @param sortBy Set to true if the query should be sorted by the selected value column.
	 * @param useTableAlias Set to true if the query should use a table prefix for the property value table alias.  Useful when doing a search with multiple parts that come from the same Flextype.
	 * @return The same PreparedQueryStatement
	 * @throws WTException
	 */
	public PreparedQueryStatement joinToAttributeValueStore(PreparedQueryStatement statement,
			AttributeValueList list, String table, String column, String locale, boolean sortBy, boolean useTableAlias) throws WTException
	{
		// The sort marker is assumed to end the column, so the last five or four characters are
		// cut: "ptc_str_1typeInfoX:DESC" becomes "ptc_str_1typeInfoX" with order DESC. Without a
		// marker, sortOrder stays empty.
		String sortOrder = "";
		// we need to check for the asc/desc indicator
		if (column.toUpperCase().indexOf(":DESC") > -1){
			column = column.substring(0, column.length() - 5);
			sortOrder = "DESC";
		}
		else if (column.toUpperCase().indexOf(":ASC") > -1){
			column = column.substring(0, column.length() - 4);
			sortOrder = "ASC";
		}

		String tableAlias = "LWCLocalizablePropertyValue";
		if(useTableAlias){
			// keep the alias within 30 characters
			String aliasSuffix = "_"+column.substring(0, column.indexOf("typeInfo") );
			// Alias length: table "PRODUCT" (7) with suffix "_ptc_str_1" (10) gives 17, so
			// "PRODUC_ptc_str_1". A 25-character table gives 35, over 30, so 19 table characters
			// plus 10 gives 29.
			int tableNameLength = 30 < aliasSuffix.length() + table.length() ?
					30 - aliasSuffix.length():
					table.length();
			tableAlias = table.substring(0, tableNameLength - 1 )+aliasSuffix;
		}
		// A null list, or any list that is not a WTSAttributeValueList, returns the statement
		// unchanged.
		if ((list != null) && (list instanceof WTSAttributeValueList)) {
			statement.appendFromTable("FlexLocalizablePropertyValue", tableAlias);
			// A non-blank locale key names the value column to select and sort on. Otherwise the
			// plain "value" column is used.
			String sortColumn = locale != null && !locale.isEmpty() ? locale.trim() : "value";
			statement.appendSelectColumn(new QueryColumn(tableAlias, sortColumn));
			Map<Criteria, Object> orOuterJoinCriteria = new HashMap<Criteria, Object>();
			Collection<EnumerationDefinitionReadView> enumDefs = ((WTSAttributeValueList)list).getEnumerationDefinitionReadViews();
			Vector ojcs = new Vector();
			// One enumeration definition gives a single criterion. Several are combined into one
			// OR'd criterion. With none, no definition filter is added.
			if(enumDefs.size() == 1){
				ojcs.add(new OuterJoinCriteria(new Criteria(tableAlias, "enumDefId(+)", "?", "="), enumDefs.iterator().next().getId()));
			} else if(enumDefs.size() > 1){
				for(EnumerationDefinitionReadView enumDef: enumDefs){
					orOuterJoinCriteria.put(new Criteria(tableAlias, "enumDefId(+)", "?", "="),  enumDef.getId());
				}
				ojcs.add(new OuterJoinCriteria(orOuterJoinCriteria));
			}
			// The display property id comes from the first enum entry. The list must hold at least
			// one entry, or the iterator throws NoSuchElementException.
			ojcs.add(new OuterJoinCriteria(new Criteria(tableAlias, "idA3A4(+)", "?", "="), getDisplayPropertyId(list)));
			// The "(+)" markers make this an outer join, so rows with no stored localized value
			// are still returned with a null value.
			statement.appendJoin(table, column, tableAlias, "name(+)", ojcs);
			// Distinct collapses identical rows the join may repeat when a name matches under more
			// than one definition.
			statement.setDistinct(true);
			if (sortBy){
				statement.appendSortBy(new QueryColumn(tableAlias, sortColumn), sortOrder);
			}
		}
		return statement;
	}


	/**
	 * Returns the supported Locale whose key equals the string. When several match, the last one
	 * seen wins, and null is returned when none match.
	 */
	private Locale getLocaleFromString(String locale){
		Locale actualLocale = null;
		Collection<Locale> localeKeys = LocaleHelper.SUPPORTED_LOCALES.keySet();
		for(Locale localeK : localeKeys){
			String localeV = (String)LocaleHelper.SUPPORTED_LOCALES.get(localeK);
			if (localeV.equals(locale)){
				actualLocale = localeK;
			}
		}
		return actualLocale;
	}

	protected String getDisplayValue(AttributeValueList list, Locale locale){
		// Reads the display name of the list's first enum entry in the given locale.
		String displayValue = ((EnumerationMembershipReadView)((WTSAttributeValueList)list).getEnumEntries().values().iterator().next()).getMember().getPropertyValueByName("displayName").getValueAsString(locale, false);
		return displayValue;
	}



	protected long getDisplayPropertyId(AttributeValueList list){
		long displayPropertyId = new Long(((EnumerationMembershipReadView)((WTSAttributeValueList)list).getEnumEntries().values().iterator().next()).getMember().getPropertyValueByName("displayName").getPropDef().getId()).longValue();
		return displayPropertyId;
	}



	protected long getDisplayContextId(AttributeValueList list){
		// Returns the id of the list's first enumeration definition. The list must have one.
		long displayContextId = ((WTSAttributeValueList)list).getEnumerationDefinitionReadViews().iterator().next().getId();
		return displayContextId;
	}


	/**
	 * Collects the keys of the enabled, visible search result attributes the user may view,
	 * each preceded by the given prefix.
	 */
	public Collection createSearchResultColumnKeys(FlexType type, String prefix) throws WTException {
		// sort the attributes based on their order in the search table
		Collection attCollection = SortHelper.sortByComparableAttribute(
				new ArrayList(type.getSearchResultAttributes(scope, level, singleLevel)), "sortingValue");
		Collection columns = new ArrayList();
		Iterator resultsAttsIter = attCollection.iterator();
		FlexTypeAttribute att = null;
		String attKey = "";
		while(resultsAttsIter.hasNext()) {
			att = (FlexTypeAttribute)resultsAttsIter.next();
			if(att.isAttEnabled() && !att.isAttHidden()){
				if (ACLHelper.hasViewAccess(att)){
					attKey = att.getAttKey();
					// The prefix is added only when it has content.
					if(FormatHelper.hasContent(prefix)) attKey = prefix + attKey;
					columns.add(attKey);
				}
			}
		}
		return columns;
	}

	/**
	 * Adds a table column for each enabled, visible search result attribute the user may view.
	 */
	public Collection createSearchResultsColumns(FlexType type, Collection columns) throws WTException {
		return createSearchResultsColumns(type, columns, false);
	}

	/**
	 * Adds a table column for each enabled, visible search result attribute the user may view.
	 */
	public Collection createSearchResultsColumns(FlexType type, Collection columns, boolean update) throws WTException {
		// sort the attributes based on their order in the search table
		Collection attCollection = SortHelper.sortByComparableAttribute(
				new ArrayList(type.getSearchResultAttributes(scope, level, singleLevel)), "sortingValue");

		Iterator resultsAttsIter = attCollection.iterator();
		FlexTypeAttribute att = null;
		// Columns are built for all sorted attributes first, then added in sortingValue order with
		// the same visibility and access checks.
		Map columnMap = createTableColumns(type, new HashMap(), attCollection, update);

		while(resultsAttsIter.hasNext()) {
			att = (FlexTypeAttribute)resultsAttsIter.next();
			if(att.isAttEnabled() && !att.isAttHidden()){
				if (ACLHelper.hasViewAccess(att)){
					columns.add(columnMap.get(att.getAttKey()));
				}
			}
		}

		return columns;
	}

	public Map createTableColumns(FlexType type, Map columns) throws WTException {
		return createTableColumns(type, columns, false);
	}

	/**
	 * Create table columns for all attributes in this FlexType
	 */
	public Map createTableColumns(FlexType type, Map columns, boolean update) throws WTException {
		// All attributes of the type at this scope and level are used, limited to the level alone
		// when singleLevel is set.
		Collection attCollection = type.getAllAttributes(scope, level, singleLevel);
		return createTableColumns(type, columns, attCollection, update);
	}

	/**
	 * Create table columns for the given attributes of this FlexType
	 */
	public Map createTableColumns(FlexType type, Map columns, Collection attCollection) throws WTException {
		return createTableColumns(type, columns, attCollection, false);
	}

	/**
	 * Create table columns for the given attributes of this FlexType
	 */
	public Map createTableColumns(FlexType type, Map columns, Collection attCollection, boolean update) throws WTException {
		return createTableColumns(type, columns, attCollection, update, null);
	}

	public Map createTableColumns(FlexType type, Map columns, Collection attCollection, boolean update, String identifierPrefix) throws WTException {
		return createTableColumns(type, columns, attCollection, update, identifierPrefix, null);
	}

	public Map createTableColumns(FlexType type, Map columns, Collection attCollection,
			boolean update, String identifierPrefix, Collection usedAttKeys) throws WTException {
		return createTableColumns(type, columns, attCollection, update, identifierPrefix, usedAttKeys, false, null);
	}

	public Map createTableColumns(FlexType type, Map columns, Collection attCollection,
			boolean update, String identifierPrefix, Collection usedAttKeys,
			boolean forceIncludePartners) throws WTException {
		return createTableColumns(type, columns, attCollection, update, identifierPrefix, usedAttKeys, forceIncludePartners, null);
	}

	public Map createTableColumns(FlexType type, Map columns, Collection attCollection,
			boolean update, String identifierPrefix, Collection usedAttKeys,
			boolean forceIncludePartners, String localTableName) throws WTException {
		return createTableColumns(type, columns, attCollection, update, false, identifierPrefix, usedAttKeys, forceIncludePartners, localTableName);
	}


	public Map createTableColumns(FlexType type, Map columns, Collection attCollection,
			boolean update, boolean updateRemote, String identifierPrefix, Collection usedAttKeys,
			boolean forceIncludePartners, String localTableName) throws WTException {
		return createTableColumns(type, columns, attCollection, update, false, identifierPrefix, usedAttKeys, forceIncludePartners, localTableName, false);
	}


	public Map createTableColumns(FlexType type, Map columns, Collection attCollection,
			boolean update, boolean updateRemote, String identifierPrefix, Collection usedAttKeys,
			boolean forceIncludePartners, String localTableName, boolean create) throws WTException {
		return createTableColumns(type, columns, attCollection, update, false, identifierPrefix, usedAttKeys, forceIncludePartners, localTableName, create, false);
	}

	/**
	 * Create table columns for the given attributes of this FlexType, keyed by the
	 * identifier prefix plus the attribute key. When used attribute keys are given, or
	 * partners are forced in, only the matching attributes get columns and columns are
	 * also created for the attributes of the referenced (partner) objects.
	 */
	public Map createTableColumns(FlexType type, Map columns, Collection attCollection,
			boolean update, boolean updateRemote, String identifierPrefix, Collection usedAttKeys,
			boolean forceIncludePartners, String localTableName, boolean create, boolean checkAccess) throws WTException {
		// Used keys may carry a prefix. Only the part after the first '.' is kept, so
		// "product.name" becomes "name".
		Vector newAttKeys = null;
		if(usedAttKeys != null && usedAttKeys.size() > 0){
			Iterator usedAtts = usedAttKeys.iterator();
			String attName = null;
			String truncName = null;
			newAttKeys = new Vector();
			while(usedAtts.hasNext()){
				attName = (String)usedAtts.next();
				truncName = attName.substring(attName.indexOf(".") + 1);
				newAttKeys.add(truncName);
			}
		}
		Iterator atts = attCollection.iterator();
		FlexTypeAttribute att = null;
		TableColumn column = null;
		Map partnerObjHash = new HashMap();
		while(atts.hasNext()) {
			att = (FlexTypeAttribute)atts.next();
			if(att.isAttEnabled() && !att.isAttHidden()) {
				if(!ACLHelper.hasViewAccess(att))
					continue;
				// Filtering applies only when used keys are given or partners are forced.
				// Otherwise every enabled, visible, viewable attribute gets a column.
				if(((newAttKeys != null && newAttKeys.size() > 0) || forceIncludePartners)){
					// Object-ref attributes also record which partner attributes need columns.
					if("object_ref".equals(att.getAttVariableType()) || "object_ref_list".equals(att.getAttVariableType())){
						if(forceIncludePartners)
							addAllPartnerAttributes(att, partnerObjHash);
						else
							checkAttributeExistsAsPartnerObject(att, newAttKeys, partnerObjHash);
					}
					// When partners are forced, every attribute qualifies. Otherwise only
					// attributes whose key is in the stripped key list do.
					if(forceIncludePartners || newAttKeys.contains(att.getAttKey()))
						column = createTableColumn(null, att, type, update, localTableName, create, null, checkAccess);
					else
						continue;
				} else {
					// create the column
					column = createTableColumn(null, att,type, update, localTableName, create, null, checkAccess);
				}
				columns.put((FormatHelper.format(identifierPrefix)) + att.getAttKey(), column);
			}
		}
		Iterator partnerObjectHashKeys = partnerObjHash.keySet().iterator();
		Collection partnerObjAtts = null;
		String origPartnerObjAttName = null;
		String partnerObjAttName = null;
		FlexTypeAttribute attWithPartnerObj = null;
		Iterator partnerAtts = null;
		FlexType thePartnerObjType = null;
		FlexTypeAttribute  partnerObjAttribute = null;
		while(partnerObjectHashKeys.hasNext()){
			attWithPartnerObj = (FlexTypeAttribute)partnerObjectHashKeys.next();
			thePartnerObjType = attWithPartnerObj.getRefType();
			// Without a ref type, the foreign key's class must load and instantiate. Any failure
			// is rethrown wrapped in WTException.
			if(thePartnerObjType == null) {
				try{
					ForiegnKeyDefinition ref = attWithPartnerObj.getRefDefinition();
					Class c = Class.forName(ref.getFlexTypeClass());
					FlexTyped typed = (FlexTyped)c.newInstance();
					if(thePartnerObjType == null)
						thePartnerObjType = FlexTypeCache.getFlexTypeRootByClass( ref.getFlexTypeClass());
				} catch(Exception e){
					throw new WTException(e);
				}
			}

			partnerObjAtts = (Collection)partnerObjHash.get(attWithPartnerObj);
			partnerAtts = partnerObjAtts.iterator();
			while(partnerAtts.hasNext()){
				origPartnerObjAttName = (String)partnerAtts.next();
				// Blank partner names are skipped.
				if(!FormatHelper.hasContent(origPartnerObjAttName))
					continue;
				partnerObjAttName = origPartnerObjAttName.substring(origPartnerObjAttName.indexOf(".") + 1);
				// Unlike appendObjRefAttributes, a name unknown to the partner type is not skipped
				// here, and the exception propagates.
				partnerObjAttribute = thePartnerObjType.getAttribute(partnerObjAttName);
				if(partnerObjAttribute.isAttEnabled() && !partnerObjAttribute.isAttHidden()) {
					if(!ACLHelper.hasViewAccess(partnerObjAttribute))
						continue;
					// Partner columns use updateRemote, no local table and no create flag, and
					// receive the owning type.
					column = createTableColumn(attWithPartnerObj, partnerObjAttribute, thePartnerObjType, updateRemote, null, false, type);
					// Partner columns are keyed by the full original name, prefix included, so
					// they do not collide with local keys.
					columns.put((FormatHelper.format(identifierPrefix)) + origPartnerObjAttName,column);
				}
			}
		}
		return columns;
	}

	public Map<String, TableColumn> createHardColumns(FlexType type, String localTableName, String mapKey) throws WTException {
		// An empty alias prefix is passed on.
		return createHardColumns(type, localTableName, mapKey, "");
	}

}
