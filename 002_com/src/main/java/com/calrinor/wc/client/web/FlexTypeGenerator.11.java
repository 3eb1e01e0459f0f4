package com.calrinor.wc.client.web;

import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.db.QueryStatement;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTypeScopeDefinition;
import com.calrinor.wc.flextype.FlexTypeScopeDefinitionFactory;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.flextype.ForiegnKeyDefinition;
import com.calrinor.wc.moa.LCSMOAObject;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.MOAHelper;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import wt.introspection.ClassInfo;
import wt.introspection.ColumnDescriptor;
import wt.introspection.WTIntrospector;
import wt.util.WTException;

/**
 * Builds search criteria for a flex type. The scope and level fields are shared by every lookup,
 * and recursive calls change them for their duration.
 */
public class FlexTypeGenerator {

	protected String scope;
	protected String level;
    /*
    	@purpose  Adds criteria for each enabled searchable attribute passed in, plus the standard
    			  create/modify date, lifecycle state and user columns.  If the table name is not
    			  passed in it uses the search table name for this flex type.  If the table name is
    			  passed in it will assume that the table passed in is the search table for this
    			  flex type and that it has already been added to the from clause.
    	@param type, the flex type the criteria is for
    	@param statement, the prepared query statement being added to
    	@param criteria, a Map of all form values
    	@param acls, whether or not to add the flex type criteria to the statement
    	@param tableName, if this is passed in it will use it instead of looking up the secondary
    					  search table names
    */
	public PreparedQueryStatement generateSearchCriteria(FlexType type, PreparedQueryStatement statement, 
			Map criteria, boolean acls, String tableName, boolean expand, FlexType childFlexType, boolean objRefUseOuterJoin,
			Collection<FlexTypeAttribute> searchableAttsCol) throws WTException {
		Iterator searchableAtts = searchableAttsCol.iterator();
		FlexTypeScopeDefinition scopeDef =
			FlexTypeScopeDefinitionFactory.getDefinition(type.getTypeScopeDefinition());

		if(criteria == null){
			throw new WTException("FlexTypeGenerator.generateSearchCriteria: criteria was null");
		}

		// tnOr records that the caller supplied the table. In that case the form keys are built as
		// TABLE_attribute; for example, table "LCSProduct" with attribute "name" reads the key
		// "LCSPRODUCT_name".
		boolean tnOr = true;
		if(!FormatHelper.hasContent(tableName)){
			tableName = scopeDef.getTableName(scope, level, type);
			tnOr = false;
		}
		
		
		
		
		// With acls set, the type criteria depend on the form: skipImagePages takes one variant, a
		// CREATE stPurpose another, and everything else the default.
		if(acls) {
			String skipImagePages = (String)criteria.get("skipImagePages");
			if(skipImagePages != null && skipImagePages.equals("true")) {
				statement = addFlexTypeCriteria2(statement, type, tableName, childFlexType);
			}
			else if (criteria.get("stPurpose") != null && "CREATE".equals(criteria.get("stPurpose"))) {
                statement = addFlexTypeCriteria(statement, type, tableName, childFlexType, false, true);
            }
			else {
				statement = addFlexTypeCriteria(statement, type, tableName, childFlexType, false);
			}
		}

		FlexTypeAttribute att = null;
		while(searchableAtts.hasNext()) {
			att = (FlexTypeAttribute)searchableAtts.next();
        	String searchIndex = "";
        	  
        	// Disabled attributes get neither criteria nor reference expansion.
        	if (!att.isAttEnabled()) {
        		continue;
        	}
        	  
			if(tnOr) {
				searchIndex = tableName.toUpperCase()+"_"+att.getAttributeName();
			} else {
				searchIndex = att.getSearchCriteriaIndex(scope, level);
			}

			String value = (String) criteria.get(searchIndex);
			// Multi-valued lists are stored as one string with entries joined by "|~_~|", so each
			// searched value gets four LIKE patterns: first entry, middle entry, last entry, or
			// the only entry. For example, with stored "a|~_~|b|~_~|c", searching "b" matches only
			// the middle pattern.
			if (att.getAttVariableType().equals("moaList")) {
				if(FormatHelper.hasContent(value)) {
					// The placeholder value is passed through whole as a single criterion instead
					// of being split into list entries.
					if("EMPTY-CRITERIA-HOLDER".equals(value)) {
						statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), value);
					} else {

						Iterator moaValues = MOAHelper.getMOACollection(value).iterator();


						// Each value group is ANDed to the earlier criteria, and its values are
						// ORed inside parentheses. An empty value adds nothing.
						statement.appendAndIfNeeded();
						statement.appendOpenParen();
						while (moaValues.hasNext()) {
							String aValue = (String)moaValues.next();
							statement.appendOrIfNeeded();
							statement.appendOpenParen();
							statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), "" +aValue + "|~_~|%");
							statement.appendOrIfNeeded();
							statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), "%|~_~|" + aValue + "|~_~|%");
							statement.appendOrIfNeeded();
							statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), "%|~_~|" + aValue);
							statement.appendOrIfNeeded();
							statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), aValue);
							statement.appendClosedParen();
						}
						statement.appendClosedParen();
					}
				}
			} else if(att.getAttVariableType().equals("composite")) {
				if(FormatHelper.hasContent(value)) {
					Iterator moaValues = MOAHelper.getMOACollection(value).iterator();
					statement.appendAndIfNeeded();
					statement.appendOpenParen();
					while (moaValues.hasNext()) {
						String aValue = (String)moaValues.next();
						statement.appendOrIfNeeded();
						statement.appendOpenParen();
						// Composite entries carry text before the searched value, separated by a
						// space, so every pattern requires "% " before the value. The four
						// patterns again cover first, middle, last and sole position.
						statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), "% " + aValue + "|~_~|%");
						statement.appendOrIfNeeded();
						statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), "%|~_~|% " + aValue + "|~_~|%");
						statement.appendOrIfNeeded();
						statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), "%|~_~|% " + aValue);
						statement.appendOrIfNeeded();
						statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), "% " + aValue);
						statement.appendClosedParen();
					}
					statement.appendClosedParen();
				}
			}
			else if(att.getAttVariableType().equals("choice") || att.getAttVariableType().equals("colorSelect")) {
				if(FormatHelper.hasContent(value)) {
					Iterator moaValues = MOAHelper.getMOACollection(value).iterator();
					statement.appendAndIfNeeded();
					statement.appendOpenParen();
					while (moaValues.hasNext()) {
						statement.appendOrIfNeeded();
						statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), (String) moaValues.next());
					}
					statement.appendClosedParen();
				}
			} else if(att.getAttVariableType().equals("driven")) {
				if(FormatHelper.hasContent(value)) {
					Iterator moaValues = MOAHelper.getMOACollection(value).iterator();
					statement.appendAndIfNeeded();
					statement.appendOpenParen();
					while (moaValues.hasNext()) {
						statement.appendOrIfNeeded();
						statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), (String) moaValues.next());
					}
					statement.appendClosedParen();
				}
			} else if(att.getAttVariableType().equals("date")) {
				// Date keys are always built from the table name, whatever tnOr is. A single value
				// is applied first, then any range held in the map.
				String field = tableName.toUpperCase()+"_"+att.getAttributeName();
				if (FormatHelper.hasContent((String) criteria.get(field))) {
					String val = (String) criteria.get(field);
					appendDateRangeCriteria(statement, field, tableName, att.getColumnName(level), val);
				}
				appendDateRangeCriteria(statement, field, tableName, att.getColumnName(level), criteria);
			} else if(att.getAttVariableType().equals("integer") || att.getAttVariableType().equals("float") || att.getAttVariableType().equals("sequence") || att.getAttVariableType().equals("currency")){
				// Numeric types follow the same key rule as dates, with a single value first and
				// then a range from the map.
				String field = tableName.toUpperCase()+"_"+att.getAttributeName();
				if (FormatHelper.hasContent((String) criteria.get(field))) {
					String val = (String) criteria.get(field);
					appendNumRangeCriteria(statement, field, tableName, att.getColumnName(level), val);
				}
				appendNumRangeCriteria(statement, field, tableName, att.getColumnName(level), criteria);
			} else if(att.getAttVariableType().equals("boolean")) {
				//The check box is actually stored as 3 states - null, 0, 1
				//Null and 0 are treated as the same
				if(FormatHelper.hasContent(value)) {
					Iterator moaValues = MOAHelper.getMOACollection(value).iterator();
					statement.appendAndIfNeeded();
					statement.appendOpenParen();
					while (moaValues.hasNext()) {
						 
						String val = (String)moaValues.next();
						
						statement.appendOrIfNeeded();
						// A checkbox stores null, 0 or 1, so "false" must match both 0 and NULL.
						// Values other than "true" and "false" add no criteria.
						if("true".equals(val)) {
							statement.appendAndIfNeeded();
							statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "1","="));
						} else if ("false".equals(val)) {
							statement.appendAndIfNeeded();
							statement.appendOpenParen();
							statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "0","="));
							statement.appendOr();
							statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "","IS NULL"));
							statement.appendClosedParen();
						}
						 
					}
					statement.appendClosedParen();
				}
			} else if (att.getAttVariableType().equals("text") || att.getAttVariableType().equals("textArea") || att.getAttVariableType().equals("derivedString") || att.getAttVariableType().equals("url")){
				if(FormatHelper.hasContentAllowZero(value)) {
					Iterator moaValues = MOAHelper.getMOACollection(value).iterator();
					statement.appendAndIfNeeded();
					statement.appendOpenParen();
					while (moaValues.hasNext()) {
						statement.appendOrIfNeeded();
						statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), (String) moaValues.next(), true, true);
					}
					statement.appendClosedParen();
				}
			} else if(att.getAttVariableType().equals("object_ref") || att.getAttVariableType().equals("object_ref_list")) {

				if(FormatHelper.hasContent(value)) {
					Iterator moaValues = MOAHelper.getMOACollection(value).iterator();
					statement.appendAndIfNeeded();
					statement.appendOpenParen();
					while (moaValues.hasNext()) {
						statement.appendOrIfNeeded();
						// Reference columns hold numeric ids, so the empty-column test is numeric.
						statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), (String) moaValues.next(), false, QueryStatement.EmptyColumnTestTypes.NUMERIC);
					}
					statement.appendClosedParen();
				}
        		if(expand) {
					try {
						ForiegnKeyDefinition ref = (ForiegnKeyDefinition)att.getRefDefinition();
						// User references without a flex type class have no type to search.
						// continue skips the rest of this attribute's handling.
						if(ref != null && ("USER".equals(ref.getName()) && ref.getFlexTypeClass() == null)) {
							//user lists without a flex type class are not expanded
							continue;
						}  else if(ref != null) {
							FlexType refType = att.getRefType();
	
							Class refClass = Class.forName(ref.getRefClass());
							FlexTyped typed = (FlexTyped)refClass.newInstance();
	
						    // When the attribute names no reference type, the root type of the
						    // reference's flex type class is used.
						    if (refType == null)
						      refType = FlexTypeCache.getFlexTypeRootByClass(ref.getFlexTypeClass());
	
							FlexTypeScopeDefinition def = refType.getFlexTypeScopeDefinition();
	
							String refscope = def.getScopeUsed(typed);
							String reflevel = def.getLevelUsed(typed);
	
							String table = ref.getRefTable();
							String joinColumn = ref.getRefColumn();
							String reftable = att.getSearchResultsTableName(def, refscope, reflevel);
							// Only non-empty form values whose key starts with the referenced
							// table name trigger the join and the recursive search below.
							Iterator keys = criteria.keySet().iterator();
							String key = "";
							Map remCriteria = new HashMap();
							while(keys.hasNext()) {
								key = (String) keys.next();
								if(key.startsWith(reftable) && FormatHelper.hasContent((String)criteria.get(key)) ) {
									remCriteria.put(key, criteria.get(key));
								}
							}
	
							boolean addJoin = false;
							// The referenced table is joined for display only when a facet or a
							// sort key starts with this name. Otherwise it is left out of the
							// query.
							String joinTableName = att.getSearchResultsTableName(FlexTypeScopeDefinitionFactory.getDefinition(type.getTypeScopeDefinition()), 
									 scope, 
									 level,
									 false,
									 type);
	
							// Join the referenced table when one of the facets or sort keys uses it.
							Collection facets = statement.getFacets();
							for(Iterator faceIter = facets.iterator(); faceIter.hasNext(); ) {
								String key2 = (String)faceIter.next();
								if(key2.startsWith(joinTableName)) {
									addJoin = true;
									break;
								}
							}
	
							if(!addJoin){
	
								String sortByString = (String) criteria.get("sortBy1");
								if (sortByString != null && !sortByString.isEmpty()){
								    Vector<String> sortByKeys = new Vector<String>();
								    
								    // sortBy1 may hold comma-separated keys or an MOA-delimited
								    // list. Both forms are checked for keys on the join table.
								    if(sortByString.indexOf(",") > -1){
	    								StringTokenizer st = new StringTokenizer(sortByString, ",");
	    								while(st.hasMoreTokens()){
	    								    sortByKeys.add(st.nextToken().trim());
	    								}
								    }else{
								        sortByKeys = (Vector<String>) MOAHelper.getMOACollection(sortByString);
								    }
								    
									for (Iterator faceIter = sortByKeys.iterator(); faceIter.hasNext(); ) {
					                    String sortBy = (String)faceIter.next();
					                    if (sortBy.startsWith(joinTableName)) 
					                    {
					                        addJoin = true;
					                        break;
					                    }
									}
								}
							}
	
							if(addJoin) {
								Vector currentTables = statement.getTables();
								// Skips the join if this alias is already in the FROM list. The
								// "(+)" makes it an Oracle outer join, so rows with no reference
								// are still returned.
								if(!currentTables.contains(joinTableName)){
									ForiegnKeyDefinition fkDef = att.getRefDefinition();
									statement.appendFromTable(table, joinTableName);
									statement.appendJoin(tableName, att.getColumnName(level), joinTableName, fkDef.getRefColumn() + "(+)");
								}
							}
	
							if(remCriteria.size() > 0) {
								//Join and Recurse!
								Vector currentTables = statement.getTables();
								// The alias may already be present from the display join above, so
								// it is only added once.
								if(!currentTables.contains(reftable)){
									statement.appendFromTable(table, reftable);
									statement.appendJoin(reftable, joinColumn, tableName, att.getColumnName(level));
								}
								// The lookups below read scope and level from the fields, so they
								// are switched to the referenced type's values for the recursive
								// call. They are restored once it returns.
								String tempScope = scope;
								String tempLevel = level;
								scope = refscope;
								level = reflevel;
								statement = generateSearchCriteria(refType, statement, criteria, acls, reftable, false);
								scope = tempScope;
								level = tempLevel;
							}
						}
					} catch (Exception e){
						e.printStackTrace();
						throw new WTException(e);
					}
				}
			} else if(att.getAttVariableType().equals("userList")) {
				if(FormatHelper.hasContent(value)) {
					Iterator moaValues = MOAHelper.getMOACollection(value).iterator();
					statement.appendAndIfNeeded();
					statement.appendOpenParen();

					while (moaValues.hasNext()) {
						statement.appendOrIfNeeded();
						statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), (String) moaValues.next(), false, QueryStatement.EmptyColumnTestTypes.NUMERIC);
					}

					statement.appendClosedParen();
				}
			} else if("multiobject".equals(att.getAttVariableType()) || "iteratedmultiobject".equals(att.getAttVariableType()) || "discussion".equals(att.getAttVariableType())) {
				if(expand) {
					try {
						FlexTypeScopeDefinition moaAttDef = type.getFlexTypeScopeDefinition();
						String srcTableName = moaAttDef.getTableName(att.getAttScope(), att.getAttObjectLevel(), att.getFlexTypeViaCache());
						String srcTableName2 = srcTableName;
						Class srcClass = moaAttDef.getClass(att.getAttScope(), att.getAttObjectLevel(), att.getFlexTypeViaCache());
						String srcJoinColumn = "";
						String srcJoinColumn2 = "";
						boolean master = false;
						try {
							// Revision-controlled owners and season product links own their MOA
							// rows by master and version, so two join columns are needed. Other
							// owners join on their object id. If the class lookup fails, the error
							// is only printed and srcJoinColumn stays empty.
							if(Class.forName("wt.enterprise.RevisionControlled").isAssignableFrom(srcClass) || Class.forName("com.calrinor.wc.season.LCSSeasonProductLink").isAssignableFrom(srcClass)) {
								srcJoinColumn = "idA3masterReference";
								srcJoinColumn2 = "versionIdA2versionInfo";
								master = true;
							} else {
								srcJoinColumn = "idA2A2";
							}
						} catch (Exception e){
							e.printStackTrace();
						}

						//Season product links are joined through the LCSProduct alias
						if("LCSSeasonProductLink".equals(srcTableName)) {
							srcTableName = "LCSProduct";
							srcJoinColumn2 = "seasonProductRevision";
						}

						String refscope = att.getAttScope();
						String reflevel = att.getAttObjectLevel();

						FlexType refType = att.getRefType();
						FlexTypeScopeDefinition def = refType.getFlexTypeScopeDefinition();

				        String table = "LCSMOAObject";
				        String reftable = att.getSearchResultsTableName(def, refscope, reflevel);
				        String joinColumn = "idA3A5";
				        String joinColumn2 = "ownerVersion";
				        Iterator keys = criteria.keySet().iterator();
						String key = "";
						Map remCriteria = new HashMap();
						while(keys.hasNext()) {
							key = (String) keys.next();
							if(key.startsWith(reftable) && FormatHelper.hasContent((String)criteria.get(key)) ) {
								remCriteria.put(key, criteria.get(key));
							}
						}


						if(remCriteria.size() > 0) {
							//Join and Recurse!
							Vector currentTables = statement.getTables();
							if(!currentTables.contains(reftable)){
								statement.appendFromTable(table, reftable);
								if(master) {
									statement.appendJoin(reftable, joinColumn, srcTableName, srcJoinColumn);
									statement.appendJoin(reftable, joinColumn2, srcTableName2, srcJoinColumn2);
								} else {
									statement.appendJoin(reftable, joinColumn, srcTableName, srcJoinColumn);
								}
							}
							// Restricts the MOA rows to those stored for this attribute's role.
							// Without it, rows belonging to other attributes of the same owner
							// would match.
							String srcAttId = att.getAttributeMappingRole();

							statement.appendAndIfNeeded();
							statement.appendCriteria(new Criteria(new QueryColumn(reftable, LCSMOAObject.class, "role"), "?", "="), srcAttId);
							
							if("iteratedmultiobject".equals(att.getAttVariableType())) {
								statement.appendAndIfNeeded();
								// For iterated MOA attributes, only rows whose effectOutDate is
								// null take part.
								statement.appendCriteria(new Criteria(new QueryColumn(reftable, LCSMOAObject.class, "effectOutDate"), "?", "IS NULL"));
							}
							
							// One owner can match several MOA rows, so DISTINCT keeps each owner
							// row from repeating in the results.
							statement.setDistinct(true);
							String tempScope = scope;
							String tempLevel = level;
							// Unset scope and level, they've been saved off
							scope = null;
							level = null;
							statement = generateSearchCriteria(refType, statement, remCriteria, acls, reftable, false);
							scope = tempScope;
							level = tempLevel;
						}

					} catch (Exception e){
						e.printStackTrace();
						throw new WTException(e);
					}
				}
			} else {
				// Unlisted types match the value only as the first or a middle delimited entry.
				// Unlike the moaList case, there is no last-entry or sole-entry pattern.
				if(FormatHelper.hasContent(value)) {
					Iterator moaValues = MOAHelper.getMOACollection(value).iterator();
					statement.appendAndIfNeeded();
					statement.appendOpenParen();
					while (moaValues.hasNext()) {
						statement.appendOrIfNeeded();
						String aValue = (String)moaValues.next();
						statement.appendOpenParen();
						statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), "" + aValue + "|~_~|%", true);
						statement.appendOrIfNeeded();
						statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), "%|~_~|" + aValue + "|~_~|%", true);
						statement.appendClosedParen();
					}
					statement.appendClosedParen();
				}
			}
		}

		// The generic createDate and modifyDate keys apply to the table in use, both as a single
		// value and as a range.
		if(FormatHelper.hasContent((String) criteria.get("createDate"))) {
			appendDateRangeCriteria(statement, "createDate", tableName, "createStampA2", (String) criteria.get("createDate"));
		}
		appendDateRangeCriteria(statement, "createDate", tableName, "createStampA2", criteria);

		if(FormatHelper.hasContent((String) criteria.get("modifyDate"))) {
			appendDateRangeCriteria(statement, "modifyDate", tableName, "modifyStampA2", (String) criteria.get("modifyDate"));
		}
		appendDateRangeCriteria(statement, "modifyDate", tableName, "modifyStampA2", criteria);

		// The owning class's base-table columns are introspected to find the standard user, state
		// and timestamp columns. Flex attribute columns, which start with "typeInfo" plus the
		// class's simple name, are skipped.
		Class tClass = type.getFlexTypeScopeDefinition().getClass(scope, level, type);
		ClassInfo classinfo = WTIntrospector.getClassInfo(tClass);
		ColumnDescriptor [] cols = classinfo.getDatabaseInfo().getBaseTableInfo().getColumnDescriptors();

		String flexAttPrefix = "typeInfo" + tClass.getSimpleName();

		for(int i = 0; i < cols.length; i++){
			ColumnDescriptor cd = cols[i];
			if(!cd.getName().startsWith(flexAttPrefix)){
				// Creator and modifier columns appear under both iterated and non-iterated names,
				// and all four map to user criteria.
				if("iterationInfo.creator.key.id".equals(cd.getName()) || "creator.key.id".equals(cd.getName())
					|| "iterationInfo.modifier.key.id".equals(cd.getName()) || "modifier.key.id".equals(cd.getName())) {
					String column = cd.getColumnName();
					appendUserCriteria(statement, tableName, criteria, column);
				}
				else if ("state.state".equals(cd.getName())){
					String column = cd.getColumnName();
					appendLifeCycleStateCriteria(statement, tableName, criteria, column);
					// The state value may be keyed by the bare column, by uppercase TABLE_COLUMN,
					// or by table_column as written. The uppercase key wins when it has content.
					if(FormatHelper.hasContent((String) criteria.get(tableName.toUpperCase()+"_"+column.toUpperCase()))) {
						appendLifeCycleStateCriteria(statement, tableName, criteria, tableName.toUpperCase()+"_"+column.toUpperCase());
					} else {
						appendLifeCycleStateCriteria(statement, tableName, criteria, tableName +"_"+column);
					}
				} else if("thePersistInfo.createStamp".equals(cd.getName())) {
					String column = cd.getColumnName();
					if(FormatHelper.hasContent((String) criteria.get(tableName.toUpperCase()+"_"+column.toUpperCase()))) {
						appendDateRangeCriteria(statement, "createDate", tableName, column, (String) criteria.get(tableName.toUpperCase()+"_"+column.toUpperCase()), false);
					} else if(FormatHelper.hasContent((String) criteria.get(tableName+"_"+column))) {
						appendDateRangeCriteria(statement, "createDate", tableName, column, (String) criteria.get(tableName+"_"+column), false);
					}
					// Range inputs arrive as keys ending in FromDateString or ToDateString. If
					// either exists under the uppercase prefix, that prefix is used; otherwise the
					// mixed-case one is.
					if(criteria.containsKey(tableName.toUpperCase()+"_"+column.toUpperCase()+"FromDateString") || criteria.containsKey(tableName.toUpperCase()+"_"+column.toUpperCase()+"ToDateString")) {
						appendDateRangeCriteria(statement, tableName.toUpperCase()+"_"+column.toUpperCase(), tableName, column, criteria, false);
					} else {
						appendDateRangeCriteria(statement, tableName +"_"+column, tableName, column, criteria, false);
					}

				} else if ("thePersistInfo.modifyStamp".equals(cd.getName())) {
					String column = cd.getColumnName();
					if(FormatHelper.hasContent((String) criteria.get(tableName.toUpperCase()+"_"+column.toUpperCase()))) {
						appendDateRangeCriteria(statement, "modifyDate", tableName, column, (String) criteria.get(tableName.toUpperCase()+"_"+column.toUpperCase()), false);
					} else if(FormatHelper.hasContent((String) criteria.get(tableName+"_"+column))) {
						appendDateRangeCriteria(statement, "modifyDate", tableName, column, (String) criteria.get(tableName+"_"+column), false);
					}
					if(criteria.containsKey(tableName.toUpperCase()+"_"+column.toUpperCase()+"FromDateString") || criteria.containsKey(tableName.toUpperCase()+"_"+column.toUpperCase()+"ToDateString")) {
						appendDateRangeCriteria(statement, tableName.toUpperCase()+"_"+column.toUpperCase(), tableName, column, criteria, false);
					} else {
						appendDateRangeCriteria(statement, tableName +"_"+column, tableName, column, criteria, false);
					}
				}
			}
		}
		return statement;
	}
}
