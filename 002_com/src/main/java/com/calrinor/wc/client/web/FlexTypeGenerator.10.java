package com.calrinor.wc.client.web;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeScopeDefinition;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.RequestHelper;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import wt.enterprise.RevisionControlled;
import wt.fc.WTObject;
import wt.org.WTUser;
import wt.util.WTException;

/**
 * Builds search criteria for flex types. The scope, level and singleLevel fields choose which
 * attributes of a type take part.
 */
public class FlexTypeGenerator {
	protected String scope;
	protected String level;
	protected boolean singleLevel;

	/**
	 * Given a flex type and a request, returns a HTML block that contains input tags for each
	 * of the search criteria on the flex type and the corresponding value.
	 * @param type
	 * @param request
	 * @return
	 * @throws WTException
	 */
	public String generateSearchCriteriaPlaceholders(FlexType type, HttpServletRequest request, boolean includeWCAtts) throws WTException {
		StringBuffer buffer = new StringBuffer();
		// Only the searchable attributes for the current scope, level and singleLevel are
		// considered, and disabled ones are skipped below.
		Iterator searchableAtts = type.getSearchableAttributes(scope, level, singleLevel).iterator();
		FlexTypeAttribute att = null;
		while(searchableAtts.hasNext()) {
			att = (FlexTypeAttribute) searchableAtts.next();
			if(!att.isAttEnabled()) {
				continue;
			}
			// Date attributes take a range through two inputs named after the search index plus
			// "FromDateString" and "ToDateString". Numeric kinds use "From" and "To" suffixes, and
			// all other kinds use the bare index as a single name.
			if(att.getAttVariableType().equals("date")) {
				buffer.append(FormGenerator.createHiddenInput(att.getSearchCriteriaIndex(scope,level) + "FromDateString", FormatHelper.format(request.getParameter("" + att.getSearchCriteriaIndex(scope,level) + "FromDateString")))).append("\n");
				buffer.append(FormGenerator.createHiddenInput(att.getSearchCriteriaIndex(scope,level) + "ToDateString", FormatHelper.format(request.getParameter("" + att.getSearchCriteriaIndex(scope,level) + "ToDateString")))).append("\n");
			} else if(att.getAttVariableType().equals("integer") || att.getAttVariableType().equals("currency") || att.getAttVariableType().equals("sequence") || att.getAttVariableType().equals("float")) {
				buffer.append(FormGenerator.createHiddenInput(att.getSearchCriteriaIndex(scope,level) + "From", FormatHelper.format(request.getParameter(att.getSearchCriteriaIndex(scope,level) + "From")))).append("\n");
				buffer.append(FormGenerator.createHiddenInput(att.getSearchCriteriaIndex(scope,level) + "To", FormatHelper.format(request.getParameter(att.getSearchCriteriaIndex(scope,level) + "To")))).append("\n");
			} else {
				buffer.append(FormGenerator.createHiddenInput(att.getSearchCriteriaIndex(scope,level), FormatHelper.format(request.getParameter(att.getSearchCriteriaIndex(scope,level)))));
			}
		}
		if(includeWCAtts) {
			// These column names are used as given unless the type maps to a table, in which case
			// they are prefixed by it.
			String createColumn = "CREATESTAMPA2";
			String modifyColumn = "MODIFYSTAMPA2";
			String stateColumn = "STATESTATE";
			FlexTypeScopeDefinition def = type.getFlexTypeScopeDefinition();
			String tableUsed = def.getTableName(scope, level, type).toUpperCase();			
			if(FormatHelper.hasContent(tableUsed)) {
				// For example, a table name of "PRODUCT" gives "PRODUCT_CREATESTAMPA2".
				createColumn = tableUsed + "_" + createColumn;
				modifyColumn = tableUsed + "_" + modifyColumn;
				stateColumn = tableUsed + "_" + stateColumn;
			}
			//Create and modify dates
			buffer.append(FormGenerator.createHiddenInput(createColumn + "FromDateString", FormatHelper.format(request.getParameter(createColumn + "FromDateString")))).append("\n");
			buffer.append(FormGenerator.createHiddenInput(createColumn + "ToDateString", FormatHelper.format(request.getParameter(createColumn + "ToDateString")))).append("\n");
			buffer.append(FormGenerator.createHiddenInput(modifyColumn + "FromDateString", FormatHelper.format(request.getParameter(modifyColumn + "FromDateString")))).append("\n");
			buffer.append(FormGenerator.createHiddenInput(modifyColumn + "ToDateString", FormatHelper.format(request.getParameter(modifyColumn + "ToDateString")))).append("\n");
			//State
			buffer.append(FormGenerator.createHiddenInput(stateColumn, FormatHelper.format(request.getParameter(stateColumn)))).append("\n");
		}
		return buffer.toString();
	}

	/**
	 * Creates search criteria placeholders using the searchableAtts map as the guide to match
	 * attribute values.  Normal flow would be to pass in a cloned map so that the value does
	 * not negatively get set.
	 * @param searchableAtts
	 * @param typed
	 * @param criteria
	 * @param updateCriteriaMap
	 * @return A string of HTML form elements representing the search criteria
	 */
	public String generateMappedAttributeSearchCriteriaPlaceholders(Map searchableAtts, FlexTyped typed, Map criteria, boolean updateCriteriaMap) throws WTException {
		StringBuilder builder = new StringBuilder();
		FlexTypeAttribute att = null;
		FlexTypeAttribute otherAtt = null;
		Iterator searchableAttsIt = searchableAtts.keySet().iterator();
		while(searchableAttsIt.hasNext()) {
			// Each key is the attribute whose value is read from the typed object, and its map
			// value is the attribute whose search index names the hidden input. This lets one
			// object's values prefill search criteria for a different attribute.
			otherAtt = (FlexTypeAttribute) searchableAttsIt.next();
			att = (FlexTypeAttribute) searchableAtts.get(otherAtt);
			if(!att.isAttEnabled()) {
				continue;
			}
			if(att.getAttVariableType().equals("date")) {
				// From and To both get the same formatted date, so the generated criteria select
				// that single date rather than a range.
				builder.append(FormGenerator.createHiddenInput(att.getSearchCriteriaIndex() + "FromDateString", FormatHelper.format((Date)typed.getValue(otherAtt.getAttKey())))).append("\n");
				builder.append(FormGenerator.createHiddenInput(att.getSearchCriteriaIndex() + "ToDateString", FormatHelper.format((Date)typed.getValue(otherAtt.getAttKey())))).append("\n");
				// When updateCriteriaMap is true, the caller's criteria map is changed in place
				// with the same names and values as the hidden inputs.
				if(updateCriteriaMap) {
					criteria.put(att.getSearchCriteriaIndex() + "FromDateString", FormatHelper.format((Date)typed.getValue(otherAtt.getAttKey())));
					criteria.put(att.getSearchCriteriaIndex() + "ToDateString", FormatHelper.format((Date)typed.getValue(otherAtt.getAttKey())));
				}
			} else if(att.getAttVariableType().equals("integer") || att.getAttVariableType().equals("currency") || att.getAttVariableType().equals("sequence") || att.getAttVariableType().equals("float")) {
				// From and To both hold the same value, which gives an exact-match range on the
				// numeric attribute.
				builder.append(FormGenerator.createHiddenInput(att.getSearchCriteriaIndex() + "From", typed.getValue(otherAtt.getAttKey()).toString())).append("\n");
				builder.append(FormGenerator.createHiddenInput(att.getSearchCriteriaIndex() + "To", typed.getValue(otherAtt.getAttKey()).toString())).append("\n");
				if(updateCriteriaMap) {
					criteria.put(att.getSearchCriteriaIndex() + "From", typed.getValue(otherAtt.getAttKey()).toString());
					criteria.put(att.getSearchCriteriaIndex() + "To", typed.getValue(otherAtt.getAttKey()).toString());
				}
			} else if(att.getAttVariableType().equals("object_ref") || att.getAttVariableType().equals("object_ref_list")) {
				/*
				 *  Since we do not know what kind of object is stored here we will
				 *  resort to some brute force checks. Keep in mind that attribute
				 *  validation is done at the time the attribute is set on the object.
				 *  Since we stored the wrong object at this point the chances of
				 *  getting bad data are slim.
				 */
				Object obj = typed.getValue(otherAtt.getAttKey());
				// The oid stays empty when the value is null or is neither a user nor a FlexTyped
				// object, and the input is still written with that empty value.
				String oid = "";
				if(obj instanceof WTUser) {
					oid = FormatHelper.getNumericObjectIdFromObject((WTObject)obj);
				} else {
					// A String value is treated as an object id and resolved to its object before
					// the type checks below.
					if(obj instanceof String) {
						obj = (Object)LCSQuery.findObjectById((String)obj);
					}
					if(obj instanceof FlexTyped) {
						// Revision-controlled objects are identified by their numeric version id,
						// and all others by their numeric object id.
						if(obj instanceof RevisionControlled) {
							oid = FormatHelper.getNumericVersionIdFromObject((RevisionControlled)obj);
						} else {
							oid = FormatHelper.getNumericObjectIdFromObject((WTObject)obj);
						}
					}
				}
				builder.append(FormGenerator.createHiddenInput(att.getSearchCriteriaIndex(), oid)).append("\n");
				if(updateCriteriaMap) {
					criteria.put(att.getSearchCriteriaIndex(), oid);
				}
			} else if(att.getAttVariableType().equals("userList")) {
				FlexObject user = (FlexObject) typed.getValue(otherAtt.getAttKey());
				// No input or criteria entry is produced for an unset user list, unlike object
				// references, which always emit one.
				if(user != null) {
					String value = (String) user.get("OID");
					builder.append(FormGenerator.createHiddenInput(att.getSearchCriteriaIndex(), value)).append("\n");
					if(updateCriteriaMap) {
						criteria.put(att.getSearchCriteriaIndex(), value);
					}
				}
			} else {
				String value = "";
				Object valueObj = typed.getValue(otherAtt.getAttKey());
				if(valueObj != null) {
					value = valueObj.toString();
				}
				// Null or empty values produce no input and no criteria entry.
				if(FormatHelper.hasContent(value)) {
					builder.append(FormGenerator.createHiddenInput(att.getSearchCriteriaIndex(), value)).append("\n");
					if(updateCriteriaMap) {
						criteria.put(att.getSearchCriteriaIndex(), value);
					}
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Return an altered prepared query statement that adds search criteria based on the contents of the
	 * specified request and flex type.
	 * 
	 * @param type
	 * @param statement
	 * @param request
	 * @return
	 */
	public PreparedQueryStatement generateSearchCriteria(FlexType type, PreparedQueryStatement statement, HttpServletRequest request) throws WTException {
		// The request parameters are flattened into a map, and ACL criteria default to on.
		return generateSearchCriteria(type, statement, RequestHelper.hashRequest(request), true);
	}

	/**
	 * Return an altered prepared query statement that adds search criteria based on the contents of the
	 * specified request and flex type.
	 * 
	 * @param type
	 * @param statement
	 * @param criteria
	 * @return
	 */
	public PreparedQueryStatement generateSearchCriteria(FlexType type, PreparedQueryStatement statement, Map criteria) throws WTException {
		// The overloads below fill in defaults step by step: acls true, tableName null, expand
		// true, childFlexType null, and objRefUseOuterJoin false.
		return generateSearchCriteria(type, statement, criteria, true);
	}

	/**
	 * Return an altered prepared query statement that adds search criteria based on the contents of the
	 * specified request and flex type.
	 * 
	 * @param type
	 * @param statement
	 * @param request
	 * @param acls
	 * @return
	 */
	public PreparedQueryStatement generateSearchCriteria(FlexType type, PreparedQueryStatement statement, HttpServletRequest request, boolean acls) throws WTException {
		return generateSearchCriteria(type, statement, RequestHelper.hashRequest(request), acls);
	}

	/**
	 * Return an altered prepared query statement that adds search criteria based on the contents of the
	 * specified request and flex type.
	 * 
	 * @param type
	 * @param statement
	 * @param criteria
	 * @param acls
	 * @return
	 */
	public PreparedQueryStatement generateSearchCriteria(FlexType type, PreparedQueryStatement statement, Map criteria, boolean acls) throws WTException {
		return generateSearchCriteria(type, statement, criteria, acls, null);
	}

	/**
	 * Return an altered prepared query statement that adds search criteria based on the contents of the
	 * specified request and flex type.
	 * 
	 * @param type
	 * @param statement
	 * @param criteria
	 * @param acls
	 * @param tableName
	 * @return
	 */
	public PreparedQueryStatement generateSearchCriteria(FlexType type, PreparedQueryStatement statement, Map criteria, boolean acls, String tableName) throws WTException {
		return generateSearchCriteria(type, statement, criteria, acls, tableName, true);
	}

	/**
	 * Return an altered prepared query statement that adds search criteria based on the contents of the
	 * specified request and flex type.
	 * 
	 * @param type
	 * @param statement
	 * @param criteria
	 * @param acls
	 * @param tableName
	 * @param expand
	 * @return
	 */
	public PreparedQueryStatement generateSearchCriteria(FlexType type, PreparedQueryStatement statement, Map criteria, boolean acls, String tableName, boolean expand) throws WTException {
		return generateSearchCriteria(type, statement, criteria, acls, tableName, expand, null);
	}

	/**
	 * Return an altered prepared query statement that adds search criteria based on the contents of the
	 * specified request and flex type.
	 * 
	 * @param type
	 * @param statement
	 * @param criteria
	 * @param acls
	 * @param tableName
	 * @param expand
	 * @param childFlexType
	 * @return
	 */
	public PreparedQueryStatement generateSearchCriteria(FlexType type, PreparedQueryStatement statement, Map criteria, boolean acls, String tableName, boolean expand, FlexType childFlexType) throws WTException {
		return generateSearchCriteria(type, statement, criteria, acls, tableName, expand, childFlexType, false);
	}

	/**
	 * Return an altered prepared query statement that adds search criteria based on the contents of the
	 * specified request and flex type.
	 * 
	 * @param type
	 * @param statement
	 * @param criteria
	 * @param acls
	 * @param tableName
	 * @param expand
	 * @param childFlexType
	 * @param objRefUseOuterJoin
	 * @return
	 */
	public PreparedQueryStatement generateSearchCriteria(FlexType type, PreparedQueryStatement statement, Map criteria, boolean acls, String tableName, boolean expand, FlexType childFlexType, boolean objRefUseOuterJoin) throws WTException {
		// All attributes of the type for the current scope and level are passed on, not only the
		// searchable ones.
		Collection<FlexTypeAttribute> searchableAttsCol = type.getAllAttributes(scope, level, singleLevel);
		return generateSearchCriteria(type, statement, criteria, acls, tableName, expand, null, objRefUseOuterJoin, searchableAttsCol);
	}
}
