package com.calrinor.wc.client.web;

import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.color.LCSColor;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.flextype.ForiegnKeyDefinition;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.moa.LCSMOAObject;
import com.calrinor.wc.moa.LCSMOAObjectQuery;
import com.calrinor.wc.season.LCSSeasonProductLink;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.IntrospectionHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.MOAHelper;
import com.calrinor.wc.util.RB;
import com.calrinor.wc.util.SortHelper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import wt.enterprise.RevisionControlled;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Builds the HTML for flex-typed attribute groups, multiobject collections and discussion groups.
 */
public class FlexTypeGenerator {

    protected String scope;
    protected String level;
    protected boolean attGroupNavigation;
    protected boolean update;    // set when generating update forms (used to not draw some details such as buttons)

	protected Collection<?> scopeLevelList; // scope/level entries used when drawing details for a collection

	/**
	 * When false, drawn MOA tables are sorted client-side by their first column.
	 */
	public static final boolean MOA_IS_USER_ORDERED;

    /**
     * Read once at class load and upper-cased, with "Administrators" as the default.
     */
    public static final String ADMINISTRATORS_GROUP = LCSProperties.get("jsp.main.administratorsGroup","Administrators").toUpperCase();

    /**
     * Finds the multiobject collection data for a given multiobject or iteratedmultiobject attribute.
     * @return The collection for multiobject data
     */
	@SuppressWarnings("rawtypes")
	public Collection getMultiObjectData ( FlexTypeAttribute attribute, FlexTyped tempTyped, String sortKey, Date effectiveDate ) throws WTException {
		SearchResults results = null;

		// Iterated collections are read as of effectiveDate when one is given. Plain multiobject
		// attributes ignore effectiveDate.
		if (attribute.getAttVariableType().equals("iteratedmultiobject")) {
			if (effectiveDate != null) {
				results = LCSMOAObjectQuery.findEffectiveIteratedMOACollectionData((WTObject)tempTyped, attribute, sortKey, effectiveDate);
			} else {
				results = LCSMOAObjectQuery.findIteratedMOACollectionData((WTObject)tempTyped, attribute, sortKey);
			}
		} else {
			results = LCSMOAObjectQuery.findMOACollectionData((WTObject)tempTyped, attribute, sortKey);
		}

		// Remove any dropped MOAs from the set
		Collection<?> dataSet = results.getResults();
		FlexObject fo = null;
		// Dropped rows are removed through the iterator, in place on the results collection, which
		// avoids a ConcurrentModificationException. Only the exact string "1" counts as dropped; a
		// null, empty or other value keeps the row.
		for (Iterator<?> moas = dataSet.iterator(); moas.hasNext(); ) {
			fo = (FlexObject) moas.next();
			String dropped = (String) fo.get("LCSMOAOBJECT.DROPPED");
			if (FormatHelper.hasContent(dropped) && dropped.equals("1"))  {
				moas.remove();
			}
		}
		return dataSet;
	}

    /**
     * Draws a title bar for a multiobject collection for a given multiobject or iteratedmultiobject attribute.
     * @param attribute The multiobject or iteratedmultiobject attribute
     * @param id The OID or Version ID for the object that owns the multiobject or iteratedmultiobject collection
     * @param drawNavLinks When TRUE the edit and view links are drawn or when false they are not drawn.
     * @return The resulting HTML for the title bar
     */
    public String drawMultiObjectTitle ( FlexTypeAttribute attribute, String id, boolean drawNavLinks, boolean editAccess, String label, boolean groupNav, String selectId ) throws WTException {
        StringBuffer buffer = new StringBuffer();

        if (FormatHelper.hasContent(label)) {
        	buffer.append("&nbsp;<span class=\"PAGEHEADINGTEXT\" style=\"padding-left: 0px;\">");
            buffer.append(FormatHelper.encodeForHTMLContent(label) + ":  </span>");
        }
        if (attGroupNavigation && groupNav) {
        	buffer.append(this.drawAttributeGroupNavigationWidget(selectId));
        }

        if (drawNavLinks)  {
        	String viewFunction = "viewMOACollection";
        	if (attribute.getAttVariableType().equals("iteratedmultiobject")) {
        		viewFunction = "viewIteratedMOACollectionHistory";
        	}

 			// This closes the caller's open title cell, so the links go in a separate
 			// right-aligned cell.
 			buffer.append(" </td>");
            buffer.append("<td align='right' class='TABLEHEADERLINK'>");
            // The edit link needs all five checks: edit access to the attribute and to its ref
            // type, no update form, the caller's editAccess, and modify access to the object found
            // by id. The view link is drawn whenever drawNavLinks is set.
            if (ACLHelper.hasEditAccess(attribute) && ACLHelper.hasEditAccess(attribute.getRefType()) && ! update && editAccess && ACLHelper.hasModifyAccess(LCSQuery.findObjectById(id))) {
            	String editBtn = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.MainRB", "edit_LBL",RB.objA);
                buffer.append("<a class='TABLEHEADERLINK' href=\"javascript:editMOACollection(" + "'" + id + "', '" + attribute.getAttributeMappingRole() + "')\">" + editBtn +"</a>");
                buffer.append("&nbsp;&nbsp;|&nbsp;&nbsp;");
            }

            String viewBtn = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.MainRB", "view_LBL",RB.objA);
            buffer.append("<a class='TABLEHEADERLINK' href=\"javascript:"+viewFunction+"(" + "'" + id + "', '" + attribute.getAttributeMappingRole() + "')\">" + viewBtn +"</a>");
        }

        return buffer.toString();
    }

    /**
     * Draws the details of each multiobject record one after another.
     *
     * @param tg The table generator associated with this object
     * @param title The title bar html
     * @param dataSet The collection of multiobject rows
     * @return The html for drawing results
     *
     */
    protected String drawMultiObjectRepeatingDetails ( TableGenerator tg, String title, Collection dataSet ) throws WTException {
        StringBuffer buffer = new StringBuffer();
        buffer.append( tg.startGroupBorder());
        buffer.append( tg.startGroupTitle() );
        buffer.append( title );
        buffer.append( tg.endTitle() );
        buffer.append( tg.startContentTable() );
	    buffer.append( "<col width=\"15%\"></col><col width=\"35%\"></col><col width=\"15%\"></col><col width=\"35%\"></col>" );
        buffer.append("<tr>");
        buffer.append("<td>");
        // Result rows are turned into LCSMOAObject instances by prefixing the class OID to each
        // row's IDA2A2 value.
        Iterator<?> rpit = LCSQuery.getObjectsFromResults(dataSet, "OR:com.calrinor.wc.moa.LCSMOAObject:","LCSMOAOBJECT.IDA2A2").iterator();
        int i = 0;
        Object[] objB = { "" };
        while (rpit.hasNext()) {
        	i++;
        	LCSMOAObject moa = (LCSMOAObject) rpit.next();
        	objB[0] = String.valueOf(i);
            buffer.append(WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "record_LBL",objB));
	        // Each record is drawn by a fresh generator, so this generator's scope, level, update
	        // and navigation settings never reach the record details.
	        buffer.append( new FlexTypeGenerator().generateDetails(moa));
        }
        buffer.append("</td>");
        buffer.append("</tr>");
        buffer.append( tg.endContentTable() );
        buffer.append( tg.endBorder() );
        return buffer.toString();
	}

    /**
     * Draws the details of each multiobject record in its own toggled div,
     * with one button per record.
     * @return The html for drawing results
     *
     */
    @SuppressWarnings("unchecked")
    protected String drawMultiObjectTabbedDetails ( TableGenerator tg, String title, Collection<FlexObject> dataSet, String divIDPrefix ) throws WTException {
        StringBuffer buffer = new StringBuffer();
        buffer.append( tg.startGroupBorder());
        buffer.append( tg.startGroupTitle() );
        buffer.append( title );
        buffer.append( tg.endTitle() );
        buffer.append( tg.startContentTable() );
        buffer.append("<tr>");
        buffer.append("<td>");

        // One button is drawn per row, numbered 1 to size. Button i toggles the div whose id is
        // divIDPrefix plus i.
        int size = dataSet.size();
        for (int i = 1; i <= size; i++) {
        	buffer.append("<a class=\"button\" href=\"javascript:toggleDiv('" + FormatHelper.encodeForHTMLThenJavascript(divIDPrefix) + i + "')\">" + i + "</a>");
        }

        Iterator<LCSMOAObject> tdit = LCSQuery.getObjectsFromResults(dataSet, "OR:com.calrinor.wc.moa.LCSMOAObject:","LCSMOAOBJECT.IDA2A2").iterator();
        int i = 0;
    	Object[] objB = { "" };
    	LCSMOAObject moa;
        while (tdit.hasNext()) {
        	i++;
        	moa = tdit.next();
        	buffer.append("<div id=\"" + FormatHelper.encodeForHTMLContent(divIDPrefix + i) + "\">");
        	objB[0] = String.valueOf(i);
            buffer.append(WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "record_LBL",objB));
	        buffer.append( new FlexTypeGenerator().generateDetails(moa));
	        buffer.append("</div>");
    		// Hide each record's div
	       	buffer.append("<script>");
	       	buffer.append("toggleDiv('" + FormatHelper.encodeForJavascript(divIDPrefix + i) + "')");
	       	buffer.append("</script>");
        }

    	// Show the first record again
       	buffer.append("<script>");
      	buffer.append("toggleDiv('" + FormatHelper.encodeForJavascript(divIDPrefix) + "1')");
       	buffer.append("</script>");
        buffer.append("</td>");
        buffer.append("</tr>");
        buffer.append( tg.endContentTable() );
        buffer.append( tg.endBorder() );
        return buffer.toString();
	}

    /**
     * Draws the multiobject rows as a table with the given columns.
     *
     * @param tg The table generator associated with this object
     * @param attribute The multiobject attribute
     * @param dataSet The collection of multiobject rows
     * @param orderedColumns The list of columns for the results
     * @param title The title bar html
     * @return The html for drawing results
     *
     */
    @SuppressWarnings("unchecked")
	public String drawMultiObjectDetails ( TableGenerator tg, FlexTypeAttribute attribute, Collection<FlexObject> dataSet, Collection<TableColumn> orderedColumns, String title ) throws WTException {
		StringBuffer buffer = new StringBuffer();

		tg.setClientSort(true);
        if ("Pitch Sheet".equals(attribute.getRefType().getTypeName())) {

	        ForiegnKeyDefinition colorRef = attribute.getRefType().getAttribute("color").getRefDefinition();
	        String tableName = attribute.getRefType().getAttribute("color").getSearchResultsTableName(null,null,null);

	        for (FlexObject obj : dataSet) {
	        	// hasContentAllowZero keeps a reference value of "0", so such a row still gets a
	        	// color lookup. Rows with no color reference get no LCSCOLOR entries.
	        	if (FormatHelper.hasContentAllowZero(obj.getString(tableName + "." + colorRef.getRefColumn()))) {
	        		String colorId = "OR:com.calrinor.wc.color.LCSColor:" + obj.getString(tableName + "." + colorRef.getRefColumn());
	        		LCSColor color = (LCSColor) LCSQuery.findObjectById(colorId);
	        		if (FormatHelper.hasContent(color.getThumbnail())) {
	        			obj.put("LCSCOLOR.thumbnail", "<a href=\"javascript:launchImageViewer('"+FormatHelper.formatImageUrl(color.getThumbnail())+"')\"><img src=\"" + FormatHelper.formatImageUrl(color.getThumbnail()) + "\" border=\"0\" width=\"50\"");
	        		} else {
	        			obj.put("LCSCOLOR.thumbnail", "<div style='height:50px;width:50px;background:#" + color.getColorHexidecimalValue() + ";'>");
	        		}
	        		obj.put("LCSCOLOR.ColorHexidecimalValue", color.getColorHexidecimalValue());
	        	}
	        }

	        TableColumn colorColumn = new TableColumn();
	        colorColumn = new TableColumn();
	        colorColumn.setDisplayed(true);
	        colorColumn.setHeaderLabel("");
	        colorColumn.setHeaderAlign("left");
	        colorColumn.setTableIndex("LCSCOLOR.thumbnail");
	        colorColumn.setColumnWidth("1%");
	        colorColumn.setFormatHTML(false);

	        // The columns are copied before the swatch column is inserted at index 0, so the
	        // caller's collection is left unchanged. drawDiscussionGroup reuses the same
	        // orderedColumns for every scope/level table, so inserting into it directly would add
	        // one more swatch column on each pass.
	        Vector<TableColumn> v = new Vector<TableColumn>(orderedColumns);
	        v.insertElementAt(colorColumn, 0);
	        orderedColumns = v;
        }

        buffer.append(tg.drawTable(dataSet, orderedColumns, title, true, false, true));

        // The hidden input tells client script where the table is: the div is "T" plus the table
        // id and the table is "TBLT" plus the table id. For example, table id 7 gives "T7" and
        // "TBLT7".
        String tid = "TBLT" + tg.getTableId();
        buffer.append( "\n          <input type=\"hidden\" name=\""+FormatHelper.encodeForHTMLAttribute(attribute.getAttKey())+"TableInfo"+"\""+" tableDivId=\""+"T"+tg.getTableId()+"\""+" tableId=\""+tid+"\">");
        // When MOA rows are not user-ordered, they are re-sorted in the browser on column 0 after
        // the table is drawn.
        if (!MOA_IS_USER_ORDERED) {
        	buffer.append("\n<script>");
        	buffer.append("\n    sortTableByDom('" + tid + "','0','"+FormatHelper.encodeForJavascript(tg.getCellClassDark())+"','"+FormatHelper.encodeForJavascript(tg.getCellClassLight())+"');");
        	buffer.append("\n    sortTableByDom('" + tid + "','0','"+FormatHelper.encodeForJavascript(tg.getCellClassDark())+"','"+FormatHelper.encodeForJavascript(tg.getCellClassLight())+"');");
        	buffer.append("\n</script>");
        }
        return buffer.toString();
	}

    /**
     * Draws the details (attributes themselves) from an LCSDiscussion.
     * @param groupName The name of the group to draw
     * @param typed The LCSDiscussion object
     * @param selectId The group id
     * @return The html for the discussion information
     */
    public String drawDiscussionGroup ( String groupName, FlexTyped typed, String selectId ) throws WTException {
    	return this.drawDiscussionGroup (groupName, typed, selectId, true);
    }

    /**
     * Draws the details (attributes themselves) from an LCSDiscussion.
     * @param groupName The name of the group to draw
     * @param typed The LCSDiscussion object
     * @param selectId The group id
     * @param drawNavLinks When TRUE the edit and view links are drawn or when false they are not drawn.
     * @return The html for the discussion information
     */
    public String drawDiscussionGroup ( String groupName, FlexTyped typed, String selectId, boolean drawNavLinks ) throws WTException {
    	return this.drawDiscussionGroup(groupName,  groupName, typed,  selectId, drawNavLinks);
    }

    /**
     * Draws the details (attributes themselves) from an LCSDiscussion.
     * @param groupName This is a row lookup value to fetch the group info
     * @param groupNameDisplay This is the logical group name used for display
     * @param typed The LCSDiscussion object
     * @param selectId The group id
     * @param drawNavLinks When TRUE the edit and view links are drawn or when false they are not drawn.
     * @return The html for the discussion information
     */
    public String drawDiscussionGroup ( String groupName, String groupNameDisplay, FlexTyped typed, String selectId, boolean drawNavLinks ) throws WTException {
        Object o = typed;

        if (!PersistenceHelper.isPersistent(o)) {
            return "";
        }

        // The group id combines the group name's hash with the current time in milliseconds. For a
        // hash of Integer.MIN_VALUE, Math.abs stays negative, so the id can contain a minus sign.
        String groupId = "GRP_" + Math.abs(groupName.hashCode()) + "_" + System.currentTimeMillis();

        // The persistence check above runs on the link itself, but from here on the type, ids and
        // data come from the link's owner.
        if (o instanceof LCSSeasonProductLink) {
            o = ((LCSSeasonProductLink)o).getOwner();
        }

        StringBuffer buffer = new StringBuffer();
        TableGenerator tg = new TableGenerator();
        FlexType type = ((FlexTyped)o).getFlexType();
        Collection<FlexTypeAttribute> attributes = type.getAttributeGroup(groupName, scope, level);
        // Only the first attribute of the group is used. An empty group makes next() throw
        // NoSuchElementException.
        FlexTypeAttribute attribute = (FlexTypeAttribute) attributes.iterator().next();  //should only have one att in this group

        if (!attribute.isAttEnabled()) {
            return "";
        }

        // Administrators and members of the attribute's maintenance groups get edit access.
        boolean editAccess = ClientContext.getContext().inGroup(ADMINISTRATORS_GROUP) || ClientContext.getContext().inAnyGroupOfGroupIds(attribute.getMaintenanceGroups());

        // Scope and level are cleared while the discussion group is built and put back afterwards.
        // Every return after this point must restore them, as the empty-group return and the final
        // return both do.
        String currentScope = this.scope;
        String currentLevel = this.level;
        this.scope = null;
        this.level = null;

		Map columns = createTableColumns(attribute.getRefType(), new HashMap());
		// Columns follow the ref type's attributes sorted by sortingValue. Attributes without a
		// table column are skipped.
		Collection<FlexTypeAttribute> keyAttributes = SortHelper.sortByComparableAttribute(new ArrayList<FlexTypeAttribute>(attribute.getRefType().getAllAttributes()), "sortingValue");
		// Rows are fetched in creation order.
		String sortKey = "LCSMOAOBJECT.CREATESTAMPA2";
		Collection<TableColumn> orderedColumns = new Vector<TableColumn>();
		String commentAttKey = attribute.getRefType().getAttKeyForAttribute("comments");
		String enteredOnAttKey = attribute.getRefType().getAttKeyForAttribute("enteredOnDate");

		FlexTypeAttribute att;
		TableColumn tempCol;
		Iterator<FlexTypeAttribute> keyit = keyAttributes.iterator ();
		while (keyit.hasNext())  {
			att = keyit.next();
			tempCol = (TableColumn) columns.get(att.getAttKey());

			if ( tempCol != null ) {
				// Every column except comments is narrowed to 1% and kept from wrapping, which
				// leaves the rest of the width to the comment text.
				if (!commentAttKey.equalsIgnoreCase(att.getAttKey())) {
					tempCol.setColumnWidth("1%");
				   	tempCol.setWrapping(false);
				}

				// The entered-on header is left-aligned only for attributes of the "discussion"
				// variable type.
				if ("discussion".equals(attribute.getAttVariableType()) && enteredOnAttKey.equals(att.getAttKey())) {
					tempCol.setHeaderAlign("left");
				}
			    orderedColumns.add( tempCol );
			}
		}

		String id = null;
		buffer.append( tg.startGroupBorder() );
		buffer.append( tg.startGroupTitle (groupId) );
		buffer.append("<a name=\""+FormatHelper.encodeForHTMLAttribute(groupName)+"\"></a>");
		buffer.append("&nbsp;" + FormatHelper.encodeForHTMLContent(groupNameDisplay) + ":  <br>");

		// Each scopeLevelList entry is a Map with "scope", "level", "label" and
		// "multiObject_typed" keys. Entries the attribute does not apply to are skipped.
		if (scopeLevelList != null) {
			if (attGroupNavigation) {
				buffer.append (this.drawAttributeGroupNavigationWidget(selectId));
			}
		}

		tg.setTableId();
		buffer.append( tg.endTitle() );
		buffer.append( tg.startGroupContentTable(groupId) );

		buffer.append("<tr><td>");
		if (scopeLevelList != null) {
			StringBuffer groupBuffer = new StringBuffer();
			String tempScope = null;
			String tempLevel = null;
			String label = null;
			FlexTyped tempTyped = null;
			Collection dataSet = null;
			String tId = null;
			Map table = null;

	    	Iterator<?> it = scopeLevelList.iterator();
	        while (it.hasNext()) {
	        	table = (Map) it.next();
	        	tempScope = (String) table.get("scope");
	        	tempLevel = (String) table.get("level");
	        	label = (String) table.get("label");
		        tempTyped = (FlexTyped) table.get("multiObject_typed");

		        if (!attribute.isApplicableForScopeLevel(tempScope, tempLevel)) {
		        	continue;
		        }

				id = "";
				// Revision-controlled owners are identified by version id, all others by object
				// id. The same id feeds the title links and the submit info.
				if (tempTyped instanceof RevisionControlled) {
                    	id = FormatHelper.getVersionId((RevisionControlled)tempTyped);
				} else {
                    	id = FormatHelper.getObjectId((WTObject)tempTyped);
				}

				dataSet = this.getMultiObjectData (attribute, tempTyped, sortKey, null);

				String title = drawMultiObjectTitle ( attribute, id, drawNavLinks, editAccess, label, false, "" );
				groupBuffer.append(drawMultiObjectDetails(tg, attribute, dataSet, orderedColumns, title));

				// The post widget uses a looser check than the edit link. Either edit access to
				// the attribute or group-based editAccess is enough, and it is only drawn outside
				// update forms.
				if (!this.update && (ACLHelper.hasEditAccess(attribute) || editAccess)) {
					tId = "T" + tg.getTableId();
					String submitInfo = "&divId=" + tId + "&oid=" + id + "&attributeOid=" + attribute.getAttributeMappingRole() + "&tableLabel=" + FormatHelper.encodeForJavascript(label);
					groupBuffer.append(drawDiscussionPostWidget(attribute, keyAttributes, tId, submitInfo));
				}
	        }

	        // When no scope/level entry applies, nothing is drawn, not even an empty border. Scope
	        // and level are still restored before returning.
	        if (!FormatHelper.hasContent(groupBuffer.toString())) {
	        	this.scope = currentScope;
	        	this.level = currentLevel;
	        	return "";
	        }

	        buffer.append(groupBuffer.toString());

		} else {
			id = "";
			if (o instanceof RevisionControlled) {
                	id = FormatHelper.getVersionId((RevisionControlled)o);
			} else {
	                id = FormatHelper.getObjectId((WTObject)o);
			}

			Collection dataSet = this.getMultiObjectData (attribute, (FlexTyped)o, sortKey, null);

			// In the single-object case the title carries the group navigation widget. In the
			// scope/level case it is drawn once in the group heading instead.
			String title = drawMultiObjectTitle ( attribute, id, drawNavLinks, editAccess, "", true, selectId );
			buffer.append(drawMultiObjectDetails(tg, attribute, dataSet, orderedColumns, title));

			if (!this.update && (ACLHelper.hasEditAccess(attribute) || editAccess)) {
				String tId = "T" + tg.getTableId();
				String submitInfo = "&divId=" + tId + "&oid=" + id + "&attributeOid=" + attribute.getAttributeMappingRole();
				buffer.append(drawDiscussionPostWidget(attribute, keyAttributes, tId, submitInfo));
			}
		}

		buffer.append("</td></tr>");
		buffer.append( tg.endContentTable() );
		buffer.append( tg.endTable() );
		buffer.append( tg.endBorder() );

		this.scope = currentScope;
		this.level = currentLevel;

		return buffer.toString();
    }

    /**
     * Draws the discussion group widget to post new comment
     * @param attribute find discussion ref type to construct comment input
     * @param orderedColumns the discussion attributes to submit
     * @param tableId the id of the discussion table
     * @param submitInfo the submit parameters for the new comment
     * @return html widget for posting new comment
     */
    public String drawDiscussionPostWidget(FlexTypeAttribute attribute, Collection orderedColumns, String tableId, String submitInfo) throws WTException {
    	StringBuffer buffer = new StringBuffer();

    	StringBuffer attributes = new StringBuffer();
        // Entries are cast to FlexTypeAttribute, so orderedColumns must hold attributes, not
        // TableColumns; drawDiscussionGroup passes keyAttributes. The user attribute is left out
        // of the submitted attribute list.
        String userAttKey = attribute.getRefType().getAttKeyForAttribute("user");

        Iterator it = orderedColumns.iterator();
        while (it.hasNext()) {
            FlexTypeAttribute tempAtt = (FlexTypeAttribute) it.next();
            if (!userAttKey.equals(tempAtt.getAttKey())) {
            	attributes = MOAHelper.addBufferValue(attributes, tempAtt.getAttKey());
            }
        }

    	FlexType discussion = attribute.getRefType();
    	FlexTypeAttribute comments = discussion.getAttribute("comments");

    	buffer.append("<table><tr><td>");
    	buffer.append(FormGenerator.createChangeDivButtons(tableId + "_div", WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "enterComment_LBL",RB.objA)));
    	// The entry div starts hidden and is shown by the change-div button above.
    	buffer.append("<div id=\"" + FormatHelper.encodeForHTMLAttribute(tableId) + "_div\" style=\"display:none\"><table>");
    	buffer.append("<br><tr>");
        buffer.append(FormGenerator.createHiddenInput(tableId + "_submitInfo", submitInfo));
        buffer.append(FormGenerator.createHiddenInput(tableId + "_attributes", attributes.toString()));
    	buffer.append(FormGenerator.createLabel(WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "postNewComment_LBL",RB.objA)));
    	buffer.append("</tr>\n<tr>");
    	buffer.append(FormGenerator.startFormElement());
        // The text area is limited to the database column width of the comments attribute, in
        // addition to its lower and upper limits.
        int attStorageLimit = IntrospectionHelper.getColumnWidth(comments.getClassUsed(), comments.getColumnDescriptorName());
    	buffer.append(FormGenerator.createTextAreaWidgetBody(tableId + "_" + comments.getAttKey(), "", "", 0, 0, comments.getAttLowerLimit(), comments.getAttUpperLimit(), false, false, comments.getAttGUIHeight(), comments.getAttGUIWidth(), attStorageLimit));
    	// The call to addComment passes the upper-limit flag before the lower-limit flag, so the
    	// script's parameters must keep that order.
    	String href = "javascript:addComment('" + FormatHelper.encodeForHTMLThenJavascript(tableId)
    		+ "', this, '" + FormatHelper.encodeForHTMLThenJavascript(comments.getAttDisplay()) + "', " + comments.getAttLowerLimit() + ", " + comments.getAttUpperLimit()
    		+ ", " + comments.isAttUseUpperLimit() + ", " + comments.isAttUseLowerLimit() + ");";
    	buffer.append("&nbsp;&nbsp;<a class=\"button\" href=\"" + href + "\" onmouseover=\"return overlib('");
    	buffer.append(FormatHelper.encodeForHTMLThenJavascript(WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "refreshMessage_LBL",RB.objA)) );
    	buffer.append("');\" onmouseout=\"return nd();\" >");
    	buffer.append(WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "post_BTN",RB.objA));
    	buffer.append("</a>");
    	buffer.append(FormGenerator.endFormElement());
    	buffer.append("</tr>");
    	buffer.append("</table></div>");
    	buffer.append("</td></tr></table>");

    	return buffer.toString();
    }

    /**
     * Draws the given attribute group of a typed object.
     * @param groupName The key that pertains to a row in the flextype inputs
     * @param typed The flex-typed object
     * @return The html for the group and its values
     */
    public String drawGroup ( String groupName, FlexTyped typed ) throws WTException {
        return this.drawGroup(groupName, typed, null);
    }

}
