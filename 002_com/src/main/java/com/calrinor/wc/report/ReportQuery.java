package com.calrinor.wc.report;

import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.TypeDefinitionPersistedString;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import wt.fc.ObjectStore;
import wt.org.WTPrincipal;
import wt.util.WTException;

/**
 * Queries behind the reports and report views.
 */
public class ReportQuery {

	/** The mode in which only searchable attributes are columns. */
	public static final String SEARCH_MODE = "SEARCH";

	/**
	 * Adds the columns of a type at a scope and level to the map: each attribute's lookup key,
	 * "&lt;root type name&gt;.&lt;attribute key&gt;" (or "&lt;prefix&gt;.&lt;attribute key&gt;"), with its display name
	 * ("&lt;group&gt; - &lt;name&gt;"). Disabled attributes are left out; so are hidden ones unless
	 * includeHidden, multi-object ones unless expandMultiObject, MOA lists and entries unless
	 * includeMOAtt, and, in {@link #SEARCH_MODE}, those that are not searchable. With
	 * expandObjRef an object reference attribute also contributes the columns of the type it
	 * refers to, keyed below its own key.
	 */
	public void getColumnAttMapForType(FlexType type, Map attMap, String scope, String level, boolean singleLevel, String prefix,
			boolean includeHidden, boolean expandMultiObject, boolean includeMOAtt, String mode, boolean expandObjRef) throws WTException {
		String keyPrefix = prefix != null ? prefix : type.getRootType().getTypeName();
		for (FlexTypeAttribute att : type.getAllAttributes(scope, level, singleLevel)) {
			String variableType = att.getAttVariableType();
			if (!att.isAttEnabled() || (att.isAttHidden() && !includeHidden)
					|| (("multiobject".equals(variableType) || "iteratedmultiobject".equals(variableType) || "discussion".equals(variableType)) && !expandMultiObject)
					|| (("moaList".equals(variableType) || "moaEntry".equals(variableType)) && !includeMOAtt)
					|| (SEARCH_MODE.equals(mode) && !att.isAttSearchable())) {
				continue;
			}
			String key = keyPrefix + "." + att.getAttKey();
			attMap.put(key, att.getAttDisplay(true));
			if (expandObjRef && "object_ref".equals(variableType) && att.getRefType() != null) {
				getColumnAttMapForType(att.getRefType(), attMap, null, null, false, key, includeHidden, false, includeMOAtt, mode, false);
			}
		}
	}

	/**
	 * The report views (rows of table COLUMNLIST, keyed "COLUMNLIST.&lt;column&gt;") saved for the
	 * type and activity: with no principals the views of the type itself (those no principal
	 * owns), else the views owned by one of the principals; with a display name only the views
	 * of that name. Ordered by display name.
	 */
	public Collection<FlexObject> findReportViews(TypeDefinitionReadView type, Collection<WTPrincipal> principals, String activity, String displayName) throws WTException {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT * FROM COLUMNLIST WHERE PERSISTEDTYPE = ? AND RELEVANTACTIVITY = ?");
		params.add(new TypeDefinitionPersistedString(type).getWTTypeDefinitionPersistenceIdentifier());
		params.add(activity);
		if (principals == null) {
			sql.append(" AND IDA3PRINCIPALREFERENCE IS NULL");
		} else {
			if (principals.isEmpty()) {
				return new ArrayList<FlexObject>();
			}
			sql.append(" AND IDA3PRINCIPALREFERENCE IN (");
			for (WTPrincipal p : principals) {
				sql.append(params.size() > 2 ? ",?" : "?");
				params.add(p.getPersistInfo().getObjectIdentifier().getId());
			}
			sql.append(")");
		}
		if (displayName != null) {
			sql.append(" AND DISPLAYNAME = ?");
			params.add(displayName);
		}
		sql.append(" ORDER BY DISPLAYNAME");
		List<FlexObject> views = new ArrayList<FlexObject>();
		try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement(sql.toString())) {
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					FlexObject row = new FlexObject();
					for (int c = 1; c <= md.getColumnCount(); c++) {
						row.put("COLUMNLIST." + md.getColumnName(c), rs.getObject(c));
					}
					views.add(row);
				}
			}
		} catch (SQLException e) {
			throw new WTException(e);
		}
		return views;
	}
}
