package com.calrinor.wc.client.web;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeScopeDefinition;
import com.calrinor.wc.flextype.FlexTypeScopeDefinitionFactory;
import com.calrinor.wc.flextype.FlexTypeUtil;
import com.calrinor.wc.flextype.ForiegnKeyDefinition;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.MOAHelper;
import com.calrinor.wc.util.RequestHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import wt.util.WTException;

public class FlexTypeGenerator {

	/**
	 * Read once, when the class loads.
	 */
	public static final boolean DEBUG=LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.verbose");

	/**
	 * These three fields choose which attributes every type lookup returns and which table names
	 * are used.
	 */
	protected String scope;
	protected String level;
	protected boolean singleLevel;

	/**
	 * Separates the from and to halves inside a single range entry. It is public, static and not
	 * final, so callers and the stored range strings must agree on its value.
	 */
	public static String RANGE_DELIM="|---|";

	public static void appendLifeCycleStateCriteria(PreparedQueryStatement statement, String table,  Map criteria)throws WTException{
		appendLifeCycleStateCriteria(statement, table,  criteria, "STATESTATE");
	}

	public static void appendLifeCycleStateCriteria(PreparedQueryStatement statement, String table,  Map criteria, String index)throws WTException{
		appendLifeCycleStateCriteria(statement, table,  criteria,index,"statestate");
	}

	/**
	 * Adds an AND-ed, parenthesised group of OR-ed equality tests, one per MOA value under
	 * criteria[index]. A missing or empty entry leaves the statement unchanged.
	 */
	public static void appendLifeCycleStateCriteria(PreparedQueryStatement statement, String table,  Map criteria, String index,String column)throws WTException{

		if (!FormatHelper.hasContent((String)criteria.get(index))){
			return;
		}

		Iterator moaValues = MOAHelper.getMOACollection((String)criteria.get(index)).iterator();

		if (moaValues.hasNext()){

			// The parentheses keep the OR-ed values together as one term, so they do not split the
			// criteria already added.
			statement.appendAndIfNeeded();
			statement.appendOpenParen();

			while (moaValues.hasNext()){
				statement.appendOrIfNeeded();
				statement.addPossibleSearchCriteria(table, column, moaValues.next()+"");
			}
			statement.appendClosedParen();
		}
	}



	public static void appendUserCriteria(PreparedQueryStatement statement, String table,  Map criteria, String index)throws WTException{

		// Looks up "table_index" first, then falls back to the same key with both parts
		// upper-cased.
		String criteriaValue = (String)criteria.get(table+"_"+index);
		if (!FormatHelper.hasContent(criteriaValue)){
			criteriaValue = (String)criteria.get(table.toUpperCase()+"_"+index.toUpperCase());
		}

		if (!FormatHelper.hasContent(criteriaValue)){
			return;
		}

		Iterator moaValues = MOAHelper.getMOACollection(criteriaValue).iterator();

		if (moaValues.hasNext()){

			statement.appendAndIfNeeded();
			statement.appendOpenParen();

			while (moaValues.hasNext()){
				statement.appendOrIfNeeded();

				statement.addPossibleSearchCriteria(table, index, moaValues.next()+"");
			}
			statement.appendClosedParen();
		}
	}

	public void appendDateRangeCriteria(PreparedQueryStatement statement, String field, String table, String column, HttpServletRequest request)throws WTException {
		appendDateRangeCriteria(statement, field,  table,  column, RequestHelper.hashRequest(request));
	}


	public void appendDateRangeCriteria(PreparedQueryStatement statement, String field, String table, String column, Map criteria)throws WTException {
		appendDateRangeCriteria(statement, field,  table,  column, criteria, true);
	 }

	public void appendDateRangeCriteria(PreparedQueryStatement statement, String field, String table, String column, Map criteria, boolean ignoreTZ)throws WTException {



		// Date bounds are read from the keys field+"FromDateString" and field+"ToDateString".
		// Numeric bounds use field+"From" and field+"To".
		String fromValue = (String)criteria.get(field+"FromDateString");
		String toValue = (String)criteria.get(field+"ToDateString");



		appendDateRangeCriteria(statement, field,  table,  column, fromValue,  toValue, ignoreTZ );

	}

	public void appendDateRangeCriteria(PreparedQueryStatement statement, String field, String table, String column, String values)throws WTException {
		appendDateRangeCriteria( statement,  field,  table,  column, values, true);
	}

	/**
	 * values is a non-null MOA list of "from|---|to" entries, and either side may be empty. For
	 * example, "|---|10" gives only an upper bound. If the delimiter appears nowhere, the
	 * statement is not touched. Entries without it are skipped one by one, and the rest are OR-ed
	 * inside one parenthesised group.
	 */
	public void appendDateRangeCriteria(PreparedQueryStatement statement, String field, String table, String column, String values, boolean ignoreTZ)throws WTException {


		if (values.indexOf(RANGE_DELIM)<=-1){
			return;
		}

		Iterator vals = MOAHelper.getMOACollection(values).iterator();
		if (vals.hasNext()){
			String val = "";
			String from = "";
			String to = "";
			statement.appendAndIfNeeded();
			statement.appendOpenParen();
			while (vals.hasNext()){
				 val = (String)vals.next();
				 if (val.indexOf(RANGE_DELIM)<=-1){
					   continue;
				 }

				 from = val.substring(0, val.indexOf(RANGE_DELIM));
				 to = val.substring(val.indexOf(RANGE_DELIM)+RANGE_DELIM.length());

				 statement.appendOrIfNeeded();

				 appendDateRangeCriteria(statement, field, table, column, from, to, ignoreTZ);


			}
			statement.appendClosedParen();
		}

	}

	public void appendDateRangeCriteria(PreparedQueryStatement statement, String field,  String table, String column, String fromValue , String toValue )throws WTException {
		appendDateRangeCriteria( statement, field,   table,  column, fromValue ,  toValue , true );
	}

	/**
	 * Adds a date filter on table.column. An empty or missing bound is ignored, and if both are
	 * empty the statement is left unchanged. The lower bound is inclusive. The upper bound covers
	 * the whole "to" day: it becomes an exclusive limit 24 hours later. ignoreTZ only selects
	 * which FormatHelper parser reads the strings.
	 */
	public void appendDateRangeCriteria(PreparedQueryStatement statement, String field,  String table, String column, String fromValue , String toValue , boolean ignoreTZ )throws WTException {


			fromValue = FormatHelper.format(fromValue).trim();
			toValue = FormatHelper.format(toValue).trim();

			if (!FormatHelper.hasContent(fromValue) &&  !FormatHelper.hasContent(toValue)){
				return;
			}

			Date fromDate = null;
			Date toDate = null;

			if (FormatHelper.hasContent(fromValue)){
				try{
					if (DEBUG) { System.out.println("fromDate:  " + fromDate);	}

					if (ignoreTZ){
						fromDate = FormatHelper.parseDateIgnoreTZ(fromValue);
					} else {
						fromDate = FormatHelper.parseDate(fromValue);
					}

				}catch(java.text.ParseException e){
					e.printStackTrace();
					throw new WTException(e);
				}

			}
			if (FormatHelper.hasContent(toValue)){
				try{


					if (DEBUG){	System.out.println("toDate:  " + toDate);	}

					if (ignoreTZ){
						toDate = FormatHelper.parseDateIgnoreTZ(toValue);
					} else {
						toDate = FormatHelper.parseDate(toValue);
					}

				}catch(java.text.ParseException e){
					e.printStackTrace();
					throw new WTException(e.getLocalizedMessage());
				}

				// A reversed pair is swapped so the range still matches. This happens before the
				// 24-hour shift, so the later of the two dates is the one that gets the extra day.
				if (fromDate != null){
					if (fromDate.getTime() > toDate.getTime()){
						Date holdDate = toDate;
						toDate = fromDate;
						fromDate = holdDate;
						if (DEBUG) {
							System.out.println("toDate:    "+ toDate.toString());
							System.out.println("fromDate:  "+ fromDate.toString());
						}
					}
				}
				if (DEBUG){	System.out.println("toDate:  " + toDate);	}

				Calendar cal = Calendar.getInstance();
				cal.setTime(toDate);
				// Moves the upper bound forward one day so that the "<" comparisons below keep
				// every time on the "to" day. For example, a to-value that parses to midnight
				// becomes the next midnight.
				cal.add(Calendar.HOUR_OF_DAY, 24);
				toDate = cal.getTime();

				if (DEBUG){	System.out.println("toDate:  " + toDate);  }


			}

			if (FormatHelper.hasContent(fromValue) && FormatHelper.hasContent(toValue)){

				if (fromDate.equals(toDate)){


					  statement.appendAndIfNeeded();
					  statement.appendCriteria(new Criteria(table, column, "?", "="), fromDate);

				} else {

					if (fromDate.getTime() < toDate.getTime()){

						  statement.appendAndIfNeeded();
						  statement.appendCriteria(new Criteria(table, column, "?", ">="), fromDate);

						  statement.appendAndIfNeeded();
						  statement.appendCriteria(new Criteria(table, column, "?", "<"), toDate);
					}
				}
			} else if (FormatHelper.hasContent(fromValue) && !FormatHelper.hasContent(toValue)){

				 statement.appendAndIfNeeded();
				 statement.appendCriteria(new Criteria(table, column, "?", ">="), fromDate);


			} else if (!FormatHelper.hasContent(fromValue) && FormatHelper.hasContent(toValue)){

				  statement.appendAndIfNeeded();
				  statement.appendCriteria(new Criteria(table, column, "?", "<"), toDate);

			}
	}

	public void appendNumRangeCriteria(PreparedQueryStatement statement, String field, String table, String column, HttpServletRequest request) throws WTException {
		appendNumRangeCriteria(statement, field, table, column, RequestHelper.hashRequest(request));
	}

	public void appendNumRangeCriteria(PreparedQueryStatement statement, String field, String table, String column, Map criteria) throws WTException {
		String fromValue = (String)criteria.get(field+"From");
		String toValue = (String)criteria.get(field+"To");
		appendNumRangeCriteria(statement, field, table, column, fromValue, toValue);
	}


	/**
	 * Numeric filter. Both bounds are inclusive, unlike the date version, whose upper bound is
	 * exclusive. A reversed range, where from is greater than to, adds no criterion at all; it is
	 * not swapped.
	 */
	public void appendNumRangeCriteria(PreparedQueryStatement statement, String field,  String table, String column, String fromValue, String toValue) throws WTException {


		fromValue = FormatHelper.format(fromValue).trim();
		toValue = FormatHelper.format(toValue).trim();

		// The AllowZero check is used so that a bound of "0" still counts as a value and filters.
		if (!FormatHelper.hasContentAllowZero(fromValue) && !FormatHelper.hasContentAllowZero(toValue)){
			return;
		}

		double fromNum = 0;
		double toNum = 0;

		if (FormatHelper.hasContentAllowZero(fromValue)){
				try{
					fromNum = FormatHelper.parseDouble(fromValue);
					// Rewrites the text as the parsed double so equal numbers written differently
					// compare equal below. For example, "5" and "5.00" both become "5.0" and
					// produce a single "=" criterion.
					fromValue = fromNum+"";
				}catch(NumberFormatException e){
					e.printStackTrace();
					throw new WTException(e.getLocalizedMessage());
				}

		}
		if (FormatHelper.hasContentAllowZero(toValue)){
				try{
					toNum = FormatHelper.parseDouble(toValue);
					toValue = toNum+"";
				}catch(NumberFormatException e){
					e.printStackTrace();
					throw new WTException(e.getLocalizedMessage());
				}
		}

		if (fromValue.equals("") || toValue.equals("")){

			if (!fromValue.equals("")  && toValue.equals("")){

			  statement.appendAndIfNeeded();
			  statement.appendCriteria(new Criteria(table, column, "?", ">="), new Double(fromValue));

			} else if (fromValue.equals("")  && !toValue.equals("")) {

				 statement.appendAndIfNeeded();
				 statement.appendCriteria(new Criteria(table, column, "?", "<="), new Double(toValue));
			}

		} else {

			if (fromValue.equals(toValue)){

				statement.appendAndIfNeeded();
				statement.appendCriteria(new Criteria(table, column, "?", "="), new Double(fromValue));

			} else {
				if (fromNum<toNum){

					statement.appendAndIfNeeded();
					statement.appendCriteria(new Criteria(table, column, "?", ">="), new Double(fromValue));

					statement.appendAndIfNeeded();
					statement.appendCriteria(new Criteria(table, column, "?", "<="), new Double(toValue));
				}
			}
		}
	}

	/**
	 * Same entry format and skipping rules as the date version: "from|---|to" pairs, OR-ed inside
	 * one parenthesised group.
	 */
	public void appendNumRangeCriteria(PreparedQueryStatement statement, String field,  String table, String column, String values) throws WTException {


		if (values.indexOf(RANGE_DELIM)<=-1){
			return;
		}

		Iterator vals = MOAHelper.getMOACollection(values).iterator();
		if (vals.hasNext()){
			String val = "";
			String from = "";
			String to = "";
			statement.appendAndIfNeeded();
			statement.appendOpenParen();
			while (vals.hasNext()){
				 val = (String)vals.next();
				 if (val.indexOf(RANGE_DELIM)<=-1){
					   continue;
				 }

				 from = val.substring(0, val.indexOf(RANGE_DELIM));
				 to = val.substring(val.indexOf(RANGE_DELIM)+RANGE_DELIM.length());

				 statement.appendOrIfNeeded();
				 appendNumRangeCriteria(statement, field,  table, column, from, to);

			}
			statement.appendClosedParen();
		}
	}


	public PreparedQueryStatement createSearchResultsQueryColumns(FlexType type, PreparedQueryStatement statement) throws WTException{
		return appendQueryColumns(type.getSearchResultAttributes(scope, level, singleLevel), type, statement);
	}




	/**
	 * Sets the given keys as the statement's facets.
	 */
	@Deprecated
	public PreparedQueryStatement createFacetQueryColumns(Collection<String> facetKeys, FlexType type, PreparedQueryStatement statement) throws WTException{
		if (facetKeys !=null){
			statement.setFacets(new Vector(facetKeys));
		}
		return statement;
	}

	/**
	 * Adds the column of each requested enabled attribute to the statement as a facet.
	 */
	@Deprecated
	public PreparedQueryStatement addFacetQueryColumns(Collection<String> facetKeys, FlexType type, PreparedQueryStatement statement) throws WTException{
		Collection applicableAttributes = type.getAllAttributes(scope, level, singleLevel);

		Map applicableAttMap = FlexTypeUtil.getAttributeMap(applicableAttributes);

		if (facetKeys==null){
			return statement;
		}

		Iterator atts = facetKeys.iterator();

		FlexTypeScopeDefinition scopeDef = FlexTypeScopeDefinitionFactory.getDefinition(type.getTypeScopeDefinition());

		FlexTypeAttribute att = null;  //holds an instance of flextypeattribute.

		Map partnerObjHash = new HashMap();

		Collection partnersKeys = new ArrayList();


		while (atts.hasNext()){
			 Object attO = atts.next();

			 if (attO instanceof String){

				 try{
					 String attKey = (String)attO;

					 if (attKey.indexOf(".")>-1)	{
						partnersKeys.add(attKey);
					 continue;
					 }else {

					att = (FlexTypeAttribute)applicableAttMap.get(attKey);

					if (att == null){  //for some reason the attribute is not applicable on this node so it's not in the attlist
						continue;
					}
					 }

				 }catch(Exception e){
					if (DEBUG) {System.out.println("Error getting attribute....continuing anyway");}
					if (DEBUG) {e.printStackTrace();}
					continue;
				 }

			 } else {
				 att = (FlexTypeAttribute)attO;
			 }

			if (att.isAttEnabled()
			   && !"constant".equals(att.getAttVariableType())
			   && !"multiobject".equals(att.getAttVariableType())
			   && !"iteratedmultiobject".equals(att.getAttVariableType())
			   && !"discussion".equals(att.getAttVariableType()))
			{

				String tableName="";
				tableName = scopeDef.getTableName(scope, level, type);

				statement.addFacet(tableName+"."+att.getColumnName(level));

			}
		}
		return statement;
	}

    public PreparedQueryStatement createSearchResultsQueryColumns(Collection attsCol, FlexType type, PreparedQueryStatement statement) throws WTException{
		if (attsCol == null){
			return createSearchResultsQueryColumns(type, statement);
		}
		return appendQueryColumns(attsCol, type, statement);
	}


	public PreparedQueryStatement appendQueryColumns(FlexType type, PreparedQueryStatement statement) throws WTException{
		return appendQueryColumns(type.getAllAttributes(scope, level, singleLevel), type, statement);
	}

	public PreparedQueryStatement appendQueryColumns(FlexType type, PreparedQueryStatement statement, Collection usedAttKeys) throws WTException{
		return appendQueryColumns(type.getAllAttributes(scope, level, singleLevel), type, statement,  usedAttKeys);
	}

	/**
	 * This method is explicitly designed so you can differentiate between attribute tables.
	 */
	public PreparedQueryStatement appendQueryColumns(FlexType type, PreparedQueryStatement statement, Collection usedAttKeys, String localTableName) throws WTException{
		return appendQueryColumns(type.getAllAttributes(scope, level, singleLevel), type, statement, localTableName, usedAttKeys);
	}


	/**
	 * This method is explicitly designed so you can differentiate between attribute tables.
	 */
	public PreparedQueryStatement appendQueryColumns(FlexType type, PreparedQueryStatement statement, String localTableName) throws WTException{
		return appendQueryColumns(type.getAllAttributes(scope, level, singleLevel), type, statement, localTableName);
	}

	public PreparedQueryStatement appendQueryColumns(Collection attsCol, FlexType type, PreparedQueryStatement statement) throws WTException{
		return appendQueryColumns(attsCol, type, statement,  null,  null);
	}

	public PreparedQueryStatement appendQueryColumns(Collection attsCol, FlexType type, PreparedQueryStatement statement, Collection usedAttKeys) throws WTException{
		return appendQueryColumns(attsCol, type, statement, null, usedAttKeys);
	}

	/**
	 * This method is explicitly designed so you can differentiate between attribute tables.
	 */
	public PreparedQueryStatement appendQueryColumns(Collection attsCol, FlexType type, PreparedQueryStatement statement, String localTableName)  throws WTException{
		return appendQueryColumns(attsCol, type, statement, localTableName, null);
	}


	 public PreparedQueryStatement appendQueryColumns(Collection attsCol, FlexType type, PreparedQueryStatement statement, String localTableName, Collection usedAttKeys) throws WTException{

		// Each top-level call starts with an empty set of joined aliases.
		Collection appendedTables = new ArrayList();
		return appendQueryColumns(attsCol, type,  statement,  localTableName,  usedAttKeys, appendedTables);
	 }

	/**
	 * This method appends columns to be used in a query/search.
	 */
	 public PreparedQueryStatement appendQueryColumns(Collection attsCol, FlexType type, PreparedQueryStatement statement, String localTableName, Collection usedAttKeys, Collection appendedTables) throws WTException{

		Collection applicableAttributes = type.getAllAttributes(scope, level, singleLevel);

		Map applicableAttMap = FlexTypeUtil.getAttributeMap(applicableAttributes);

		// A null list means every applicable attribute. The createSearchResultsQueryColumns
		// overload instead falls back to the search-result attributes.
		if  (attsCol==null){
			attsCol= applicableAttributes;
		}

		Iterator atts = attsCol.iterator();

		FlexTypeScopeDefinition scopeDef = FlexTypeScopeDefinitionFactory.getDefinition(type.getTypeScopeDefinition());

		FlexTypeAttribute att = null;  //holds an instance of flextypeattribute.

		Map partnerObjHash = new HashMap();

		Collection partnersKeys = new ArrayList();

		while (atts.hasNext()){
			 Object attO = atts.next();

			 if (attO instanceof String){

				 try{
					 String attKey = (String)attO;

					 if (attKey.indexOf(".")>-1)	{
					 	partnersKeys.add(attKey);
					 continue;
					 }else {

					att = (FlexTypeAttribute)applicableAttMap.get(attKey);

					if (att == null){  //for some reason the attribute is not applicable on this node so it's not in the attlist
						continue;
					}

					 }

				 }catch(Exception e){
					if (DEBUG) {System.out.println("Error getting attribute....continuing anyway");}
					if (DEBUG) {e.printStackTrace();}
					continue;
				 }

			 } else {
				 att = (FlexTypeAttribute)attO;
			 }

			// Reference attributes are joined and selected whether or not usedAttKeys lists them.
			if ("object_ref".equals(att.getAttVariableType()) || "object_ref_list".equals(att.getAttVariableType())){

				 // Fills partnerObjHash, which appendObjRefAttributes reads after the loop, so
				 // that call must stay after the loop.
				 checkAttributeExistsAsPartnerObject(att, usedAttKeys, partnerObjHash);


				 ForiegnKeyDefinition fkDef = att.getRefDefinition(); //the foriegn key definition for the currentTypeTable.

				String locName = "";
				locName=localTableName;
				if (localTableName == null){
				locName = scopeDef.getTableName(scope, level, type);
				}

				String tableName = att.getSearchResultsTableName(FlexTypeScopeDefinitionFactory.getDefinition(type.getTypeScopeDefinition()), scope, level,  false,  type);

				//join each referenced table only once
				if(!appendedTables.contains(tableName)){
					statement.appendFromTable(fkDef.getRefTable(), tableName);
					// The "(+)" marks the referenced side as optional, so rows whose reference
					// column is empty are still returned.
					statement.appendJoin(locName, att.getColumnName(level), tableName, fkDef.getRefColumn()+"(+)" );
					appendedTables.add(tableName);
				}

				appendObjRefDisplayName(att,  statement,  fkDef, tableName);


				//append ref (id) column
				statement.appendSelectColumn(tableName, fkDef.getRefColumn());

				//next step is to add the select column to the outer query pointing to
				//this it will show up as the value for our objref type
				statement.appendSelectColumn(locName, att.getColumnName(level));

			} else  if (usedAttKeys == null || usedAttKeys.contains(att.getAttKey())) {

					// Disabled attributes and the constant, multiobject, iteratedmultiobject and
					// discussion types never get a select column.
					if (!att.isAttEnabled()
					   || "constant".equals(att.getAttVariableType())
					   || "multiobject".equals(att.getAttVariableType())
					   || "iteratedmultiobject".equals(att.getAttVariableType())
					   || "discussion".equals(att.getAttVariableType()))
					{
						continue;
					}

					String tableName="";
					tableName = localTableName;
					if (localTableName==null){
						tableName = scopeDef.getTableName(scope, level, type);
					}


					statement.appendSelectColumn(tableName, att.getColumnName(level));

				}
		}




		appendObjRefAttributes(type, statement, appendedTables, scopeDef, partnerObjHash);

		if (partnersKeys != null && partnersKeys.size()>0){



		String mKey = "";
		String srcAtt = "";
		Iterator i = partnersKeys.iterator();

		Collection srcAtts = new ArrayList();
		Collection destAtts = new ArrayList();

		// A partner key "src.dest" selects src itself, and usedAttKeys for the nested call allows
		// both src and the full key. src is cut at the first ".", so the nested call finds no
		// partner keys and the recursion goes only one level deep.
		while (i.hasNext()){
			 mKey = (String)i.next();

			 if (mKey.indexOf(".")<0){
				continue;
			 }
			 srcAtt = mKey.substring(0, mKey.indexOf("."));
			 srcAtts.add(srcAtt);
			 destAtts.add(srcAtt);
			 destAtts.add(mKey);
		}



		// Passes appendedTables on so aliases joined above are not joined again.
		statement =  appendQueryColumns(srcAtts,  type,  statement,  localTableName,  destAtts,  appendedTables);


		}

		return statement;
	}

}
