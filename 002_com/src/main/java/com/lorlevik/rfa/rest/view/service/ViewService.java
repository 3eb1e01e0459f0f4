package com.lorlevik.rfa.rest.view.service;

import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.flextype.TypeDefinitionHelper;
import com.calrinor.wc.flextype.TypeDefinitionPersistedString;
import com.calrinor.wc.report.CollectionDefaultHelper;
import com.calrinor.wc.report.ReportConfigurationHelper;
import com.calrinor.wc.report.ReportQuery;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.MOAHelper;
import com.calrinor.wc.util.SortHelper;
import com.calrinor.wc.util.UserGroupHelper;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;
import com.lorlevik.rfa.rest.type.utility.TypeUtility;
import com.lorlevik.rfa.rest.utility.UserUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.session.SessionHelper;
import wt.util.WTException;

/**
 * This class handles business logic for view entity.
 */
public class ViewService {
	
	private static String DEFAULTS_NODE_PATH = LCSProperties.get("com.calrinor.wc.report.ColumnList.viewDefaultsNodePath", "/flex/preferences/"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * This is compared upper-cased against the user's group names, so it only matches when those
	 * names are upper-case too.
	 */
	static final String VIEW_ADMIN_GROUP = LCSProperties.get("com.calrinor.wc.report.ColumnList.viewAdministratorGroup", "View Administrators"); //$NON-NLS-1$ //$NON-NLS-2$
	protected static final String KEY_SEPARATOR = "_"; //$NON-NLS-1$

	private TypeUtility typeUtility = new TypeUtility();
	
	/**
	 * get all views based on type and activity.
	 * This includes type based views and floor based views
	 * @param type the type to search views for
	 * @param activity the activity to search views for
	 * @return the list of found views
	 * @throws WTException
	 */
	public List<FlexObject> getViews(TypeDefinitionReadView type, String activity) throws WTException {
		// Type-based views are added first and principal-based views second. A view returned by
		// both queries appears twice.
		ReportQuery query = new ReportQuery();
		List<FlexObject> views = new ArrayList<FlexObject>();
		//get all type based views
		views.addAll(query.findReportViews(type, null, activity, null));
		
		//get user object
		WTUser user = (WTUser) SessionHelper.getPrincipal();
		//get all groups that user belongs to (both direct and indirect)
		Collection<WTPrincipal> principals = getGroups(user);
		// The user is added alongside the groups so that views owned by the user are found as well
		// as group-owned ones.
		principals.add(user);
		//get all floor based views based on FlexUser and groups
		views.addAll(query.findReportViews(type, principals, activity, null));
		
		return views;
	}
	
	/**
	 * Get a collection of WTGroup objects that we should use when searching for
	 * view administrator status. If the user is a member of the View
	 * Administrator group, we'll go ahead and search all of the groups for
	 * administrator assignments, otherwise we'll just search the groups that
	 * the user is a member of.
	 *
	 * @param user
	 *            the search user
	 * @return Collection, a collection of WTGroup objects
	 */
	private Collection<WTPrincipal> getGroups(WTUser user) throws WTException {
		UserUtility userUtility = new UserUtility();
		Collection<String> parentGroupNames = userUtility.getParentGroupNames(user);

		// View administrators search every group, so they see the floor views of all groups.
		if (parentGroupNames.contains(VIEW_ADMIN_GROUP.toUpperCase())) {
			Enumeration groupEnum = UserGroupHelper.getWTGroups();
			Collection<WTPrincipal> groups = new ArrayList<WTPrincipal>();
			while (groupEnum.hasMoreElements()) {
				WTPrincipal group = (WTPrincipal) groupEnum.nextElement();
				groups.add(group);
			}
			return groups;
		} else {
			return userUtility.getParentGroups(user);
		}
	}
	
	/**
	 * find and return default view id for provided type name and activity.
	 * check for user defaults, then group defaults if user has no default set
	 * then check for Admin defaults and work your way back up the object
	 * hierarchy
	 *
	 * @param TypeDefinitionReadView
	 *            type, the type of object to search for
	 * @param String
	 *            activity, the activity to search for
	 * @param String
	 *            typesString, the string representation of complex search types
	 * @return String, view oid
	 */
	public String getDefaultViewId(TypeDefinitionReadView type, String activity, String typesString) throws WTException {
		// Lookup goes user, then groups, then admin, and the first non-empty id wins. Each level
		// climbs the whole parent type chain before the next level is tried. So a user default on
		// a parent type beats a group default on the exact type.
		if (type != null && activity != null && !activity.isEmpty()) {
			String viewId;
			//get user object
			WTUser user = (WTUser) SessionHelper.getPrincipal();
			//first search user defaults only
			//<this is for user owned views>
			viewId = getDefaultViewId(type, activity, user, null, typesString);
			if (viewId != null && !viewId.isEmpty()) {
				return viewId;
			}
			//</this is for user owned views>
			
			//<this is for floor owned views>
			//pull the group names of the user
			List<String> groupsCol = new ArrayList<String>(new UserUtility().getParentGroupNames(user));
			if (!groupsCol.isEmpty()) {
				Collections.sort(groupsCol); 
				viewId = getDefaultViewId(type, activity, null, groupsCol, typesString);
				if (viewId != null && !viewId.isEmpty()) {
					return viewId;
				}
			}
			//</this is for floor owned views>
			
			//<this is for admin defaults>
			viewId = getDefaultViewId(type, activity, null, null, typesString);
			if (viewId != null && !viewId.isEmpty()) {
				return viewId;
			}
			//</this is for admin defaults>
		}
		return null;
	}
	
	/**
	 * lookup the parent type's default values when no default is found for a given type
	 * @param type the type of object to search for
	 * @param activity the activity to search for
	 * @param user the user whose defaults are searched, or null
	 * @param groups the group names whose defaults are searched, or null
	 * @param typesString the string representation of complex search types
	 * @return the default view id
	 * @throws WTException
	 */
	protected String getDefaultViewId(TypeDefinitionReadView type, String activity, WTUser user, Collection<String> groups, String typesString) throws WTException {
		String typeId = null;
		if (type != null) {
			typeId = new TypeDefinitionPersistedString(type).getWTTypeDefinitionPersistenceIdentifier();
		}

		// For example, the default prefix, type id T and activity EDIT_BOM give
		// "/flex/preferences/T_EDIT_BOM".
		String key = DEFAULTS_NODE_PATH + typeId + KEY_SEPARATOR + activity;

		//check whether the search is a complex search
		if (ReportConfigurationHelper.isComplexSearch(activity)) {
			// For complex searches the type id in the key is replaced by the main type plus the
			// component types. typesString is parsed again at every parent level.
			key = DEFAULTS_NODE_PATH + mapToString(type, typesStringToMap(typesString)) + KEY_SEPARATOR + activity;
		}

		//get default view
		String viewId = getDefaultViewId(key, user, groups);
		if (viewId != null && !viewId.isEmpty()) {
			return viewId;
		}
		TypeDefinitionReadView parentType = TypeDefinitionHelper.getParentFlexTypeDefView(type);
		//recursive call for parent type
		if (parentType != null) {
			// Recursion stops at the first type without a parent, so depth equals the hierarchy
			// depth.
			viewId = getDefaultViewId(parentType, activity, user, groups, typesString);
		}
		return viewId;
	}

	/**
	 * convert a string of complex search types into a map object
	 *
	 * @param typesString
	 * @return the map object
	 */
	private Map<String, String> typesStringToMap(String typesString) throws WTException {
		Map<String, String> typeMap = new HashMap<String, String>();
		if (typesString != null) {
			// Each entry must be "root|typeName". StringTokenizer skips empty tokens, so an entry
			// missing either part throws NoSuchElementException. Tokens after the second are
			// ignored, and a repeated root keeps the last type.
			Collection<String> types = MOAHelper.getMOACollection(typesString);
			StringTokenizer parser = null;
			String typeString = null;
			String typeName = null;
			TypeDefinitionReadView type = null;
			String typeId = null;
			String root = null;
			Iterator<String> it = types.iterator();
			while (it.hasNext()) {
				typeString = it.next();
				parser = new StringTokenizer(typeString, "|"); //$NON-NLS-1$
				root = parser.nextToken();
				typeName = parser.nextToken();

				type = typeUtility.getTypeDefinitionFromTypeName(typeName);
				if (type == null) {
					continue;
				}
				typeId = new TypeDefinitionPersistedString(type).getWTTypeDefinitionPersistenceIdentifier();
				typeMap.put(root, typeId);
			}
		}
		return typeMap;
	}

	/**
	 * convert a map, in which types are represented by Ids/Oids, into a string object
	 * @param type the main type of the search
	 * @param map the map of complex search types
	 * @return the string object
	 */
	private String mapToString(TypeDefinitionReadView type, Map<String, String> map) throws WTException {
		Collection<String> list = new ArrayList<String>();
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			list.add(it.next());
		}

		// Sorting makes the key independent of HashMap order and of the order the request lists
		// types.
		Collection<String> sortedKeys = SortHelper.sortStrings(list);
		String typeId = new TypeDefinitionPersistedString(type).getWTTypeDefinitionPersistenceIdentifier();
		StringBuffer returnString = new StringBuffer(typeId);
		Iterator<String> keys = sortedKeys.iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			// Entries whose id equals the main type's id are omitted. For example, main id A with
			// Color mapped to A and Material mapped to B gives "A$" plus the numeric part of B. At
			// a parent level the main id changes, so such entries are no longer skipped.
			if (!map.get(key).equals(typeId)) {
				returnString.append("$"); //$NON-NLS-1$
				returnString.append(FormatHelper.getNumericFromOid(map.get(key)));
			}
		}
		return returnString.toString();
	}
	
	/**
	 * get default view id from a key for provided user, group or admin
	 * @param key the preference key
	 * @param user the user, or null
	 * @param groups the group names, or null
	 * @return the default view id
	 * @throws WTException
	 */
	protected String getDefaultViewId(String key, WTUser user, Collection<String> groups) throws WTException {
		// A non-null user means only the user value is read and groups are ignored.
		if (user != null) {
			return CollectionDefaultHelper.getUserValue(key, user);
		} else {
			if (groups != null && !groups.isEmpty()) {
				Collection<String> keys = new ArrayList<String>();
				Iterator<String> it = groups.iterator();
				while (it.hasNext()) {
					// Group keys take the form key + "_" + group name, for example
					// "/flex/preferences/T_EDIT_BOM_G".
					keys.add(key + KEY_SEPARATOR + it.next());
				}
				return CollectionDefaultHelper.getAdminValue(keys);
			} else {
				// The admin default uses the bare key with no suffix.
				return CollectionDefaultHelper.getAdminValue(key);
			}
		}
	}
}
