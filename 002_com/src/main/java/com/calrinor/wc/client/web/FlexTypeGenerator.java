package com.calrinor.wc.client.web;
import com.calrinor.wc.flextype.AttributeGroup;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.season.LCSSeasonProductLink;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FormatHelper;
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
 * Builds the HTML form for a FlexTyped object, one block per attribute group. Rendering changes
 * instance fields (editMode, scope, level, moduleName), so one instance should not render two
 * pages at once.
 */
public class FlexTypeGenerator {

    public static final String CLASSNAME = "FlexTypeGenerator";

    protected String scope;
    protected String level;

    protected boolean singleLevel;

    protected boolean attGroupNavigation;

    protected boolean editMode;

    protected boolean layoutUpdate;
    protected boolean searchCriteriaLayout;

    protected boolean searchCriteriaInput;

    protected boolean update;
    protected boolean create;

    protected boolean tableEdit;
    protected boolean disableMappedAttributes;


    protected String moduleName;
    protected String grpName;

    protected Collection<?> scopeLevelList;

    protected boolean displayImage = false;
    protected boolean usingLCSMOATable = false;
    protected boolean skipSecLevelRequiredAttValidation = false;


    protected static final String SEARCH_CRITERIA_SORT_MODE =
            LCSProperties.get("com.calrinor.wc.client.web.FlexTypeGenerator.SEARCH_CRITERIA_SORT_MODE");
    protected static final String CARE_WASH_SYMBOL_FILE =
            LCSProperties.get("com.calrinor.wc.carewash.CARE_WASH_SYMBOL_FILE", "/javascript/carewash_symbols.js");

    public static final String DISPLAYIMAGEDELIMITER = "&&&&";
    public static final boolean MOA_IS_USER_ORDERED = LCSProperties.getBoolean("com.calrinor.wc.moa.moaIsUserOrdered");
    /**
     * "!CLR" is used when the property is unset.
     */
    public static final String CLEAR_CELL_VALUE = LCSProperties.get("com.calrinor.wc.LCSLogic.ClearCellValue", "!CLR");
    public static final boolean UPDATE_TABLE_COLUMN_VALIDATION =
            LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.UpdateTableColumnValidation");
    private static final boolean USE_OBJECT_REFERENCE_CHOOSER =
            LCSProperties.getBoolean("com.calrinor.wc.report.FilterCache.useObjectReferenceChooser");

    public static final boolean DEBUG = LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.verbose");

    @SuppressWarnings("rawtypes")
    public Map objectReferenceListCache;

    protected Map<String, Map> userListCache;

    public static String RANGE_DELIM = "|---|";

    public static final String URL_CONTEXT = LCSProperties.get("flexPLM.urlContext.override");

    public static final String WT_IMAGE_LOCATION = LCSProperties.get("flexPLM.windchill.ImageLocation");

    /**
     * The value is upper-cased once when the class loads. With the property unset this gives
     * "ADMINISTRATORS".
     */
    public static final String ADMINISTRATORS_GROUP =
            LCSProperties.get("jsp.main.administratorsGroup", "Administrators").toUpperCase();

    private boolean multiClassForm;
    private FlexType flexType;

    public boolean filterOnUpdate = LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.useUpdateFilters");

    String accessDeniedLabel = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.ExceptionRB", "accessToListValuesDenied_LBL", RB.objA);

    /**
     * This always returns an empty string.
     */
    public String generateViewPage(FlexTyped obj) {

        StringBuffer sb = new StringBuffer();

        return sb.toString();
    }

    public String generateForm(FlexTyped obj) throws WTException {
        return generateForm(obj, false);
    }

    public String generateForm(FlexTyped obj, boolean applyUpdateFilters) throws WTException {
        FlexType type = obj.getFlexType();

        StringBuffer sb = new StringBuffer();
        StringBuffer js = new StringBuffer();

        String groupsString = MOAHelper.addValue("", "");
        Vector<String> groupVector = new Vector<String>();
        Map<String, String> additionalDataMap = new HashMap<>();

        // The list starts with the localized top-of-page entry, and each drawn group name is
        // appended after it in drawing order.
        groupsString = MOAHelper.addValue(groupsString, WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "TOP_OF_PAGE", RB.objA));

        String groupName = "";
        String groupNameDisplay = "";
        String selectID = "";

        Iterator<?> it = type.getAttributeGroups(scope, level).iterator();
        sb.append("<!-- BEGIN FLEXTYPES -->");
        sb.append("<table width=\"100%\" cellpadding='0' cellspacing='0'><tr><td>");
        AttributeGroup attributeGroup = null;

        while (it.hasNext()) {
            // Get the attribute group
            attributeGroup = (AttributeGroup) it.next();
            // Create unique Select_ID for the group
            selectID = new StringBuilder("Group_").append(FormatHelper.getNumericFromOid(FormatHelper.getObjectId(attributeGroup)))
                    .toString();
            groupName = ((AttributeGroup) attributeGroup).getGroupName(false);
            groupNameDisplay = ((AttributeGroup) attributeGroup).getGroupName();

            // Groups the user cannot view produce no HTML and are not added to the navigation
            // list.
            if (!ACLHelper.hasViewAccess(attributeGroup)) {
                continue;
            }

            // editMode is an instance field that the draw methods read, so it is reset for every
            // group before that group is drawn. A group gets input widgets only with edit access
            // in update mode or create access in create mode.
            if ((update && ACLHelper.hasEditAccess(attributeGroup)) || (create && ACLHelper.hasCreateAccess(attributeGroup))) {
                editMode = true;
            } else {
                editMode = false;
            }

            if ((attributeGroup != null) && "separator".equals(attributeGroup.getGroupType())) {
                // Create the HTML for a separator group
                sb.append(drawSeparatorGroup(groupName, obj));

            } else if ((attributeGroup != null) &&
                    ("multiobject".equals(attributeGroup.getGroupType()) || "iteratedmultiobject".equals(attributeGroup.getGroupType()))) {
                // Get the attributes for this MOA group
                Collection<FlexTypeAttribute> attributes =
                        type.getAttributeGroup(((AttributeGroup) attributeGroup).getGroupName(false), scope, level);
                // Only the first attribute of the group decides whether it is drawn. A group with
                // no attributes makes next() throw NoSuchElementException.
                FlexTypeAttribute attribute = attributes.iterator().next();
                // Draw the group only when not in create mode
                if (!create && (attribute != null) && !attribute.isAttHidden()) {
                    String MOAString = drawMultiObjectGroup(groupName, groupNameDisplay, obj, selectID, null, false, null);

                    // A group joins the navigation list only if it produced HTML, so empty groups
                    // cannot be jumped to.
                    if (FormatHelper.hasContent(MOAString)) {
                        sb.append(MOAString);
                        groupVector.add(groupName);
                        groupsString = MOAHelper.addValue(groupsString, groupName);
                        additionalDataMap.put(groupName, selectID);
                    }
                }

            } else if ((attributeGroup != null) && "image".equals(attributeGroup.getGroupType())) {
                // Create the HTML for the Images group
                // Get the attributes for this Images group
                Collection<FlexTypeAttribute> attributes =
                        type.getAttributeGroup(((AttributeGroup) attributeGroup).getGroupName(false), scope, level);
                FlexTypeAttribute attribute = attributes.iterator().next();

                // Draw the group only when not in create mode
                if ((attribute != null) && !attribute.isAttHidden() && !create) {
                    String imageString = drawImageGroup(groupName, groupNameDisplay, obj, selectID);

                    if (FormatHelper.hasContent(imageString)) {
                        sb.append(imageString);
                        groupVector.add(groupName);
                        groupsString = MOAHelper.addValue(groupsString, groupName);
                        additionalDataMap.put(groupName, selectID);
                    }
                }
            } else if ((attributeGroup != null) && "discussion".equals(attributeGroup.getGroupType())) {
                String discussionString = drawDiscussionGroup(groupName, groupNameDisplay, obj, selectID, false);

                if (FormatHelper.hasContent(discussionString)) {
                    sb.append(discussionString);
                    groupVector.add(groupName);
                    groupsString = MOAHelper.addValue(groupsString, groupName);
                    additionalDataMap.put(groupName, selectID);
                }
            } else {
                // Get table html for the group
                String groupString = drawGroup(groupName, groupNameDisplay, obj, selectID);

                if (FormatHelper.hasContent(groupString)) {
                    sb.append(groupString);
                    groupVector.add(groupName);
                    groupsString = MOAHelper.addValue(groupsString, groupName);
                    additionalDataMap.put(groupName, selectID);
                }
            }
        }


        // This closes the wrapper table even when no group was drawn.
        sb.append("</td></tr></table>");
        sb.append("<!-- END FLEXTYPES -->");

        // Generate JavaScript for navigation widget
        if (attGroupNavigation) {
            js.append("\n<script>\n");
            // Each drawn group gets its own loadList call, and every call receives the same full
            // list, so each group's selector offers every jump target. Groups sharing a name share
            // the selectID stored last in additionalDataMap.
            for (String groupPopulated : groupVector) {
                selectID = additionalDataMap.get(groupPopulated);
                // The list is encoded because it is placed inside a single-quoted JavaScript
                // string.
                js.append(new StringBuilder("loadList(document.MAINFORM.").append(selectID).append("_Select, '")
                        .append(FormatHelper.encodeForJavascript(groupsString.toString())).append("');\n").toString());
            }
            js.append("</script>\n");
            // The script goes after the closing table so that the select elements exist when
            // loadList runs.
            return new StringBuilder(sb.toString()).append(js.toString()).toString();
        }

        return sb.toString();
    }

    public String drawSeparatorGroup(String groupName, FlexTyped object) throws WTException {
        StringBuffer sb = new StringBuffer();

        TableGenerator tableGen = new TableGenerator();

        // Begin the table definition
        sb.append(tableGen.startTable());

        sb.append("<tr>");
        sb.append("<td class=\"SEPARATOR\">&nbsp</td>");
        sb.append("</tr>");

        sb.append(tableGen.endBorder());
        return sb.toString();
    }

    public String drawImageGroup(String groupName, FlexTyped object) throws WTException {
        return drawImageGroup(groupName, object, null);
    }

    public String drawImageGroup(String groupName, FlexTyped object, String selectID) throws WTException {
        return drawImageGroup(groupName, groupName, object, selectID);
    }

    /**
     * The shorter overloads use the group name as the display name and a null selectID.
     */
    public String drawImageGroup(String groupName, String groupNameDisplay, FlexTyped object, String selectID) throws WTException {
        StringBuffer sb = new StringBuffer();
        TableGenerator tableGen = new TableGenerator();
        FlexType type = object.getFlexType();

        Collection<FlexTypeAttribute> attributes = type.getAttributeGroup(groupName, scope, level);
        FlexTypeAttribute attribute = attributes.iterator().next();

        if (scopeLevelList != null) {
            // The anchor is "GRP_", then the absolute name hash, then the current millis. Two
            // groups with the same name drawn in the same millisecond get the same anchor.
            // Math.abs(Integer.MIN_VALUE) stays negative, so the anchor can contain a minus sign.
            String anchorText = new StringBuilder("GRP_").append(Math.abs(groupName.hashCode())).append("_")
                    .append(System.currentTimeMillis()).toString();
            // Begin the table definition
            sb.append(tableGen.startGroupBorder());
            sb.append(tableGen.startTable());
            sb.append(tableGen.startGroupTitle(anchorText));
            // The raw group name is encoded for the anchor attribute, and the display name is
            // encoded as content.
            sb.append(new StringBuilder("<a name=\"").append(FormatHelper.encodeForHTMLAttribute(groupName)).append("\"></a>")
                    .toString());
            sb.append(new StringBuilder("&nbsp;").append(FormatHelper.encodeForHTMLContent(groupNameDisplay)).append(":<br>")
                    .toString());
            if (attGroupNavigation) {
                sb.append(drawAttributeGroupNavigationWidget(selectID));
            }
            sb.append(tableGen.endTitle(anchorText, true));

            StringBuffer foo = new StringBuffer();

            Iterator<?> it = scopeLevelList.iterator();
            Map table = null;

            // setModuleName is changed for each scope-level entry, so the caller's module name is
            // saved here and restored after the loop.
            String revisableModuleName = moduleName;
            while (it.hasNext()) {
                table = (Map) it.next();
                String otherScope = (String) table.get("scope");
                String otherLevel = (String) table.get("level");
                FlexTyped otherObject = (FlexTyped) table.get("image_typed");
                String foundName = (String) table.get("moduleName");
                setModuleName(foundName);

                if (!attribute.isApplicableForScopeLevel(otherScope, otherLevel)) {
                    continue;
                }

                // With edit access outside update mode, editMode chooses between input and
                // display. In every other case the attribute is drawn as a form widget.
                if (ACLHelper.hasEditAccess(attribute) && !update) {
                    foo.append(tableGen.startGroupContentTable(anchorText));
                    foo.append("<tr>");
                    if (editMode) {
                        foo.append(drawFormWidget(attribute, otherObject));
                    } else {
                        foo.append(drawDisplay(attribute, otherObject));
                    }
                    foo.append("</tr>");
                    foo.append(tableGen.endContentTable());
                    foo.append(tableGen.endTable());
                    foo.append(tableGen.endBorder());
                    continue;
                }
                foo.append(tableGen.startGroupContentTable(anchorText));
                foo.append("<tr>");
                foo.append(drawFormWidget(attribute, otherObject));
                foo.append("</tr>");
                foo.append(tableGen.endContentTable());
                foo.append(tableGen.endTable());
                foo.append(tableGen.endBorder());
            }

            setModuleName(revisableModuleName);
            // If no scope-level entry applies to the attribute, the empty result makes
            // generateForm leave the group out of the navigation list.
            if (!FormatHelper.hasContent(foo.toString())) {
                return "";
            }
            sb.append(foo.toString());
        } else {
            String anchorText = new StringBuilder("GRP_").append(Math.abs(groupName.hashCode())).append("_")
                    .append(System.currentTimeMillis()).toString();

            // Begin the table definition
            sb.append(tableGen.startGroupBorder());
            sb.append(tableGen.startTable());
            sb.append(tableGen.startGroupTitle(anchorText));
            sb.append(new StringBuilder("<a name=\"").append(FormatHelper.encodeForHTMLAttribute(groupName)).append("\"></a>")
                    .toString());
            sb.append(new StringBuilder("&nbsp;").append(FormatHelper.encodeForHTMLContent(groupNameDisplay)).append(":<br>")
                    .toString());
            if (attGroupNavigation) {
                sb.append(drawAttributeGroupNavigationWidget(selectID));
            }
            sb.append(tableGen.endTitle(anchorText, true));
            sb.append(tableGen.startGroupContentTable(anchorText));
            sb.append("<tr>");

            if (editMode) {
                sb.append(drawFormWidget(attribute, object));
            } else {
                sb.append(drawDisplay(attribute, object));
            }
            sb.append("</tr>");
            sb.append(tableGen.endContentTable());
            sb.append(tableGen.endTable());
            sb.append(tableGen.endBorder());
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    public String drawMultiObjectGroup(String groupName, FlexTyped object) throws WTException {
        return drawMultiObjectGroup(groupName, object, null);
    }

    @SuppressWarnings("unchecked")
    public String drawMultiObjectGroup(String groupName, FlexTyped object, String selectID) throws WTException {
        return drawMultiObjectGroup(groupName, object, selectID, null, true);
    }

    @SuppressWarnings("unchecked")
    public String drawMultiObjectGroup(String groupName, FlexTyped object, String selectID, Date effectiveDate) throws WTException {
        return drawMultiObjectGroup(groupName, object, selectID, effectiveDate, true);
    }

    @SuppressWarnings("unchecked")
    public String drawMultiObjectGroup(String groupName, FlexTyped object, String selectID, Date effectiveDate, boolean drawNavLinks)
            throws WTException {
        return drawMultiObjectGroup(groupName, object, selectID, effectiveDate, drawNavLinks, null);
    }

    @SuppressWarnings("unchecked")
    public String drawMultiObjectGroup(String groupName,
            FlexTyped object,
            String selectID,
            Date effectiveDate,
            boolean drawNavLinks,
            String displayAsMode) throws WTException {
        return drawMultiObjectGroup(groupName, groupName, object, selectID, effectiveDate, drawNavLinks, displayAsMode);
    }

    @SuppressWarnings("unchecked")
    public String drawMultiObjectGroup(String groupName,
            String groupNameDisplay,
            FlexTyped object,
            String selectID,
            Date effectiveDate,
            boolean drawNavLinks,
            String displayAsMode) throws WTException {
        boolean navigationBarDisplayed = true;
        FlexTyped parentObject = object;

        // An object that has not been saved has no multi-object rows, so nothing is drawn. This
        // check runs before any state changes.
        if (!PersistenceHelper.isPersistent(parentObject)) {
            return "";
        }

        String anchorText = new StringBuilder("GRP_").append(Math.abs(groupName.hashCode())).append("_").append(System.currentTimeMillis())
                .toString();

        // A season-product link draws the data of its owner
        if (parentObject instanceof LCSSeasonProductLink) {
            // From here on, the type, the data and the object id come from the owner rather than
            // from the link itself.
            parentObject = (FlexTyped) ((LCSSeasonProductLink) parentObject).getOwner();
        }

        StringBuffer sb = new StringBuffer();
        TableGenerator tableGen = new TableGenerator();
        FlexType type = parentObject.getFlexType();
        Collection<FlexTypeAttribute> attributes = type.getAttributeGroup(groupName, scope, level);
        FlexTypeAttribute attribute = attributes.iterator().next();
        // use the attribute's default display mode unless one is passed in
        if (!FormatHelper.hasContent(displayAsMode)) {
            // The attribute's default value names its display mode. If that is empty, Classic is
            // used. Any value other than RepeatingDetail or TabbedDetail also draws the classic
            // table.
            displayAsMode = attribute.getAttDefaultValue();
        }

        String divIdPrefix = new StringBuilder("div").append(attribute.getAttKey()).toString();
        // there may be nothing in the attribute and no displayAsMode,
        //so set it to Classic
        if (!FormatHelper.hasContent(displayAsMode)) {
            displayAsMode = "Classic";
        }

        // This return comes before scope and level are cleared, so nothing needs restoring here.
        if (!attribute.isAttEnabled()) {
            return "";
        }

        String tempScope = scope;
        String tempLevel = level;

        // Clear the scope and level while the MOA data is drawn
        scope = null;
        level = null;

        Map columns = createTableColumns(attribute.getRefType(), new HashMap());

        // Sort the referenced type's attributes by their sorting value
        Collection<FlexTypeAttribute> masterList = new ArrayList<FlexTypeAttribute>(attribute.getRefType().getAllAttributes());
        masterList = SortHelper.sortByComparableAttribute(masterList, "sortingValue");

        // Rows are ordered by creation stamp by default. When the property marks MOA data as user
        // ordered, they are ordered by sortingNumber. Otherwise they follow the column of the
        // first attribute by sortingValue.
        String sortStatement = "LCSMOAObject.createStampA2";

        if (MOA_IS_USER_ORDERED) {
            sortStatement = "LCSMOAObject.sortingNumber";
        } else {
            Iterator<FlexTypeAttribute> mit = masterList.iterator();
            if (mit.hasNext()) {
                FlexTypeAttribute fAtt = mit.next();
                // level is already null here, so the column name is resolved without a level. The
                // sort falls back to the creation stamp only when the referenced type has no
                // attributes.
                sortStatement = new StringBuilder("LCSMOAObject.").append(fAtt.getColumnName(level)).toString();
            }
        }

        // get comments and enteredondate att keys to use later to change column 'display align' and 'display width' based
        // on comments or enteredondate values
        String commentAttKey = attribute.getRefType().getAttKeyForAttribute("comments");
        String enteredOnAttKey = attribute.getRefType().getAttKeyForAttribute("enteredOnDate");


        // order the columns as they appear in the set sort
        Collection<TableColumn> orderedColumns = new Vector<>();
        // Columns follow the sortingValue order. Attributes with no matching column are left out.
        for (FlexTypeAttribute att : masterList) {
            TableColumn tempCol = (TableColumn) columns.get(att.getAttKey());

            if (tempCol != null) {

                // comments display align & display width
                if ("discussion".equals(attribute.getAttVariableType()) && !commentAttKey.equalsIgnoreCase(att.getAttKey())) {
                    tempCol.setColumnWidth("1%");
                    tempCol.setWrapping(false);
                }

                // enteredondate display align
                if ("discussion".equals(attribute.getAttVariableType()) && enteredOnAttKey.equals(att.getAttKey())) {
                    tempCol.setHeaderAlign("left");
                }

                orderedColumns.add(tempCol);
            }
        }

        // Add the Effective In Column
        TableColumn column = null;
        // Iterated groups get an extra last column holding the effective-in date, converted from
        // GMT to local time.
        if ("iteratedmultiobject".equals(attribute.getAttVariableType())) {
            column = new TableColumn();
            column.setDisplayed(true);
            column.setHeaderLabel(
                    WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "effectedIn_LBL", RB.objA));
            column.setHeaderAlign("left");
            column.setFormat("GMT_TO_LOCAL_FORMAT");
            column.setTableIndex("LCSMOAOBJECT.EFFECTINDATE");
            orderedColumns.add(column);
        }

        // Begin the table definition
        sb.append(tableGen.startGroupBorder());

        // draw group title with anchor
        sb.append(tableGen.startGroupTitle(anchorText));
        sb.append(new StringBuilder("<a name=\"").append(FormatHelper.encodeForHTMLAttribute(groupName)).append("\"></a>")
                .toString());
        if (effectiveDate != null) {
            sb.append(new StringBuilder("&nbsp;").append(FormatHelper.encodeForHTMLContent(groupNameDisplay))
                    .append(new StringBuilder(":&nbsp;&nbsp;&nbsp;&nbsp;Effective=").append(FormatHelper.formatWithTime(effectiveDate))
                            .toString())
                    .append("<br>")
                    .toString());
        } else {
            sb.append(new StringBuilder("&nbsp;").append(FormatHelper.encodeForHTMLContent(groupNameDisplay)).append(":  <br>").toString());
        }

        // Draw Attribute Group Navigation
        if ((scopeLevelList != null) && attGroupNavigation) {
            sb.append(drawAttributeGroupNavigationWidget(selectID));
        }

        tableGen.setTableId();
        sb.append(tableGen.endTitle());
        sb.append(tableGen.startTable());

        sb.append(tableGen.startGroupContentTable(anchorText));
        sb.append("<tr><td>");

        if (scopeLevelList != null) {
            StringBuffer foo = new StringBuffer();

            Iterator it = scopeLevelList.iterator();
            Map table = null;
            while (it.hasNext()) {
                table = (Map) it.next();
                String otherScope = (String) table.get("scope");
                String otherLevel = (String) table.get("level");
                String pillDisplay = (String) table.get("label");
                FlexTyped otherObject = (FlexTyped) table.get("multiObject_typed");

                if (!attribute.isApplicableForScopeLevel(otherScope, otherLevel)) {
                    continue;
                }

                String objectID = "";
                // Versioned objects are identified by version id, all others by object id. The id
                // is passed to the title and its links.
                if (otherObject instanceof RevisionControlled) {
                    objectID = FormatHelper.getVersionId((RevisionControlled) otherObject);
                } else {
                    objectID = FormatHelper.getObjectId((WTObject) otherObject);
                }

                Collection dataSet = getMultiObjectData(attribute, otherObject, sortStatement, effectiveDate);

                // In scope-level mode the title carries the entry's label and no selectID. The
                // single-object branch below passes selectID and the navigation bar flag instead.
                String aHoldString = drawMultiObjectTitle(attribute, objectID, drawNavLinks, true, pillDisplay, false, "");
                if (displayAsMode.equals("RepeatingDetail")) {
                    foo.append(drawMultiObjectRepeatingDetails(tableGen, aHoldString, dataSet));
                } else if (displayAsMode.equals("TabbedDetail")) {
                    foo.append(drawMultiObjectTabbedDetails(tableGen, aHoldString, dataSet, divIdPrefix));
                } else {
                    foo.append(drawMultiObjectDetails(tableGen, attribute, dataSet, orderedColumns, aHoldString));
                }
            }
            // No applicable entries means no group at all, and scope and level are restored before
            // the early return.
            if (!FormatHelper.hasContent(foo.toString())) {
                scope = tempScope;
                level = tempLevel;
                return "";
            } else {
                sb.append(foo.toString());
            }
        } else {
            String objectID = "";
            if (parentObject instanceof RevisionControlled) {
                objectID = FormatHelper.getVersionId((RevisionControlled) parentObject);
            } else {
                objectID = FormatHelper.getObjectId((WTObject) parentObject);
            }
            Collection dataSet = getMultiObjectData(attribute, (FlexTyped) parentObject, sortStatement, effectiveDate);

            String aHoldString = drawMultiObjectTitle(attribute, objectID, drawNavLinks, navigationBarDisplayed, "", true, selectID);
            if (displayAsMode.equals("RepeatingDetail")) {
                sb.append(drawMultiObjectRepeatingDetails(tableGen, aHoldString, dataSet));
            } else if (displayAsMode.equals("TabbedDetail")) {
                sb.append(drawMultiObjectTabbedDetails(tableGen, aHoldString, dataSet, divIdPrefix));
            } else {
                sb.append(drawMultiObjectDetails(tableGen, attribute, dataSet, orderedColumns, aHoldString));
            }
        }

        sb.append("</td></tr>");
        sb.append(tableGen.endContentTable());
        sb.append(tableGen.endTable());
        sb.append(tableGen.endBorder());

        // Reset the scope and level to what they were
        scope = tempScope;
        level = tempLevel;

        return sb.toString();
    }

}
