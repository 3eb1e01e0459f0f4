package com.calrinor.wc.client.web;
import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.flextype.AttributeAccessRule;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTypeScopeDefinition;
import com.calrinor.wc.flextype.FlexTypeScopeDefinitionFactory;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.MOAHelper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import wt.introspection.WTIntrospector;
import wt.pds.DatabaseInfoUtilities;
import wt.util.WTException;

/**
 * Builds type and attribute-access criteria for PreparedQueryStatement searches. The scope and
 * level fields pick the table, class and column names used in every criterion.
 */
public class FlexTypeGenerator {

    protected String scope;
    protected String level;
    protected boolean update;
    /**
     * Read once per instance. UPDATE_ACCESS rules are merged into the VIEW_ACCESS rules only when
     * this and update are both true.
     */
    public boolean filterOnUpdate = LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.useUpdateFilters");

    /**
     * Returns each attribute key mapped to the set of values the current user must not see. A
     * GRANT rule filters users outside all of its groups, and a DENY rule filters users inside any
     * of them.
     */
    public Map getAttributeRules(FlexType type) throws WTException {

		Collection rules = FlexTypeCache.getAttributeACLs(type, "VIEW_ACCESS");
        if (filterOnUpdate && update) {
            rules.addAll(FlexTypeCache.getAttributeACLs(type, "UPDATE_ACCESS"));
        }

		if (rules == null || rules.size() < 1) {
			return new HashMap();
		}

		ClientContext context = ClientContext.getContext();

		// Get the list of FlexTypeAttributes whose value might need to be filtered.  This 
		// gets built by looking up in each rule.
		Collection appliedAtts = new ArrayList();
		
		// This Map gets filled with attributes mapped to values they may hold
		Map appliedVals = new HashMap();

		Iterator i = rules.iterator();
		AttributeAccessRule rule = null;
		FlexTypeAttribute att = null;
		Iterator groups = null;
		boolean inGroup = false;
		String groupName = "";
		Collection valueSet = null;
		
		while (i.hasNext()) {
			rule = (AttributeAccessRule) i.next();
			att = type.getAttribute(rule.getAttributeKey());
			// Rules for attributes that do not apply at this scope and level are ignored.
			if (att.isApplicableForScopeLevel(scope, level)) {
				groups = MOAHelper.getMOACollection(rule.getApplicableGroups()).iterator();
				inGroup = false;
				while (groups.hasNext()) {
					groupName = (String) groups.next();
					// Group names are upper-cased before the membership check, so the rule's group
					// names match regardless of their case.
					if (context.inGroup(groupName.toUpperCase())) {
						inGroup = true;
					}
				}

				// For example, take a GRANT rule for groups "A|~*~|B": a user in neither group has
				// the rule's values filtered, and a user in A does not. Rule types other than
				// GRANT and DENY never filter.
				if (("GRANT".equals(rule.getRuleType()) && !inGroup)
						|| ("DENY".equals(rule.getRuleType()) && inGroup)) {
					//then the current user's value needs to be filtered
					if (!appliedVals.keySet().contains(att.getAttKey())) {
						appliedAtts.add(att);
					}

					// Values from several rules on the same attribute are merged into one HashSet,
					// so a value named twice is kept once.
					valueSet = (Collection) appliedVals.get(att.getAttKey());
					if (valueSet == null) {
						valueSet = new HashSet();
					}
					valueSet.addAll(MOAHelper.getMOACollection(rule.getAttributeValues()));

					appliedVals.put(att.getAttKey(), valueSet);
				}
			}
		}

	return appliedVals;
    }

	/**
	 * Maps each filtered attribute to its filtered values joined into one delimited String
	 */
	public Map getAttAttributeRulesMap(FlexType type) throws WTException {
		Map appliedVals = getAttributeRules(type);
		Map attMap = new HashMap();

		Iterator i = appliedVals.keySet().iterator();
		String key = "";
		Collection vals = null;
		Iterator x = null;
		String strVal = "";
		while (i.hasNext()) {
			key = (String) i.next();
			// This is reset for each key so that values of one attribute never carry into the
			// next.
			strVal = "";
			vals = (Collection) appliedVals.get(key);
			x = vals.iterator();
			// Values are joined with "|~*~|", so {"A","B"} gives "A|~*~|B". The order follows the
			// HashSet and is not fixed. An empty set gives "".
			while (x.hasNext()) {
				strVal += (String) x.next();
				if (x.hasNext()) {
					strVal += "|~*~|";
				}
			}
			// The result is keyed by the FlexTypeAttribute object, not by its key string.
			attMap.put(type.getAttribute(key), strVal);
		}
		return attMap;
	}
	
    /**
     * This method appends filter criteria to MOA fields if special permissions need to be considered. Supported
     * permissions will come from the inheritance hierarchy of the specified type.
     */
    public PreparedQueryStatement appendAttributeRules(FlexType type, PreparedQueryStatement statement, String tableName)
            throws WTException {

        Map<String, Collection<String>> appliedVals = getApplicableAttributeAccessRules(type);

        if (appliedVals == null || appliedVals.isEmpty()) {
            return statement;
        }

        FlexTypeScopeDefinition scopeDef = FlexTypeScopeDefinitionFactory.getDefinition(type.getTypeScopeDefinition());
        // A blank tableName falls back to the scope definition's table for this type.
        if (!FormatHelper.hasContent(tableName)) {
            tableName = scopeDef.getTableName(scope, level, type);
        }


        Collection valueSet2 = null;
        Iterator moaValues = null;
        FlexTypeAttribute att = null;

        for (String attKey : appliedVals.keySet()) {
            att = type.getAttribute(attKey);
            // Disabled attributes never restrict results, even when rules name them.
            if (!att.isAttEnabled()) {
                continue;
            }
            valueSet2 = (Collection) appliedVals.get(att.getAttKey());

            if (valueSet2 == null || valueSet2.size() <= 0) {
                continue;
            }

            moaValues = valueSet2.iterator();

            // Each attribute adds "column IS NULL OR (no filtered value present)". NOT LIKE and <>
            // are never true on a null column, so the IS NULL branch is what keeps rows that hold
            // no value. Attribute types other than moaList, composite, choice and driven add
            // nothing.
            if (att.getAttVariableType().equals("moaList")) {

                statement.appendAndIfNeeded();
                statement.appendOpenParen();
                // Adding nulls - for non-select list usage scenarios
                statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "", "IS NULL"), null);
                statement.appendOr();
                statement.appendOpenParen();

                // The four NOT LIKE tests are ANDed for each value, so the value is excluded as
                // the first, middle, last or only element. The underscore is the LIKE
                // single-character wildcard, so "|~_~|" matches the stored "|~*~|" delimiter. For
                // value "A", the rows "A|~*~|B", "B|~*~|A|~*~|C", "B|~*~|A" and "A" are all
                // excluded.
                while (moaValues.hasNext()) {
                    String aValue = (String) moaValues.next();

                    statement.appendAndIfNeeded();
                    statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "?", "NOT LIKE"),
                            aValue + "|~_~|" + "%");
                    statement.appendAndIfNeeded();
                    statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "?", "NOT LIKE"),
                            "%" + "|~_~|" + aValue + "|~_~|" + "%");
                    statement.appendAndIfNeeded();
                    statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "?", "NOT LIKE"),
                            "%" + "|~_~|" + aValue);
                    statement.appendAndIfNeeded();
                    statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "?", "NOT LIKE"),
                            aValue);
                }
                statement.appendClosedParen();
                statement.appendClosedParen();

            } else if (att.getAttVariableType().equals("composite")) {

                statement.appendAndIfNeeded();
                statement.appendOpenParen();
                // Adding nulls - for non-select list usage scenarios
                statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "", "IS NULL"), null);
                statement.appendOr();
                statement.appendOpenParen();

                // These are the same positions as the moaList case, but each pattern needs a space
                // directly before the value. For example, "x A|~*~|y" is excluded for "A".
                while (moaValues.hasNext()) {
                    String aValue = (String) moaValues.next();

                    statement.appendAndIfNeeded();
                    statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "?", "NOT LIKE"),
                            "% " + aValue + "|~_~|" + "%");

                    statement.appendAndIfNeeded();
                    statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "?", "NOT LIKE"),
                            "%" + "|~_~|" + "% " + aValue + "|~_~|" + "%");

                    statement.appendAndIfNeeded();
                    statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "?", "NOT LIKE"),
                            "%" + "|~_~|" + "% " + aValue);

                    statement.appendAndIfNeeded();
                    statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "?", "NOT LIKE"),
                            "% " + aValue);
                }
                statement.appendClosedParen();
                statement.appendClosedParen();

            } else if (att.getAttVariableType().equals("choice")
                    || att.getAttVariableType().equals("driven")) {

                statement.appendAndIfNeeded();
                statement.appendOpenParen();
                // Adding nulls - for non-select list usage scenarios
                statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "", "IS NULL"), null);
                statement.appendOr();
                statement.appendOpenParen();

                // A row passes only if its single value differs from every filtered value.
                while (moaValues.hasNext()) {
                    statement.appendAndIfNeeded();

                    statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "?", "<>"),
                            moaValues.next() + "");
                }

                statement.appendClosedParen();
                statement.appendClosedParen();

            }
        }
        return statement;
    }

    /**
     * Collects, per attribute key, the values the current user's view has to be filtered on.
     */
    public Map<String, Collection<String>> getApplicableAttributeAccessRules(FlexType type) throws WTException {

        Collection rules = FlexTypeCache.getAttributeACLs(type, "VIEW_ACCESS");
        if (filterOnUpdate && update) {
            rules.addAll(FlexTypeCache.getAttributeACLs(type, "UPDATE_ACCESS"));
        }
        // This Map gets filled with attributes mapped to values they may hold
        Map<String, Collection<String>> appliedVals = new HashMap<String, Collection<String>>();

        if (rules == null || rules.size() < 1) {
            return appliedVals;
        }

        ClientContext context = ClientContext.getContext();

        // Get the list of FlexTypeAttributes whose value might need to be filtered.  This
        // gets built by looking up in each rule.
        Collection<FlexTypeAttribute> appliedAtts = new ArrayList<FlexTypeAttribute>();

        Iterator i = rules.iterator();
        AttributeAccessRule rule = null;
        FlexTypeAttribute att = null;
        Iterator groups = null;
        boolean inGroup = false;
        String groupName = "";
        Collection valueSet = null;

        while (i.hasNext()) {
            rule = (AttributeAccessRule) i.next();
            att = type.getAttribute(rule.getAttributeKey());
            if (att.isApplicableForScopeLevel(scope, level)) {

                groups = MOAHelper.getMOACollection(rule.getApplicableGroups()).iterator();
                inGroup = false;
                while (groups.hasNext()) {
                    groupName = (String) groups.next();
                    if (context.inGroup(groupName.toUpperCase())) {
                        inGroup = true;
                    }
                }

                if (("GRANT".equals(rule.getRuleType()) && !inGroup)
                        || ("DENY".equals(rule.getRuleType()) && inGroup)) {
                    //then the current user's value needs to be filtered
                    if (!appliedVals.keySet().contains(att.getAttKey())) {
                        appliedAtts.add(att);
                    }

                    valueSet = appliedVals.get(att.getAttKey());
                    if (valueSet == null) {
                        valueSet = new HashSet();
                    }
                    valueSet.addAll(MOAHelper.getMOACollection(rule.getAttributeValues()));

                    appliedVals.put(att.getAttKey(), valueSet);
                }
            }
        }

        return appliedVals;
    }
	
	/**
	 * Adds type criteria to a PreparedQueryStatement
	 * 
	 * @param statement Statement to add the FlexType criteria to.
	 * @param type Root type that is to be searched for.
	 * @param tableName The table name to use in the criteria (leave null to use defaults for the top FlexType.
	 * @return A PreparedQueryStatement where type criteria has been appended
	 * @throws WTException
	 */
    public PreparedQueryStatement addFlexTypeCriteria(PreparedQueryStatement statement, FlexType type,
		String tableName) throws WTException{
        return addFlexTypeCriteria(statement, type, tableName, null, false);
    }

    public PreparedQueryStatement addFlexTypeCriteriaIncludeNull(PreparedQueryStatement statement, FlexType type,
		String tableName) throws WTException{
        return addFlexTypeCriteria(statement, type, tableName, null, true);
    }

    /**
     * Adds criteria to a statement to look for a certain type or one of its
     * children. If the childFlexType is a valid child of the type passed in,
     * only search for that child type.
     * 
     * @param statement
     * @param type
     * @param tableName
     * @return
     * @throws WTException
     */
    public PreparedQueryStatement addFlexTypeCriteria(PreparedQueryStatement statement, FlexType type,
		String tableName, FlexType childFlexType) throws WTException{
        return addFlexTypeCriteria(statement, type, tableName, childFlexType, false);
    }

    /**
     * Adds criteria to a statement to look for a certain type or one of its
     * children. If the childFlexType is a valid child of the type passed in,
     * only search for that child type.
     * 
     * @param statement
     * @param type
     * @param tableName
     * @param childFlexType
     * @param includeNullFlexType
     * @return
     * @throws WTException
     */
    public PreparedQueryStatement addFlexTypeCriteria(PreparedQueryStatement statement, FlexType type,
		String tableName, FlexType childFlexType, boolean includeNullFlexType) throws WTException{
        return addFlexTypeCriteria(statement, type, tableName, childFlexType, includeNullFlexType, false);
    }

    /**
     * Adds criteria to a statement to look for a certain type or one of its
     * children. If the childFlexType is a valid child of the type passed in,
     * only search for that child type.
     * 
     * @param statement
     * @param type
     * @param tableName
     * @param childFlexType
     * @param includeNullFlexType
     * @param onlyCreatableChildren
     * @return
     * @throws WTException
     */
    public PreparedQueryStatement addFlexTypeCriteria(PreparedQueryStatement statement, FlexType type,
        String tableName, FlexType childFlexType, boolean includeNullFlexType, boolean onlyCreatableChildren) throws WTException{

        FlexTypeScopeDefinition scopeDef = FlexTypeScopeDefinitionFactory.getDefinition(type.getTypeScopeDefinition());
        if (!FormatHelper.hasContent(tableName)) {
            tableName = scopeDef.getTableName(scope, level, type);
        }

        // typeClass decides both the id number written for each type and the branch-id column
        // name.
        Class typeClass = scopeDef.getClass(scope, level, type);

        // These are the set of types that the user will actually be able to see.
        Collection viewableChildren = type.getAllViewableChildren();
        // Creatable children replace the viewable set rather than extending it.
        if (onlyCreatableChildren) {
            viewableChildren = type.getAllCreatableChildren();
        }

        Iterator viewableChildrenIt = viewableChildren.iterator();

        // Build query with just the type ids and not the names.
        FlexType child = null;
        String colName = DatabaseInfoUtilities.getValidColumnName(WTIntrospector.getClassInfo(typeClass),
				LCSQuery.TYPED_BRANCH_ID);

        statement.appendAndIfNeeded();
        statement.appendOpenParen();
        // With includeNullFlexType, rows whose branch id is null also match.
        if (includeNullFlexType) {
            statement.appendCriteria(new Criteria(tableName, colName, "?", "IS NULL"));
            statement.appendOrIfNeeded();
        }
        // Without view access to the root, the root id is not added and the statement is flagged
        // to return nothing.
        if (ACLHelper.hasViewAccess(type)) {
            statement.appendCriteria(new Criteria(tableName, colName, "?", "="), new Long(type.getIdNumber(typeClass)));
        } else {
            // The user does not have view access to the root type they are searching for, so return no results.
            statement.setReturnNoResults(true);
        }

		// When no child is given, the root and every viewable descendant are ORed together.
		if(childFlexType == null){
    		while (viewableChildrenIt.hasNext()) {
    			child = (FlexType) viewableChildrenIt.next();
                statement.appendOr();

    			statement.appendCriteria(
    					new Criteria(tableName, colName, "?", "="), new Long(child.getIdNumber(typeClass)));

    		}
		}else{
            // Walk up from the child type while it stays a viewable descendant of the root type
            while(childFlexType.isAncestorType(type) && viewableChildren.contains(childFlexType)){
                statement.appendOr();
                statement.appendCriteria(new Criteria(tableName, colName, "?", "="),
                        new Long(childFlexType.getIdNumber(typeClass)));
                // The loop ends as soon as the current type is no longer a viewable descendant of
                // type. Only the chain from childFlexType up toward the root is therefore matched,
                // never its siblings.
                childFlexType = childFlexType.getTypeParent();                
            }
		}
		// Closing the group here keeps the attribute-rule filters, which are appended next, ANDed
		// outside the type OR group.
		statement.appendClosedParen();

        // Add any attribute access rules
        statement = appendAttributeRules(type, statement, tableName);

        return statement;
    }

    /**
     * Adds criteria to a statement to look for all children from a certain type
     * 
     * @param statement
     * @param type
     * @param tableName
     * @return
     * @throws WTException
     */
    public PreparedQueryStatement addFlexTypeCriteria2(PreparedQueryStatement statement, FlexType type, String tableName)
            throws WTException {

        return addFlexTypeCriteria2(statement, type, tableName, null);
    }

    /**
     * Adds criteria to a statement to look for all children from a certain type
     * 
     * @param statement
     * @param type
     * @param tableName
     * @param childFlexType
     * @return
     * @throws WTException
     */
    public PreparedQueryStatement addFlexTypeCriteria2(PreparedQueryStatement statement, FlexType type, String tableName,
            FlexType childFlexType) throws WTException {

        FlexTypeScopeDefinition scopeDef = FlexTypeScopeDefinitionFactory.getDefinition(type.getTypeScopeDefinition());
        if (!FormatHelper.hasContent(tableName)) {
            tableName = scopeDef.getTableName(scope, level, type);
        }

        Class typeClass = scopeDef.getClass(scope, level, type);

        // These are the set of types that the user will actually be able to see.
        Collection viewableChildren = type.getAllViewableChildren();

        Iterator viewableChildrenIt = viewableChildren.iterator();

        // Build query with just the type ids and not the names.
        FlexType child = null;
        String colName = DatabaseInfoUtilities.getValidColumnName(WTIntrospector.getClassInfo(typeClass),
                LCSQuery.TYPED_BRANCH_ID);

        statement.appendAndIfNeeded();
        statement.appendOpenParen();

        // The root id is added here without the view-access check that addFlexTypeCriteria makes.
        statement.appendCriteria(new Criteria(tableName, colName, "?", "="), new Long(type.getIdNumber(typeClass)));

        if (childFlexType == null) {
            while (viewableChildrenIt.hasNext()) {
                child = (FlexType) viewableChildrenIt.next();
                // exclude images page
                if(child.getFullName().indexOf("Images Page") > -1)
                	continue;
                statement.appendOr();
                statement.appendCriteria(
                        new Criteria(tableName, colName, "?", "="), new Long(child.getIdNumber(typeClass)));

            }
        } else {
            while (childFlexType.isAncestorType(type) && viewableChildren.contains(childFlexType)) {
                statement.appendOr();
                statement.appendCriteria(new Criteria(tableName, colName, "?", "="),
                        new Long(childFlexType.getIdNumber(typeClass)));
                childFlexType = childFlexType.getTypeParent();
            }
        }
        statement.appendClosedParen();

        // Add any attribute access rules
        statement = appendAttributeRules(type, statement, tableName);

        return statement;
    }

    /**
     * Adds criteria to a statement to look for a certain type or one of its
     * children
     * 
     * @param statement Statement to add the FlexType criteria to.
     * @param typeString Path to root type that is to be searched for or a list
     *        of roots
     * @param tableName The table name to use in the criteria (leave null to use
     *        defaults for the top FlexType.
     * @return A PreparedQueryStatement where type criteria has been appended
     * @throws WTException
     */
    public PreparedQueryStatement addFlexTypeCriteria(PreparedQueryStatement statement, String typeString,
            String tableName) throws WTException {

        Collection<String> types = null;
        // "|~*~|" is checked first, so a string holding both delimiters is split on it and commas
        // stay inside the paths. Comma-separated entries are not trimmed: "a, b" yields "a" and "
        // b".
        if (typeString.indexOf("|~*~|") > -1) {
            types = MOAHelper.getMOACollection(typeString);
        } else if (typeString.indexOf(",") > -1) {
            types = new ArrayList<String>();
            StringTokenizer parser = new StringTokenizer(typeString, ",");
            String typePath = "";
            while (parser.hasMoreTokens()) {
                typePath = parser.nextToken();
                types.add(typePath);
            }
        } else {
            types = new ArrayList();
            types.add(typeString);
        }

        if (types == null || types.size() <= 0) {
            return statement;
        }

        statement.appendAndIfNeeded();
        statement.appendOpenParen();

        for (String tPath : types) {
            FlexType type = FlexTypeCache.getFlexTypeFromPath(tPath);
            FlexTypeScopeDefinition scopeDef = FlexTypeScopeDefinitionFactory
                    .getDefinition(type.getTypeScopeDefinition());
            // Only the first path resolves a blank tableName. Later paths reuse that table because
            // tableName now has content.
            if (!FormatHelper.hasContent(tableName)) {
                tableName = scopeDef.getTableName(scope, level, type);
            }

            Class typeClass = scopeDef.getClass(scope, level, type);

            // These are the set of types that the user will actually be able to see.
            Collection viewableChildren = type.getAllViewableChildren();

            // Build query with just the type ids and not the names.
        	String colName = DatabaseInfoUtilities.getValidColumnName(WTIntrospector.getClassInfo(typeClass),
                LCSQuery.TYPED_BRANCH_ID);

            // Each root and its viewable descendants are ORed with the others. For example, "a,b"
            // gives (a OR a's children OR b OR b's children) inside one AND group.
            statement.appendOrIfNeeded();
            statement.appendCriteria(
                    new Criteria(tableName, colName, "?", "="), new Long(type.getIdNumber(typeClass)));
            
            for (FlexType child : (Collection<FlexType>) viewableChildren) {
                statement.appendOr();
                statement.appendCriteria(
                        new Criteria(tableName, colName, "?", "="), new Long(child.getIdNumber(typeClass)));

            }
        }

        statement.appendClosedParen();

        return statement;
    }

    /**
     * Appends the search criteria for one attribute, depending on its variable type.
     */
    public void appendAttCriteria(FlexTypeAttribute att, String value, String fromValue, String toValue, String tableName,
            PreparedQueryStatement statement) throws WTException {

		// Only value drives the list, choice, boolean and text searches. fromValue and toValue are
		// used only for date and numeric ranges. A blank value adds no criteria for the list and
		// choice types.
		if(att.getAttVariableType().equals("moaList")){
            if (FormatHelper.hasContent(value)) {
                Iterator moaValues = MOAHelper.getMOACollection(value).iterator();
                
                statement.appendAndIfNeeded();
                statement.appendOpenParen();
                // Each selected value adds its own OR group matching it as the first, middle or
                // last element. A row therefore matches if it holds any of the selected values.
                while(moaValues.hasNext()){
                  String aValue = (String)moaValues.next();


                  statement.appendOrIfNeeded();
				  statement.appendOpenParen();
                  statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), aValue + "|~_~|" + "%");
				  statement.appendOrIfNeeded();
				  statement.addPossibleSearchCriteria(tableName, att.getColumnName(level),
                          "%" + "|~_~|" + aValue + "|~_~|" + "%");
				  statement.appendOrIfNeeded();
				  statement.addPossibleSearchCriteria(tableName, att.getColumnName(level),
                          "%" + "|~_~|" + aValue);
                  statement.appendClosedParen();
                }

                statement.appendClosedParen();
                
            }
        } else if(att.getAttVariableType().equals("composite")){

            if (FormatHelper.hasContent(value)) {
                Iterator moaValues = MOAHelper.getMOACollection(value).iterator();
                
                statement.appendAndIfNeeded();
                statement.appendOpenParen();
                // This follows the moaList case, but a space is required before the value inside
                // its element. The fourth pattern matches the value at the very end of the whole
                // string.
                while(moaValues.hasNext()){
                  String aValue = (String)moaValues.next();


                  statement.appendOrIfNeeded();
                  statement.appendOpenParen();

                  statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), "% "+aValue+"|~_~|"+"%");

                  statement.appendOrIfNeeded();

                  statement.addPossibleSearchCriteria(tableName, att.getColumnName(level),
                          "%" + "|~_~|" + "% " + aValue + "|~_~|" + "%");
                  statement.appendOrIfNeeded();
                  statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), "%" + "|~_~|" + "% " + aValue);
                  statement.appendOrIfNeeded();
                  statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), "% " + aValue);

                  statement.appendClosedParen();
                }

                statement.appendClosedParen();
                
            }
        } else if(att.getAttVariableType().equals("choice")){
            if (FormatHelper.hasContent(value)) {
                Iterator moaValues = MOAHelper.getMOACollection(value).iterator();
                
                statement.appendAndIfNeeded();
                statement.appendOpenParen();
                // A row matches if it holds any one of the selected values.
                while (moaValues.hasNext()) {
                    statement.appendOrIfNeeded();
                    statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), moaValues.next() + "");
                }

                statement.appendClosedParen();
                
            }
		
		}else if(att.getAttVariableType().equals("driven")){
			if (FormatHelper.hasContent(value)) {
                Iterator moaValues = MOAHelper.getMOACollection(value).iterator();
                
                statement.appendAndIfNeeded();
                statement.appendOpenParen();
                while (moaValues.hasNext()) {
                    statement.appendOrIfNeeded();
                    statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), moaValues.next() + "");
                }

                statement.appendClosedParen();
				
			}
			
		}else if(att.getAttVariableType().equals("date")){

			String field = att.getSearchCriteriaIndex(scope, level);
			appendDateRangeCriteria(statement, field, tableName, att.getColumnName(level), fromValue, toValue);

		} else if (att.getAttVariableType().equals("integer")
				|| att.getAttVariableType().equals("float")
				|| att.getAttVariableType().equals("currency")
				|| att.getAttVariableType().equals("sequence")) {

            String field = att.getSearchCriteriaIndex(scope, level);
			appendNumRangeCriteria(statement, field, tableName, att.getColumnName(level), fromValue, toValue);

        }else if(att.getAttVariableType().equals("boolean")){

                // "1" or "true" matches only 1. "0" or "false" also matches null, so an unset
                // value counts as false. Any other value adds no criterion.
                if ("1".equals(value) || "true".equals(value)) {
				statement.appendAndIfNeeded();
				statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "1", "="));
                } else if ("0".equals(value) || "false".equals(value)) {
					statement.appendAndIfNeeded();
					statement.appendOpenParen();
					statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "0", "="));
					statement.appendOr();
					statement.appendCriteria(new Criteria(tableName, att.getColumnName(level), "", "IS NULL"));
					statement.appendClosedParen();
				}
			
		}else if(att.getAttVariableType().equals("text")){
			statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), value, true);
								
		}else if(att.getAttVariableType().equals("textArea")){

			statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), value, true);

		} else if (att.getAttVariableType().equals("derivedString")) {

			statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), value, true);

		}else{
			// Types not listed above fall back to the plain search call without the extra flag.
			statement.addPossibleSearchCriteria(tableName, att.getColumnName(level), value);
		}

    }	

}
