package com.calrinor.wc.client.web;
import com.calrinor.wc.carewash.CareWashManager;
import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.color.LCSColor;
import com.calrinor.wc.construction.LCSConstructionInfo;
import com.calrinor.wc.construction.LCSConstructionInfoMaster;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.db.OuterJoinCriteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.db.QueryStatement;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.document.LCSImage;
import com.calrinor.wc.flexbom.FlexBOMPart;
import com.calrinor.wc.flextype.AttributeAccessRule;
import com.calrinor.wc.flextype.AttributeGroup;
import com.calrinor.wc.flextype.AttributeValueList;
import com.calrinor.wc.flextype.AttributeValueTree;
import com.calrinor.wc.flextype.AttributeValueTreeRenderer;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTypeDescriptorTableColumn;
import com.calrinor.wc.flextype.FlexTypeException;
import com.calrinor.wc.flextype.FlexTypeQuery;
import com.calrinor.wc.flextype.FlexTypeQueryStatement;
import com.calrinor.wc.flextype.FlexTypeScopeDefinition;
import com.calrinor.wc.flextype.FlexTypeScopeDefinitionFactory;
import com.calrinor.wc.flextype.FlexTypeUtil;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.flextype.ForiegnKeyDefinition;
import com.calrinor.wc.flextype.TypeDefinitionHelper;
import com.calrinor.wc.flextype.WTSAttributeValueList;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.foundation.LCSQueryPluginManager;
import com.calrinor.wc.material.LCSMaterialSupplierMaster;
import com.calrinor.wc.measurements.LCSMeasurements;
import com.calrinor.wc.measurements.LCSMeasurementsMaster;
import com.calrinor.wc.moa.LCSMOAObject;
import com.calrinor.wc.moa.LCSMOAObjectQuery;
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.report.FiltersList;
import com.calrinor.wc.revise.ReviseLogic;
import com.calrinor.wc.season.LCSSeasonProductLink;
import com.calrinor.wc.sizing.ProductSizeCategoryMaster;
import com.calrinor.wc.supplier.LCSSupplierMaster;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.DefaultLocaleHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.IntrospectionHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.MOAHelper;
import com.calrinor.wc.util.PropertySortHelper;
import com.calrinor.wc.util.RB;
import com.calrinor.wc.util.RequestHelper;
import com.calrinor.wc.util.SortHelper;
import com.calrinor.wc.util.UserCache;
import com.calrinor.wc.util.VersionHelper;
import com.lorlevik.core.lwc.common.LocaleHelper;
import com.lorlevik.core.lwc.common.view.EnumerationDefinitionReadView;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import wt.enterprise.RevisionControlled;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.introspection.ClassInfo;
import wt.introspection.ColumnDescriptor;
import wt.introspection.WTIntrospector;
import wt.org.WTUser;
import wt.pds.DatabaseInfoUtilities;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.Versioned;
import wt.vc.wip.Workable;

/**
 * Builds the HTML form for a FlexTyped object, one block per attribute group. Rendering changes
 * instance fields (editMode, scope, level, moduleName), so one instance should not render two
 * pages at once.
 */
@SuppressWarnings("unchecked")
public class FlexTypeGenerator {

    public static final String CLASSNAME = "FlexTypeGenerator";

   //Client scope
	/**
	 * These three fields choose which attributes every type lookup returns and which table names
	 * are used.
	 */
    protected String scope;
   //Layout level
    /**
     * This is the value for the embedded object level that is currently being edited.
     */
    protected String level;

    protected boolean singleLevel;

   //Specify if the attribute nav widget should be displayed
    /**
     * This is the flag for whether or not this component will be drawing a navigational link
     */
    protected boolean attGroupNavigation;

   //Indicates whether the attribute is in readonly or edit mode
    /**
     * Draw the edit mode
     */
    protected boolean editMode;

   //Specify if we are generating the Edit Layout HTML or regular edit HTML
    /**
     * A flag which can be set to indicate that we are generating a component that
     * will be used for updating the layout.
     */
    protected boolean layoutUpdate;
   //Specify if we are generating the criteria layout
    /* For Search Criteria Generators */
    protected boolean searchCriteriaLayout;

   //Indicates whether we have search criteria or not
    protected boolean searchCriteriaInput;

	/**
	 * Set when the page edits existing objects; enables the updateable and edit access checks.
	 */
    protected boolean update;    // set when generating update forms (used to not draw some details such as buttons)
	/**
	 * When set, empty non-creatable attributes that have a default are drawn as input prompts.
	 */
	/**
	 * Set when the page creates objects; enables the settable and create access checks.
	 */
    protected boolean create;

    protected boolean tableEdit;
    protected boolean disableMappedAttributes;


	/**
	 * Needed for the editable image widget, whose action is "UPDATE_" plus this name. When empty,
	 * images are drawn read-only.
	 */
    protected String moduleName;
   //The current group name we're processing in layout mode. This is used
   //to render sections of the layout as read-only if needed.
    protected String grpName;

   //Holds information about multi-scope/level flex layouts
    /** Maps of further scope levels; each holds its FlexTyped object under the key "typed".
     *  Their attribute groups are merged into the details page.
     */
    /**
     * This is the list of scopes that the attributes are grouped by
     */
	protected Collection<?> scopeLevelList; // scope/level entries used when drawing details for a collection

    /**
     * Set this to true to allow images to be displayed
     */
	/**
	 * In the shown code this is only read through getDisplayImage.
	 */
    protected boolean displayImage = false;
    protected boolean usingLCSMOATable = false;
    protected boolean skipSecLevelRequiredAttValidation = false;


    protected static final String SEARCH_CRITERIA_SORT_MODE =
            LCSProperties.get("com.calrinor.wc.client.web.FlexTypeGenerator.SEARCH_CRITERIA_SORT_MODE");
    protected static final String CARE_WASH_SYMBOL_FILE =
            LCSProperties.get("com.calrinor.wc.carewash.CARE_WASH_SYMBOL_FILE", "/javascript/carewash_symbols.js");

    public static final String DISPLAYIMAGEDELIMITER = "&&&&";
	/**
	 * When false, drawn MOA tables are sorted client-side by their first column.
	 */
    public static final boolean MOA_IS_USER_ORDERED = LCSProperties.getBoolean("com.calrinor.wc.moa.moaIsUserOrdered");
    /**
     * "!CLR" is used when the property is unset.
     */
    public static final String CLEAR_CELL_VALUE = LCSProperties.get("com.calrinor.wc.LCSLogic.ClearCellValue", "!CLR");
	/**
	 * This flag indicates whether the validation logic for Flex Type attributes in update columns
	 * should be generated.
	 */
    public static final boolean UPDATE_TABLE_COLUMN_VALIDATION =
            LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.UpdateTableColumnValidation");
   //Distinguishes whether Object Reference attributes use the default Select HTML element, or the
   //ObjectReferenceChooser, when rendering Search Criteria functionality.
    private static final boolean USE_OBJECT_REFERENCE_CHOOSER =
            LCSProperties.getBoolean("com.calrinor.wc.report.FilterCache.useObjectReferenceChooser");

    /**
     * Whether to write debugging output to the standard output stream.
     */
	/**
	 * Read once, when the class loads.
	 */
	/**
	 * Verbose output flag.
	 */
    /**
     * Set this flag to enable verbose logging.
     */
    public static final boolean DEBUG = LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.verbose");

    /**
     * A holding place for lists of object ref attributes
     */
    @SuppressWarnings("rawtypes")
    public Map objectReferenceListCache;

    /**
     * A holding place for lists of user attributes
     */
    protected Map<String, Map> userListCache;

	/**
	 * Separates the from and to halves inside a single range entry. It is public, static and not
	 * final, so callers and the stored range strings must agree on its value.
	 */
    public static String RANGE_DELIM = "|---|";

	/**
	 * Read once when the class loads. It prefixes the quick-info URL built for object references.
	 */
	/**
	 * Read once when the class loads. Every quick-info link built below starts with this value.
	 */
    public static final String URL_CONTEXT = LCSProperties.get("flexPLM.urlContext.override");

    public static final String WT_IMAGE_LOCATION = LCSProperties.get("flexPLM.windchill.ImageLocation");

    /**
     * Read once at class load and upper-cased, with "Administrators" as the default.
     */
    /**
     * The value is upper-cased once when the class loads. With the property unset this gives
     * "ADMINISTRATORS".
     */
    public static final String ADMINISTRATORS_GROUP =
            LCSProperties.get("jsp.main.administratorsGroup", "Administrators").toUpperCase();

    private boolean multiClassForm;
    private FlexType flexType;

    /**
     * Read once per instance. UPDATE_ACCESS rules are merged into the VIEW_ACCESS rules only when
     * this and update are both true.
     */
    public boolean filterOnUpdate = LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.useUpdateFilters");

    /**
     * Resolved once when the generator is created, not per call.
     */
	/**
	 * Resolved once per instance and used as the entry text when object-reference values cannot be
	 * read.
	 */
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
            groupName = attributeGroup.getGroupName(false);
            groupNameDisplay = attributeGroup.getGroupName();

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
                        type.getAttributeGroup(attributeGroup.getGroupName(false), scope, level);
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
                        type.getAttributeGroup(attributeGroup.getGroupName(false), scope, level);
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

            StringBuffer scopeLevelHtml = new StringBuffer();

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
                    scopeLevelHtml.append(tableGen.startGroupContentTable(anchorText));
                    scopeLevelHtml.append("<tr>");
                    if (editMode) {
                        scopeLevelHtml.append(drawFormWidget(attribute, otherObject));
                    } else {
                        scopeLevelHtml.append(drawDisplay(attribute, otherObject));
                    }
                    scopeLevelHtml.append("</tr>");
                    scopeLevelHtml.append(tableGen.endContentTable());
                    scopeLevelHtml.append(tableGen.endTable());
                    scopeLevelHtml.append(tableGen.endBorder());
                    continue;
                }
                scopeLevelHtml.append(tableGen.startGroupContentTable(anchorText));
                scopeLevelHtml.append("<tr>");
                scopeLevelHtml.append(drawFormWidget(attribute, otherObject));
                scopeLevelHtml.append("</tr>");
                scopeLevelHtml.append(tableGen.endContentTable());
                scopeLevelHtml.append(tableGen.endTable());
                scopeLevelHtml.append(tableGen.endBorder());
            }

            setModuleName(revisableModuleName);
            // If no scope-level entry applies to the attribute, the empty result makes
            // generateForm leave the group out of the navigation list.
            if (!FormatHelper.hasContent(scopeLevelHtml.toString())) {
                return "";
            }
            sb.append(scopeLevelHtml.toString());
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
            StringBuffer scopeLevelHtml = new StringBuffer();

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
                String titleHtml = drawMultiObjectTitle(attribute, objectID, drawNavLinks, true, pillDisplay, false, "");
                if (displayAsMode.equals("RepeatingDetail")) {
                    scopeLevelHtml.append(drawMultiObjectRepeatingDetails(tableGen, titleHtml, dataSet));
                } else if (displayAsMode.equals("TabbedDetail")) {
                    scopeLevelHtml.append(drawMultiObjectTabbedDetails(tableGen, titleHtml, dataSet, divIdPrefix));
                } else {
                    scopeLevelHtml.append(drawMultiObjectDetails(tableGen, attribute, dataSet, orderedColumns, titleHtml));
                }
            }
            // No applicable entries means no group at all, and scope and level are restored before
            // the early return.
            if (!FormatHelper.hasContent(scopeLevelHtml.toString())) {
                scope = tempScope;
                level = tempLevel;
                return "";
            } else {
                sb.append(scopeLevelHtml.toString());
            }
        } else {
            String objectID = "";
            if (parentObject instanceof RevisionControlled) {
                objectID = FormatHelper.getVersionId((RevisionControlled) parentObject);
            } else {
                objectID = FormatHelper.getObjectId((WTObject) parentObject);
            }
            Collection dataSet = getMultiObjectData(attribute, parentObject, sortStatement, effectiveDate);

            String titleHtml = drawMultiObjectTitle(attribute, objectID, drawNavLinks, navigationBarDisplayed, "", true, selectID);
            if (displayAsMode.equals("RepeatingDetail")) {
                sb.append(drawMultiObjectRepeatingDetails(tableGen, titleHtml, dataSet));
            } else if (displayAsMode.equals("TabbedDetail")) {
                sb.append(drawMultiObjectTabbedDetails(tableGen, titleHtml, dataSet, divIdPrefix));
            } else {
                sb.append(drawMultiObjectDetails(tableGen, attribute, dataSet, orderedColumns, titleHtml));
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
        FlexTypeAttribute attribute = attributes.iterator().next();  //should only have one att in this group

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

   /**
    * Displays all the attributes on <tt>typed</tt> belonging to the
    * <tt>AttributeGroup</tt> named <tt>groupName</tt> as read-only
    * HTML
    * @see #drawGroup
    */
   public String drawGroup(String groupName, FlexTyped typed, String selectId) throws WTException {
      // The display name defaults to the group name.
      return drawGroup(groupName, groupName, typed, selectId);

   }
   /**
     * Displays all the attributes on <tt>typed</tt> belonging to the
     * <tt>AttributeGroup</tt> named <tt>groupName</tt> as read-only
     * HTML
     * @see #layoutAttributeTable
     */
   public String drawGroup(String groupName, String groupNameDisplay, FlexTyped typed, String selectId) throws WTException {
      StringBuffer buffer = new StringBuffer();
      TableGenerator tg = new TableGenerator();
      FlexType type = typed.getFlexType();
      // Get the correct attributes
      Collection attributes = type.getAttributeGroup(groupName,scope, level);
      attributes = SortHelper.sort(attributes,"attDisplay");
      boolean liveAtt = hasRenderableAttribute(attributes);
      // With a scope/level list the empty check is deferred until every entry has been counted.
      if (!liveAtt && scopeLevelList==null) {
    	  return "";
      }
     
      // The current time makes the id differ between calls for the same group and object.
      String groupId = new StringBuilder("GRP_").append(Math.abs(groupName.hashCode())).append("_").append(typed.hashCode()).append("_").append(System.currentTimeMillis()).toString();

      // Get the background color if it exists
      AttributeGroup attGroup = type.getAttributeGroupObject(groupName, false);

      if (attGroup!=null )
         buffer.append(tg.startGroupBorder(attGroup.getBackgroundClass()));
      else
         buffer.append(tg.startGroupBorder());

      buffer.append(tg.startTable());
      buffer.append(tg.startGroupTitle(groupId));

      //If a group name is specified, place it here.
      buffer.append(new StringBuilder("<a name=\"").append(FormatHelper.encodeForHTMLAttribute(groupName)).append("\"></a>").toString());
      buffer.append(new StringBuilder("&nbsp;").append(FormatHelper.encodeForHTMLContent(groupNameDisplay)).append(":<br>").toString());

      //Display the attribute group navigation widget
      if(attGroupNavigation)
      {
        buffer.append(drawAttributeGroupNavigationWidget(selectId));
      }
      buffer.append(tg.endTitle(groupId, true));
      buffer.append(tg.startGroupContentTable(groupId));
      
      //Invoke layoutAttributeTable for each enabled scope & level of the FlexType
      if(scopeLevelList!=null) {
    	  int attCount = 0;
    	  Iterator it = scopeLevelList.iterator();
    	  Map table = null;
    	  String scope, level, label;
    	  //Preserve initial scope/level/typed
    	  String oldScope = getScope();
    	  String oldLevel = getLevel();
    	  FlexTyped oldTyped = typed;
    	  
    	  while(it.hasNext()) {
    		  table = (Map) it.next();
    		  scope = (String)table.get("scope");
    		  level = (String)table.get("level");
    		  label = (String)table.get("label");
    		  // Each entry supplies its own object under "typed", along with "scope", "level" and
    		  // "label".
    		  typed = (FlexTyped) table.get("typed");
              type = typed.getFlexType();
              setScope(scope);
              setLevel(level);
              
              // this.scope and this.level are the fields just set, not the local variables of the
              // same names.
              attributes = type.getAttributeGroup(groupName, this.scope, this.level);
              attributes = SortHelper.sort(attributes,"attDisplay");
              
              // Counts every attribute in the group, hidden or disabled included; only a total of
              // zero across all entries drops the group.
              attCount += attributes.size();
              
              liveAtt = hasRenderableAttribute(attributes);
              if(liveAtt) {
	     		 buffer.append(new StringBuilder("<tr><td colspan='4' class='LABEL'>").append(FormatHelper.encodeForHTMLContent(label)).append("</td></tr>").toString());
	              buffer.append(layoutAttributeTable(attributes,typed,2,2,true));
              }
              //Add additional line break
              if(it.hasNext() && liveAtt) {
            	  buffer.append("<tr><td class='LABEL' colspan='4'><br></td></tr>");
              }
    	  }
    	  //Reset initial scope/level
    	  setScope(oldScope);
    	  setLevel(oldLevel);
    	  typed = oldTyped;
    	  if(attCount<1) {
    		  return "";
    	  }
      }
      else {
          buffer.append(layoutAttributeTable(attributes,typed,2,2,true));
      }
      buffer.append(tg.endContentTable());
      buffer.append(tg.endTable());
      buffer.append(tg.endBorder());
      return buffer.toString();
   }
   
   /**
    * Returns true if the collection has at least one attribute that is enabled and not hidden.
    * 
    * @param atts the attributes to check
    * @return true if collection contains renderable attribute.
    */
   public boolean hasRenderableAttribute(Collection atts) {
	  
      // An empty collection has nothing to render.
      if(atts.size()<1) {
    	  return false;
      }
	  
      Iterator attIter = atts.iterator();
      FlexTypeAttribute att;
      while(attIter.hasNext()) {
    	  att = (FlexTypeAttribute)attIter.next();
          // One enabled, visible attribute is enough.
          if (att.isAttEnabled() && !att.isAttHidden()) {
        	  return true;
          }
      }
      return false;
   }
   
   public String drawAttLayout(String groupName, FlexTyped typed) throws WTException {
      return drawAttLayout(groupName, typed, false);
   }

   /**
     * Displays the edit layout and preview layout HTML for all the attributes on <tt>typed</tt> belonging to the
     * <tt>AttributeGroup</tt> named <tt>groupName</tt>
     * @see #layoutAttributeTable
     */
   public String drawAttLayout(String groupName, FlexTyped typed, boolean searchCriteria) throws WTException {
      return drawAttLayout(groupName, groupName, typed, searchCriteria);
   }

   public String drawAttLayout(String groupName, String groupNameDisplay, FlexTyped typed, boolean searchCriteria) throws WTException {
      FlexType type = typed.getFlexType();
      // These flags stay set on this instance after the call, so later calls on the same generator
      // also render in layout mode.
      grpName = groupName;
      layoutUpdate = true;
      searchCriteriaLayout = searchCriteria;
      StringBuffer buffer = new StringBuffer();
      TableGenerator tg = new TableGenerator();
      Collection attributes = null;

      if (searchCriteria) {
         // Get the correct search attributes
         attributes = type.getSearchableAttributes(scope, level, false);
         attributes = SortHelper.sort(attributes,"attDisplay");
      } else {
         // Get the correct attributes
         attributes = type.getAttributeGroup(groupName,scope, level);
         attributes = SortHelper.sort(attributes,"attDisplay");
      }


      Iterator attIter = attributes.iterator();
      FlexTypeAttribute att;
      boolean liveAtt = false;

      while (attIter.hasNext()) {
	 att = (FlexTypeAttribute)attIter.next();
         if (att.isAttEnabled() && !att.isAttHidden()) { liveAtt = true; }
      }

      // Empty output when there are no attributes or none is enabled and visible.
      if (attributes.size() < 1 || !liveAtt) {
	 return "";
      } else {
	 buffer.append(tg.startGroupBorder());
         buffer.append(tg.startTable());
	 if(searchCriteria){
	    buffer.append(tg.startGroupTitle());
	    buffer.append("&nbsp;" + WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexTypeRB", "searchCriteriaLayout_GRP_TLE",  RB.objA ));
	 } else {
	    buffer.append(tg.startGroupTitle());
	    buffer.append(new StringBuilder("&nbsp;").append(FormatHelper.encodeForHTMLContent(groupNameDisplay)).append(":").toString());
	 }
         buffer.append(tg.endTitle());
         buffer.append(tg.startGroupContentTable());
         buffer.append(layoutAttributeTable(attributes,typed,2,2, true));
         buffer.append(tg.endContentTable());
         buffer.append(tg.endTable());
         buffer.append(tg.endBorder());
         return buffer.toString();
      }
   }

   /**
    * Used to generate forms based on <tt>FlexTypeAttribute</tt>s. The attributes
    * are laid out in rows of up to <tt>maxCols</tt> columns, with attributes
    * that have a layout position placed first.
    *
    */
   public String layoutAttributeTable(Collection attributes, FlexTyped typed, int maxCols, int minCols, boolean cols) throws WTException {
      return layoutAttributeTable(attributes, typed, maxCols, minCols, cols, new HashMap());
   }
   
   public String layoutAttributeTable(Collection attributes, FlexTyped typed, int maxCols, int minCols, boolean cols, Map criteria) throws WTException {
      // A null criteria map becomes an empty one.
      return layoutAttributeTable(attributes, typed, maxCols, minCols, cols, criteria != null ? criteria : new HashMap(), new ArrayList());
   }

   /**
    * Used to generate forms based on <tt>FlexTypeAttribute</tt>s. The attributes
    * are laid out in rows of up to <tt>maxCols</tt> columns, with attributes
    * that have a layout position placed first.
    *
    */
   public String layoutAttributeTable(Collection attributes, FlexTyped typed, int maxCols, int minCols, boolean cols, Map criteria, Collection<FlexTypeAttribute> additionalAttributes) throws WTException {

      Iterator atts = attributes.iterator();
      FlexTypeAttribute att = null;
      StringBuffer buffer = new StringBuffer();

      int addSpots = 0;
      int attRow=0,attCol=0;

      // Specify the number of columns
      for(int i = 0; i < minCols && minCols>0 && cols; i++)
         buffer.append(new StringBuilder("\n<col width=\"").append("15%").append("\"><col width=\"").append("35%").append("\">").toString());

      // A set, so positioned attributes come out in no fixed order; placement depends only on
      // their row and column.
      Collection allocated = new HashSet();
      int alCol;
      // Check for pre-allocated attributes
      while (atts.hasNext()) {
	 att = (FlexTypeAttribute)atts.next();

         if (searchCriteriaLayout) {
            if (att.getAttLayoutColumn("SEARCH_CRITERIA_SCOPE", level)>0 && att.getAttLayoutRow("SEARCH_CRITERIA_SCOPE", level)>0) {
               allocated.add(att);
               // Positioned attributes are removed from the caller's collection itself, so the
               // collection must support Iterator.remove and holds only unpositioned attributes
               // after this loop; the second pass below relies on that.
               atts.remove();
            }
         } else if (att.getAttLayoutColumn(scope, level)>0 && att.getAttLayoutRow(scope, level)>0) {
            allocated.add(att);
            atts.remove();
         }
      }

      atts = attributes.iterator();

      // Start at zero and count the number of attributes
      int count = 0;
      // Start at 1 row
      int rows = 1;
      //When set, the trailing placeholders are not generated
      boolean imageEnabled = false;


      // Put allocated attributes first
      buffer.append("<tr>");

      alCol=1;
      boolean found=false;

      // Lays out positioned attributes row by row, columns 1 to maxCols. A cell with no matching
      // attribute becomes a placeholder, or an add holder in layout mode. Hidden or disabled ones
      // are dropped without a cell. The row advances only while attributes remain.
      while (allocated.size()!=0) {
         alCol=1;
         while(alCol <= maxCols) {

	    found=false;
            Iterator alt = allocated.iterator();

            while(alt.hasNext()) {
               att = (FlexTypeAttribute)alt.next();
               if(att.isAttEnabled() && !att.isAttHidden()) {
		  attRow=0;
		  attCol=0;

                  if (searchCriteriaLayout) {
                     attRow = att.getAttLayoutRow("SEARCH_CRITERIA_SCOPE", level);
                     attCol = att.getAttLayoutColumn("SEARCH_CRITERIA_SCOPE", level);
                  } else {
                     attRow = att.getAttLayoutRow(scope, level);
                     attCol = att.getAttLayoutColumn(scope, level);
                  }

                  if(attRow==rows && attCol==alCol) {
		     // A new row starts when count is the first cell of a row: with maxCols 2, counts 3, 5
		     // and 7 each open a row.
		     if(++count>1 && ((count%maxCols)==1) && maxCols > 0) {
			buffer.append("\n<!--- NEW ROW A --></tr>");
			buffer.append("\n<tr>");
		     }

		     if(!"image".equals(att.getAttVariableType())) imageEnabled=false;

		     if (editMode && !"constant".equals(att.getAttVariableType())) {
			buffer.append(drawFormWidget(att,typed));
		     } else if (searchCriteriaInput) {
                        // The chooser flag is read once, when the class loads.
                        buffer.append(createSearchCriteriaWidget(att, typed.getFlexType(), criteria, (String)null, USE_OBJECT_REFERENCE_CHOOSER));
                     } else if (layoutUpdate) {
			buffer.append(drawPreview(att, typed));
 		     } else {
			buffer.append(drawDisplay(att,typed));
                     }
                     alt.remove();
                     found=true;
                  }
               } else {
                  alt.remove();
               }
            }

            if (!found) {
	       if(++count>1 && (count%maxCols)==1 && maxCols > 0){
                  buffer.append("\n<!--- NEW ROW B --></tr>");
                  buffer.append("\n<tr>");
               }

	       if (layoutUpdate) {
		  //Check to see if any children of this type use the same spot
		  FlexType ttype = childrenUseSpot(grpName,typed.getFlexType(),alCol,rows);
		  buffer.append(createAddHolder(alCol,rows,ttype));
	       } else {
                  buffer.append(FormGenerator.createPlaceholder());
	       }
            }
            //Go to the next column
            alCol++;
         }
         if(allocated.size()!=0) {
            rows++;
         }
      }

      // Starts a new row before the unpositioned attributes when count sits on a row boundary.
      if(count>1 && (count%maxCols)==1 && maxCols > 0) {
         buffer.append("\n<!--- NEW ROW C --></tr>");
         buffer.append("\n<tr>");
      }


      // Print out all the columns
      int curCol = 0;
      // Each cell a child type occupies in layout mode adds one extra pass through this loop, so
      // the next column still gets an add holder; during such a pass att keeps the previous
      // attribute and nothing new is read.
      while (atts.hasNext() || addSpots>0) {
         if (addSpots>0) {
            //Do nothing, filling in a add spot
            addSpots--;
         } else {
            //There is an attribute to allocate.
	    att = (FlexTypeAttribute)atts.next();

            // Skipped attributes use no cell and do not advance count.
            if (!att.isAttEnabled() || att.isAttHidden() || (searchCriteriaLayout && isSearchCriteriaHidden(att, additionalAttributes)))
               continue;
         }

         // curCol is the column within the current row and rows the current row, both counted from
         // 1, matching the coordinates childrenUseSpot and createAddHolder expect.
         curCol++;

         if(++count>1 && (count%maxCols)==1 && maxCols > 0) {
	    rows++;
            buffer.append("\n<!--- NEW ROW D --></tr>");
            buffer.append("\n<tr>");
            curCol = 1;
         }

         if(!"image".equals(att.getAttVariableType())) imageEnabled = false;

         // Precedence: an edit widget for non-constant attributes, then a search criteria widget,
         // then the layout view, then read-only display. Constant attributes in edit mode fall
         // through to the later branches.
         if (editMode && !"constant".equals(att.getAttVariableType())) {
               buffer.append(drawFormWidget(att,typed));
         } else if (searchCriteriaInput) {
            buffer.append(createSearchCriteriaWidget(att, typed.getFlexType(), criteria, (String)null, USE_OBJECT_REFERENCE_CHOOSER));
         } else if (layoutUpdate) {
	    FlexType used = childrenUseSpot(grpName,typed.getFlexType(),curCol,rows);

	    if (used!=null) {
	       addSpots++;
	    }

	    buffer.append(createAddHolder(curCol,rows,used));
         } else {
            buffer.append(drawDisplay(att,typed));
         }
      }

      if (layoutUpdate) {
	 // Pads the last row to minCols add holders only if the second pass drew a cell: with minCols
	 // 2 and curCol 1, one holder goes to column 2.
	 if (curCol!=0) {
	    int remaining = minCols - curCol;

	    for(int i = 0; i < remaining && minCols > 0; i++) {
	       FlexType used = childrenUseSpot(grpName,typed.getFlexType(),
		     curCol+i+1,
		     rows);

	       buffer.append(createAddHolder(curCol+i+1,rows,used));
	    }
	 }
      } else {
         // Pads to a full grid: with minCols 2, rows 3 and count 5, one placeholder is added.
         int remaining = (minCols*rows) - count;
         //Generate spaces for minCol orientation and no image flag
	 for(int i = 0; i < remaining && minCols > 0 && !imageEnabled; i++ ) {
            buffer.append(FormGenerator.createPlaceholder());
	 }
      }
      // Closes the row opened before the positioned attributes.
      buffer.append("</tr>");

      return buffer.toString();
   }

   /**
    * Checks to see if a FlexType's child uses the same
    * spot in the layout.
    *
    * <p>This works by running through all the child FlexTypes
    * and their attributes. In the event of a child FlexType having
    * a matching attribute at the same row and column, its FlexType
    * is returned.
    *
    * @param groupName The name of the group that we're displaying
    * @param type The base FlexType that will be processed
    * @param col Column starting at 1
    * @param row Row starting at 1
    * @return the FlexType using the spot, or null if none does
    */
   public FlexType childrenUseSpot(String groupName, FlexType type, int col, int row) throws WTException {
      Collection children = type.getAllChildren();
      Iterator types = children.iterator();

      FlexType temp = null;
      Collection attributes = null;

      Iterator atts = null;
      FlexTypeAttribute att = null;
      int drow=0,dcol=0;
      String attGroupName = "";

      while(types.hasNext()) {
	 temp = (FlexType)types.next();

         // Checks every child type and every attribute it has for this scope and level; the first
         // match wins.
         attributes = temp.getAllAttributes(scope, level, true);

	 atts = attributes.iterator();
	 while(atts.hasNext()) {
	    att = (FlexTypeAttribute)atts.next();

	    if (searchCriteriaLayout) {
               drow = att.getAttLayoutRow("SEARCH_CRITERIA_SCOPE", level);
               dcol = att.getAttLayoutColumn("SEARCH_CRITERIA_SCOPE", level);
            } else {

	       // An attribute without a group counts as part of "General Attributes".
	       attGroupName = att.getAttributeGroup() == null ? "General Attributes" : att.getAttributeGroup().getGroupName(false);

	       if (attGroupName.equals(groupName)) {
		  drow = att.getAttLayoutRow(scope, level);
		  dcol = att.getAttLayoutColumn(scope, level);
	       }

	    }

	    if (drow == row && dcol == col) {
	       // The result comes from the matching attribute, not from temp itself.
	       return att.getFlexTypeViaCache();
	    }
	 }
      }

      // Null when there are no children or none uses the spot.
      return null;
   }

   public String unallocatedAttSelect(String groupName, FlexTyped typed) throws WTException {
      return unallocatedAttSelect(groupName, typed.getFlexType(), false);
   }
   	/**
   	 * Draws a select box containing the attributes that aren't allocated column or row wise for the purpose of adding them
   	 * */
   public String unallocatedAttSelect(String groupName, FlexType type, boolean searchCriteria) throws WTException {

      StringBuffer buffer = new StringBuffer();

      FlexTypeAttribute attribute = null;
      Collection attributes = null;

      if (searchCriteria) {
         attributes = type.getSearchableAttributes(scope, level, false);
         attributes = SortHelper.sort(attributes,"attDisplay");

      } else {
         // Get the correct attributes
         attributes = type.getAttributeGroup(groupName,scope, level);
         attributes = SortHelper.sort(attributes,"attDisplay");
      }

      // The list shows 2 to 12 rows based on the total attribute count, not the listed ones: 30
      // attributes give 12, 0 or 1 give 2.
      int size = attributes.size();
      if (size > 12) { size = 12; }
      if (size < 2) {size = 2; }
      Iterator atts = attributes.iterator();

      int attRow=0,attCol=0;

      buffer.append(new StringBuilder("<select name=\"unallocated\" size=\"").append(size).append("\">").toString());
      while (atts.hasNext()){
         attribute = (FlexTypeAttribute)atts.next();

         // Only attributes this type owns are offered; inherited ones are not.
         if(attribute.isAttEnabled() && !attribute.isAttHidden() && attribute.isOwner(type)){
            if (searchCriteria) {
               attRow = attribute.getAttLayoutRow("SEARCH_CRITERIA_SCOPE", level);
               attCol = attribute.getAttLayoutColumn("SEARCH_CRITERIA_SCOPE", level);
            } else {
                  attRow = attribute.getAttLayoutRow(scope, level);
                  attCol = attribute.getAttLayoutColumn(scope, level);
            }
            // Listed only when both row and column are below 1.
            if (attRow < 1 && attCol < 1) {
               buffer.append(new StringBuilder("<option value=\"").append(FormatHelper.getObjectId(attribute)).append("\">").append(FormatHelper.encodeForHTMLContent(attribute.getAttDisplay())).append("</option>").toString());
            }
       	 }
      }

      buffer.append("</select>");

      return buffer.toString();

   }

   public static String createAddHolder(int col, int row, FlexType type) {
      StringBuffer buffer = new StringBuffer();

      // A spot used by a child type shows a link to that type; otherwise an add link carries this
      // cell's column and row.
      if (type!=null) {
	 String name = type.getTypeName();
	 String id = FormatHelper.getObjectId(type);

	 //Create the label
	 buffer.append(FormGenerator.startLabel());
	 buffer.append("&nbsp;");
	 buffer.append(FormGenerator.endLabel());

	 buffer.append(FormGenerator.startFormElement());
         buffer.append(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "usedByChildType_LBL", RB.objA));
	 buffer.append(new StringBuilder("<a href=\"javascript:updateFlexType('").append(id).append("')\">").append(FormatHelper.encodeForHTMLContent(name)).append("</a>").toString());
	 buffer.append(FormGenerator.endFormElement());
      } else {
         String addAttributeLabel = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexTypeRB", "addAttribute_LBL", RB.objA );
	 //Create the label
	 buffer.append(FormGenerator.startLabel());
	 buffer.append(new StringBuilder("<a href=\"javascript:updateAttributeLocation(").append(col).append(",").append(row).append(")\">").append(FormatHelper.encodeForHTMLContent(addAttributeLabel)).append("</a>").toString());
	 buffer.append(FormGenerator.endLabel());

	 buffer.append(FormGenerator.startFormElement());
	 buffer.append("&nbsp;");
	 buffer.append(FormGenerator.endFormElement());
      }

      return buffer.toString();
   }

   /**
    * Displays the read-only HTML for <tt>att</tt>.
    * @see #drawDisplay
    */
   public String drawDisplay(FlexTypeAttribute att, FlexTyped typed) throws WTException {
      // Read-only display with no supplied value.
      return drawDisplay(att, typed, false, "");
   }

   /**
    * Display read-only HTML for <tt>att</tt> using the <tt>stringValue</tt>
    * instead of looking up the actual value.
    * @see #drawDisplay
    */
   public String drawDisplay(FlexTypeAttribute att, FlexTyped typed, boolean valueOnly, String stringValue) throws WTException {
      // The attribute's display name is used as its label.
      return drawDisplay(att, typed, valueOnly, stringValue, att.getAttDisplay());
   }

	/**
	* drawDisplay - This method is used by FlexTypeGenerator to create the
	* view for an object attribute.
	* @param att - an instance of @link com.calrinor.wc.flextype.FlexTypeAttribute representing the attribute
	* @param typed - an instance of @link com.calrinor.wc.flextype.FlexTyped representing the object
	* @param valueOnly - a boolean indicating to draw just the value and not identifier
	* @param stringValue - the value to display when it is not read from the object
	* @param label - the label to display
	* @return the text representing the view
	*/
	public String drawDisplay( FlexTypeAttribute att, FlexTyped typed, boolean valueOnly, String stringValue, String label ) throws WTException {
		StringBuffer buffer = new StringBuffer();
		boolean checkedOutByOther = false;
		
		// Only construction info, measurements and BOM parts are checked for a checkout by another
		// user. The flag is read only by the image branch, where it hides the update widget. A
		// null typed fails every instanceof, so the Workable casts never see null.
		if( (typed instanceof LCSConstructionInfo || typed instanceof LCSMeasurements || typed instanceof FlexBOMPart) && VersionHelper.isCheckedOut((Workable)typed) && !VersionHelper.isCheckedOutByUser((Workable)typed) ){
			checkedOutByOther = true;
		}
		
		// When an object is given and valueOnly is false, the caller's stringValue is ignored and
		// replaced by the value read from the object.
		if (typed != null && !valueOnly) {
			stringValue =  getStringValue(att, typed);
		}

        //if this object is create mode and the attribute is not editable,
        //then we need to bring up the value prompt
        if(create && att.isAttSettable() && !ACLHelper.hasCreateAccess(att) &&
           !FormatHelper.hasContent(stringValue) && !valueOnly &&
           FormatHelper.hasContent(getDefaultValueForCreate(att, stringValue))){
           buffer.append( drawFormWidget( att, typed, true ) );

        } else {

			// Derived attributes get a null element id, so they render without the attribute key
			// as their id.
			String elementId = FormatHelper.hasContent(att.getAttDerivedFrom()) ? null : att.getAttKey();

			//If Attribute is a boolean, display as a Icon
			if( att.getAttVariableType().equals( "boolean" ) ){
				buffer.append( FormGenerator.createDisplay( label,
											stringValue,
											"BOOLEAN_FORMAT",
											null,
											true,
											new Integer(-1),
											null,
											null,
											null,
                                            elementId)
										);

			// If Attribute is a complex type, parse it before displaying
			}else if( att.isComplex() ){

				// Only moaList values are localized against the attribute's value list. Other
				// complex types are parsed without one.
				if(att.getAttVariableType().equals("moaList")){
					buffer.append( FormGenerator.createDisplay( label,
											MOAHelper.parseOutDelimsLocalized(stringValue, true, att.getAttValueList(), ClientContext.getContext().getLocale()),
											"STRING_FORMAT" )
										);
				} else if(att.getAttVariableType().equals("composite")){
					buffer.append( FormGenerator.createCompositeDisplay( label,
											stringValue,
											"STRING_FORMAT",
											att.getAttValueList(),
											ClientContext.getContext().getLocale() )
										);
				}else{
					buffer.append( FormGenerator.createDisplay( label,
											MOAHelper.parseOutDelimsLocalized(stringValue, true, null, ClientContext.getContext().getLocale()),
											"STRING_FORMAT" )
										);
				}
			}else if( att.getAttVariableType().equals( "float" ) ){
				buffer.append( FormGenerator.createDisplay( label,
											stringValue,
											"FLOAT_FORMAT",
											null,
											true,
											new Integer( att.getAttDecimalFigures() ),
											null,
											null,
											null,
                                            elementId)
										);
			}else if( att.getAttVariableType().equals( "constant" ) ){
				// Constants use the same float formatting and decimal figures as float attributes.
				buffer.append( FormGenerator.createDisplay( label,
											stringValue,
											"FLOAT_FORMAT",
											null,
											true,
											new Integer( att.getAttDecimalFigures() ),
											null,
											null,
											null,
                                            elementId)
										);
			}else if( att.getAttVariableType().equals( "derived" ) ){
				buffer.append( FormGenerator.createDisplay( label,
											stringValue,
											"FLOAT_FORMAT",
											null,
											true,
											new Integer(-1),
											null,
											null,
											null,
                                            elementId)
										);
			}else if( att.getAttVariableType().equals( "integer" ) ){
				buffer.append( FormGenerator.createDisplay( label,
											stringValue,
											"INT_FORMAT",
											null,
											true,
											new Integer(-1),
											null,
											null,
											null,
                                            elementId)
										);
            // sequence is type long
			} else if( att.getAttVariableType().equals( "sequence" ) ){
				buffer.append( FormGenerator.createDisplay( label,
											stringValue,
											"LONG_FORMAT",
											null,
											true,
											new Integer(-1),
											null,
											null,
											null,
                                            elementId)
										);

			} else if( att.getAttVariableType().equals( "currency" ) ){
				buffer.append( FormGenerator.createDisplay( label,
											stringValue,
											"CURRENCY_FORMAT",
											null,
											true,
											new Integer( att.getAttDecimalFigures() ),
											null,
											att.getCurrencyCode(),
											null,
                                            elementId)
											);
			} else if( att.getAttVariableType().equals( "uom" ) ){
				buffer.append( FormGenerator.createUOMDisplay(
											label,
											stringValue,
											att.getUomType(),
											MOAHelper.getMOACollection(att.getUnitInputTypes()),
											MOAHelper.getMOACollection(att.getPromptSigDigits())
											) );

			} else if( att.getAttVariableType().equals( "date" ) ){
				Date d = null;

				if (typed != null && !valueOnly) {
					d = (Date)att.getValue( typed );
				}

				// In valueOnly mode the date is parsed from stringValue, and a parse failure shows
				// an empty date. If typed is null and valueOnly is false, d stays null.
				if (valueOnly) {
					try {
                        if(att.isDateIncludeTime()){
                            d = FormatHelper.parseDate( FormatHelper.applyFormat(stringValue, "GMT_TO_LOCAL_FORMAT_DATE_ONLY") );                            
                        } else {
                            d = FormatHelper.parseDateIgnoreTZ( FormatHelper.applyFormat(stringValue, "DATE_ONLY_IGNORE_TZ_STRING_FORMAT") );
                        }
					} catch (ParseException e) {
						d = null;
					}
				}

                String format = "DATE_ONLY_IGNORE_TZ_STRING_FORMAT";
                // Attributes that include a time show date and time. Otherwise only the date is
                // shown, ignoring the time zone.
                if(att.isDateIncludeTime()){
                    format = "DATE_TIME_STRING_FORMAT";
                }
				buffer.append( FormGenerator.createDisplay( label, d, format, null, elementId ) );



			} else if( att.getAttVariableType().equals( "image" ) ){
				if (!valueOnly && typed != null) {
					// Revision-controlled owners are addressed by version id, so the image update
					// acts on that version.
					String ownerId = FormatHelper.getObjectId( (WTObject)typed );
					if( typed instanceof RevisionControlled ) {
						ownerId = FormatHelper.getVersionId( (RevisionControlled)typed );
					}
					if( ACLHelper.hasEditAccess(att) && !FlexTypeCache.getFlexTypeFromPath("Multi-Object").isAssignableFrom( typed.getFlexType() ) && !checkedOutByOther && FormatHelper.hasContent(moduleName)){
						buffer.append( FormGenerator.createImageWidget( att.getAttributeName(),
															label,
															stringValue,
															"UPDATE_" + moduleName,
															ownerId ) );
					} else {
						buffer.append( FormGenerator.createImageWidgetNoUpdate( stringValue ) );
					}
				} else if (valueOnly && typed != null) {
					buffer.append( FormGenerator.createImageWidgetNoUpdate( stringValue ) );
				}

			// Adding case for User List , then get the mail-to link
			}else if( att.getAttVariableType().equals( "userList" )){
				String display = "";
				String link = "";

				if( FormatHelper.hasContent( stringValue )  ){
					FlexObject user = UserCache.getUser(stringValue);
					if( user != null ){
						display = user.getString(UserCache.NAME);
						// Deleted users keep their name but get no mailto link.
						if(!user.getBoolean(UserCache.DELETED)){
							link = "mailto:" + user.getString(UserCache.EMAIL);
						}
					}
				}

				buffer.append( FormGenerator.createDisplay( label, display, "STRING_FORMAT", link, true, new Integer(-1), null, null, null, elementId ) );
			}
			else if(att.getAttVariableType().equals( "careWashImages" )){
				String key = "";
				String locale = "";
				// If the locale cannot be read, the empty string is passed on for the image URLs.
				try {
					locale = ClientContext.getContext().getLocale().toString();
				} catch(WTException we) {
					locale = "";
				}
				int index = 0;
				if (!FormatHelper.hasContent(stringValue))
				{
					// An empty value is replaced with a fixed default so that charAt can still
					// pick one character per care-wash symbol. Each symbol's index from
					// CareWashManager must fall within the string's length.
					stringValue = "AAAAA"; //default value
				}
                buffer.append( FormGenerator.createLabel( label ) );
				buffer.append( FormGenerator.startDisplay() );
				Iterator carewashOrder = CareWashManager.getSymbolOrder().iterator();
				while ( carewashOrder.hasNext() )
				{
					key = (String)carewashOrder.next();
					index = CareWashManager.getIndex(key);

					buffer.append("<img id=\"" + FormatHelper.encodeForHTMLAttribute(att.getAttributeName() + "_" + key) + "Image\" " + "src=\"" + CareWashManager.getEncodedURL(key,locale,stringValue.charAt(index)+"") + "\">");
				}
				buffer.append( FormGenerator.endDisplay() );
			}
			else if( (att.getAttVariableType().equals( "object_ref" ) || att.getAttVariableType().equals( "object_ref_list" )) && !valueOnly ){

				String currentId = stringValue;
				// A stored id of "0" counts as no reference, which leaves display and link empty.
				if ("0".equals(currentId)) {
					currentId = "";
				}
				String display = "";
				String link = null;
				ForiegnKeyDefinition def = att.getRefDefinition();
				String linkId = "";
				WTObject obj = null;
				if( FormatHelper.hasContent( currentId ) ){
					obj = (WTObject)att.getValue( typed );

					display = getObjRefDisplayValue( obj, att);
					linkId = FormatHelper.getObjectId(obj);

					// Master references are resolved to their latest iteration, so the link
					// carries a version id rather than the master's id.
					if( "master".equals( def.getRefType() ) ){
						obj = VersionHelper.latestIterationOf((Mastered)obj);
						linkId = FormatHelper.getVersionId((RevisionControlled)obj);
					} else if( "version".equals( def.getRefType() ) ){
						linkId = FormatHelper.getVersionId((RevisionControlled)obj);
					}


					if( obj instanceof WTUser ){
						String emailAddress = ((WTUser)obj).getEMail();
						if( FormatHelper.hasContent( emailAddress ) ){
							link = "mailto:" + emailAddress;
						}
					}
                    else if ( obj instanceof Mastered )
                    {
                        link = "javascript:view" + FormatHelper.applyFormat(def.getChooserModule(), "CASE_FORMAT") + "('" + linkId + "')";
                    }
					else if (linkId.indexOf("LCSImage")>-1 && displayImage)
					{
						link = "LCSImage:DisplayImage&&&&" + ((LCSImage)obj).getImageLocation();
						FormGenerator.setDisplayImage(true);
					}
					else
					{
						link = "javascript:viewObject('" + linkId + "')";
					}
				}

				
				// Users get no quick-info URL, because their link is already the mailto.
				if (obj != null && obj instanceof WTUser) {
					
					buffer.append( FormGenerator.createDisplay( label, display, "STRING_FORMAT", link, false, new Integer(0), "", "", null, elementId ) );	
				} else {
					buffer.append( FormGenerator.createDisplay( label, display, "STRING_FORMAT", link, false, new Integer(0), "", "", URL_CONTEXT+ "/jsp/main/Main.jsp?activity=GET_QUICK_INFO&oid=" + linkId, elementId ) );
				}
			}else if( att.getAttVariableType().equals("url") ){
				String value = null;

				String urlTarget = LCSProperties.get("com.calrinor.wc.flextype.UrlWidget.TargetAttribute");

				// Only "_self" and "_blank" are accepted from the property. A missing or other
				// value falls back to "_blank".
				if (urlTarget == null || (!urlTarget.equals("_self")&&!urlTarget.equals("_blank"))) {
					urlTarget = "_blank";
				}

				if(FormatHelper.hasContent(stringValue)) {
					value = FormatHelper.formatURLAddress(stringValue, urlTarget);
				}

				buffer.append( FormGenerator.createDisplay(	label, value, "STRING_FORMAT", null, false, new Integer(-1), null, null, null, elementId) );

			}else if( att.getAttVariableType().equals("textArea") ){
				buffer.append( FormGenerator.createDisplay( label,
						stringValue,
						"STRING_FORMAT",
						null,
						true,
						new Integer(-1),
						null, null, null, elementId)
				);
			}else if( att.getAttVariableType().equals("driven") ){
			    try {
					// If the key cannot be looked up, the exception is printed and the raw stored
					// key is displayed.
					if (stringValue != null && !"".equals(stringValue)) {
						stringValue = att.getAttValueList().getValue(stringValue, ClientContext.getContext().getLocale());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				buffer.append( FormGenerator.createDisplay( label,
										stringValue,
										"STRING_FORMAT",
										null,
										true,
										new Integer(-1),
										null, null, null, elementId)
								  );
			}else if( att.getAttVariableType().equals("choice") ){
			    Locale locale = ClientContext.getContext().getLocale();
				buffer.append( FormGenerator.createDisplay( label,
										att.getAttValueList().getValue(stringValue,locale),
										"STRING_FORMAT",
										null,
										true,
										new Integer(-1),
										null, null, null, elementId)
								  );
			}
            else if( att.getAttVariableType().equals("colorSelect") ){
                buffer.append(FormGenerator.createColorSelectDisplay(label, stringValue, att.getAttValueList()));
            }
            else {

				buffer.append( FormGenerator.createDisplay( label,
										stringValue,
										"STRING_FORMAT",
										null,
										true,
										new Integer(-1),
										null, null, null, elementId)
								  );
			}
        }

		return buffer.toString();
	}

	/**
	* drawDisplayNonHTML - Draws the non-HTML view for an object attribute,
	* using the attribute's display name as the label.
	* @param att - an instance of @link com.calrinor.wc.flextype.FlexTypeAttribute representing the attribute
	* @param typed - an instance of @link com.calrinor.wc.flextype.FlexTyped representing the object
	* @return the text representing the view
	*/
	public String drawDisplayNonHTML( FlexTypeAttribute att, FlexTyped typed, boolean valueOnly, String stringValue) throws WTException {

		// The label defaults to the attribute's display name.
		return drawDisplayNonHTML( att, typed, valueOnly, stringValue, att.getAttDisplay());

	}

	/**
	 * Returns a string of JSON which represents how to display
	 * the value for a given attribute, on a given typed
	 * @param att the FlexTypeAttribute to get the value from
	 * @param typed the FlexTyped to get the value from
	 * @param valueOnly if only the value is desired (such as when value exists elsewhere on the page)
	 * @param stringValue The string value of the attribute
	 * @param label the label to display
	 * @return The proper string to display on the screen
	 * @throws WTException
	 */
	public String drawDisplayNonHTML(FlexTypeAttribute att, FlexTyped typed, boolean valueOnly, String stringValue, String label) throws WTException {
		StringBuffer buf = new StringBuffer();

		// Only the image branch reads this flag. It blocks the update widget on construction info,
		// measurements and BOM parts that another user has checked out.
		boolean checkedOutByOther = false;
		//If the object is construction info, measurements or a BOM
		// and it is checked out by somebody else, then do not
		// allow update of its images
		if(
			(
				typed instanceof LCSConstructionInfo
				|| typed instanceof LCSMeasurements
				|| typed instanceof FlexBOMPart
			)

			&& VersionHelper.isCheckedOut((Workable)typed)
			&& !VersionHelper.isCheckedOutByUser((Workable)typed)
		) {
			checkedOutByOther = true;
		}

		// get the value to be displayed
		if ((typed != null) && (!valueOnly)) {
			// With valueOnly set, or with a null typed, the caller's stringValue is shown exactly
			// as passed in.
			stringValue = this.getStringValue(att, typed);
		}
		//get att key
		String attKey = (FormatHelper.hasContent(att.getAttDerivedFrom())) ? null : att.getAttKey();

		// boolean
		if (att.getAttVariableType().equals("boolean")) {
			buf.append(JSONFormGenerator.createDisplay( label, stringValue, "BOOLEAN_FORMAT", null, true, Integer.valueOf(-1), att.getAttToolTip(), null, null, attKey));

			// moa
		} else if (att.isComplex()) {

			// simple multi list
			if (att.getAttVariableType().equals("moaList")) {
				// Simple multi lists are localized through the attribute's value list. Other
				// multi-value attributes (line 102) are split with no value list.
				buf.append(JSONFormGenerator.createDisplay(label, MOAHelper.parseOutDelimsLocalized(stringValue, true, att.getAttValueList(), ClientContext.getContext().getLocale()), "STRING_FORMAT"));

				// composite
			} else if (att.getAttVariableType().equals("composite")) {
				buf.append(JSONFormGenerator.createCompositeDisplay (label, stringValue, "STRING_FORMAT", att.getAttValueList(), ClientContext.getContext().getLocale()));

				// regular moa
			} else {
				buf.append(JSONFormGenerator.createDisplay(label, MOAHelper.parseOutDelimsLocalized(stringValue, true, null, ClientContext.getContext().getLocale()), "STRING_FORMAT"));
			}

			// float
		} else if (att.getAttVariableType().equals("float")) {
			// Float and constant share the float format and are rounded to the attribute's decimal
			// figures.
			buf.append(JSONFormGenerator.createDisplay(label, stringValue, "FLOAT_FORMAT", null, true, new Integer(att.getAttDecimalFigures()), null, null, null, attKey));

			// constant
		} else if (att.getAttVariableType().equals("constant")) {
			buf.append(JSONFormGenerator.createDisplay(label, stringValue, "FLOAT_FORMAT", null, true, new Integer(att.getAttDecimalFigures()), null, null, null, attKey));

			// derived
		} else if (att.getAttVariableType().equals("derived")) {
			buf.append(JSONFormGenerator.createDisplay(label, stringValue, "FLOAT_FORMAT", null, true, Integer.valueOf(-1), null, null, null, attKey));

			// integer
		} else if (att.getAttVariableType().equals("integer")) {
			buf.append(JSONFormGenerator.createDisplay(label, stringValue, "INT_FORMAT", null, true, Integer.valueOf(-1), null, null, null, attKey));

			// sequence
		} else if (att.getAttVariableType().equals("sequence")) {
			buf.append(JSONFormGenerator.createDisplay(label, stringValue, "LONG_FORMAT", null, true, Integer.valueOf(-1), null, null, null, attKey));

			// currency
		} else if (att.getAttVariableType().equals("currency")) {
			buf.append(JSONFormGenerator.createDisplay(label, stringValue, "CURRENCY_FORMAT", null, true, new Integer(att.getAttDecimalFigures()), null, att.getCurrencyCode(), null, attKey));

			// uom
		} else if (att.getAttVariableType().equals("uom")) {
			buf.append(JSONFormGenerator.createUOMDisplay(label, stringValue, att.getUomType(),	MOAHelper.getMOACollection(att.getUnitInputTypes()), MOAHelper.getMOACollection(att.getPromptSigDigits())));

			// date
		} else if (att.getAttVariableType().equals("date")) {
			Date d = null;

			// Without valueOnly the date comes from the object. With valueOnly it is parsed from
			// stringValue. If typed is null and valueOnly is false, d stays null and an empty date
			// is shown.
			if (typed != null && !valueOnly) {
				d = (Date)att.getValue(typed);
			}

			if (valueOnly) {
				try {
					if (att.isDateIncludeTime()) {
						d = FormatHelper.parseDate(FormatHelper.applyFormat(stringValue, "GMT_TO_LOCAL_FORMAT_DATE_ONLY"));
					} else {
						d = FormatHelper.parseDateIgnoreTZ(FormatHelper.applyFormat(stringValue, "DATE_ONLY_IGNORE_TZ_STRING_FORMAT"));
					}
				} catch(ParseException e) {
					// A string that cannot be parsed is shown as no date rather than failing the
					// whole display.
					d = null;
				}
			}

			String format = "DATE_ONLY_IGNORE_TZ_STRING_FORMAT";
			if (att.isDateIncludeTime()) {
				format = "DATE_TIME_STRING_FORMAT";
			}
			buf.append(JSONFormGenerator.createDisplay(label, d, format, null, attKey));

			// image
		} else if (att.getAttVariableType().equals("image")) {
			if ((!valueOnly) && (typed != null)) {

				// Revision controlled objects are addressed by version id, so the update activity
				// targets that version.
				String ownerId = FormatHelper.getObjectId((WTObject)typed);
				if (typed instanceof RevisionControlled) {
					ownerId = FormatHelper.getVersionId((RevisionControlled)typed);
				}

				// All four conditions are needed for the editable widget. moduleName must have
				// content because it forms the "UPDATE_" activity name.
				if (ACLHelper.hasEditAccess(att) &&
						!FlexTypeCache.getFlexTypeFromPath("Multi-Object").isAssignableFrom(typed.getFlexType()) &&
						!checkedOutByOther &&
						FormatHelper.hasContent(moduleName))
				{
					buf.append(JSONFormGenerator.createImageWidget(att.getAttributeName(), label, stringValue, "UPDATE_"+moduleName, ownerId));
				} else {
					buf.append(JSONFormGenerator.createImageWidgetNoUpdate(stringValue));
				}

			} else if ((valueOnly) && (typed != null)) {
				buf.append(JSONFormGenerator.createImageWidgetNoUpdate(stringValue));
			}

			// user
		} else if (att.getAttVariableType().equals("userList")) {

			// An unknown user shows an empty name. A deleted user keeps the name but gets no
			// mailto link.
			String name = "";
			String email = "";
			if (FormatHelper.hasContent(stringValue)) {
				FlexObject user = UserCache.getUser(stringValue);
				if (user != null) {
					name = user.getString(UserCache.NAME);
					if (!user.getBoolean(UserCache.DELETED)) {
						email = "mailto:"+user.getString(UserCache.EMAIL);
					}
				}
			}
			buf.append(JSONFormGenerator.createDisplay(label, name, "STRING_FORMAT", email, true, Integer.valueOf(-1), null, null, null, attKey));

		} else if (att.getAttVariableType().equals("careWashImages")) {

			String locale = "";
			try{
				locale = ClientContext.getContext().getLocale().toString();
			} catch (WTException we){
				// If the locale lookup fails, an empty locale is passed to the symbol URLs instead
				// of aborting the display.
				locale = "";
			}

			//default to the "AAAAA" symbol string when no value is passed in
			if(!FormatHelper.hasContent(stringValue)){
				// Each symbol type reads the single character at CareWashManager.getIndex(type).
				// The string must be at least one character longer than the highest index.
				stringValue = "AAAAA";
			}

			buf.append(JSONFormGenerator.createLabel(label));
			buf.append(JSONFormGenerator.startDisplay());

			Iterator carewashOrder = CareWashManager.getSymbolOrder().iterator();
			String type = "";
			while(carewashOrder.hasNext()){
				type = (String)carewashOrder.next();
				buf.append("<img id=\"" + FormatHelper.encodeForHTMLAttribute(att.getAttributeName() + "_" + type) +"Image\" src=\"" + CareWashManager.getEncodedURL(type, locale, stringValue.charAt(CareWashManager.getIndex(type)) + "") + "\">");
			}

			buf.append(JSONFormGenerator.endDisplay());

			// foriegn object
		} else if ((att.getAttVariableType().equals("object_ref") || (att.getAttVariableType().equals("object_ref_list"))) && !valueOnly) {

			// get the current id
			String currentId = stringValue;
			// A stored id of "0" means no reference, so nothing is looked up and the link stays
			// empty.
			if ("0".equals(currentId)) {
				currentId = "";
			}
			String displayValue = "";
			String actValue = null;

			// get the fk definition
			ForiegnKeyDefinition fkDef = att.getRefDefinition();

			String value = "";
			WTObject obj = null;

			//object reference exists
			if (FormatHelper.hasContent(currentId)) {
				obj = (WTObject)att.getValue(typed);
				displayValue = getObjRefDisplayValue(obj, att);
				value = FormatHelper.getObjectId(obj);
				// Master references resolve to the latest iteration and are addressed by version
				// id. Version references also use the version id. Any other reference keeps the
				// object id.
				if ("master".equals(fkDef.getRefType())) {
					obj = VersionHelper.latestIterationOf((Mastered)obj);
					value = FormatHelper.getVersionId((RevisionControlled)obj);
				} else if ("version".equals(fkDef.getRefType())) {
					value = FormatHelper.getVersionId((RevisionControlled)obj);
				}

				if (obj instanceof WTUser) {
					String email = ((WTUser)obj).getEMail();
					if (FormatHelper.hasContent(email)) {
						actValue = "mailto:"+email;
					}
				} else if (obj instanceof Mastered) {
					actValue = "javascript:view" + FormatHelper.applyFormat(fkDef.getChooserModule(), "CASE_FORMAT") + "('" + value + "')";
				} else if(value.indexOf("LCSImage") > -1 && displayImage) {
					actValue = "LCSImage:DisplayImage" + "&&&&" + ((LCSImage)obj).getImageLocation();
					JSONFormGenerator.setDisplayImage(true);
				} else {
					actValue = "javascript:viewObject('" + value + "')";
				}
			}

			//build json that will replace the html output
			if (obj != null && obj instanceof WTUser) {
				buf.append(JSONFormGenerator.createDisplay(label, displayValue, "STRING_FORMAT", actValue, false, new Integer(0), "", "", null, attKey));
			} else {
				buf.append(JSONFormGenerator.createDisplay(label, displayValue, "STRING_FORMAT", actValue, false, new Integer(0), "", "", URL_CONTEXT + "/jsp/main/Main.jsp?activity=GET_QUICK_INFO&oid=" + value, attKey));
			}

		} else {
			// Object reference types also reach this branch when valueOnly is set, and then show
			// stringValue as plain text.
			if (att.getAttVariableType().equals("url")) {
				String url = null;
				String target = LCSProperties.get("com.calrinor.wc.flextype.UrlWidget.TargetAttribute");
				// Only "_self" and "_blank" are accepted. A missing or other configured target
				// falls back to "_blank".
				if ((target == null) || ((!target.equals("_self")) && (!target.equals("_blank")))) {
					target = "_blank";
				}

				if (FormatHelper.hasContent(stringValue)) {
					url = FormatHelper.formatURLAddress(stringValue, target);
				}
				buf.append(JSONFormGenerator.createDisplay(label, url, "STRING_FORMAT", null, false, Integer.valueOf(-1), null, null, null, attKey));

			} else if (att.getAttVariableType().equals("textArea")) {
				buf.append(JSONFormGenerator.createDisplay(label, stringValue, "STRING_FORMAT", null, true, Integer.valueOf(-1), null, null, null, attKey));
			} else if (att.getAttVariableType().equals("driven")) {
				try {
					//look up the display value in the value list
					if(stringValue != null && !"".equals(stringValue))
					{
						stringValue = att.getAttValueList().getValue(stringValue, ClientContext.getContext().getLocale());
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				buf.append(JSONFormGenerator.createDisplay(label, stringValue, "STRING_FORMAT", null, true, Integer.valueOf(-1), null, null, null, attKey));
			} else if (att.getAttVariableType().equals("choice")) {
				Locale locale = ClientContext.getContext().getLocale();
				buf.append(JSONFormGenerator.createDisplay(label, att.getAttValueList().getValue(stringValue, locale), "STRING_FORMAT", null, true, Integer.valueOf(-1), null, null, null, attKey));
			} else if (att.getAttVariableType().equals("colorSelect")) {
					buf.append(JSONFormGenerator.createColorSelectDisplay(label, stringValue, att.getAttValueList()));
			} else {
				buf.append(JSONFormGenerator.createDisplay(label, stringValue, "STRING_FORMAT", null, true, Integer.valueOf(-1), null, null, null, attKey));
			}
		}

		return buf.toString();
	}

	/**
	 * Defaults to HTML-encoding the display value.
	 */
	protected static String getObjRefDisplayValue(WTObject obj, FlexTypeAttribute att) throws WTException {
		return getObjRefDisplayValue(obj, att, true);
	}

	protected static String getObjRefDisplayValue(WTObject obj, FlexTypeAttribute att, boolean encode) throws WTException{
		StringBuilder displayValue = new StringBuilder();
		ForiegnKeyDefinition fkDef = att.getRefDefinition();

		//display value is populated in the fk definition
		if (fkDef.getFlexTypedDisplay() != null) {
			if(encode){
				displayValue.append(FormatHelper.encodeForHTMLContent((String)((FlexTyped)obj).getValue(fkDef.getFlexTypedDisplay())));
			} else {
				displayValue.append(((FlexTyped)obj).getValue(fkDef.getFlexTypedDisplay()));
			}
			FlexType fkType;
			// The attribute's own reference type takes precedence over the root type of the key
			// class.
			if(att.getRefType() != null){
				fkType = att.getRefType();
			}
			else{
				fkType = FlexTypeCache.getFlexTypeRootByClass(fkDef.getFlexTypeClass());
			}
			// Revisable types get the version identifier appended, for example "Tee" at version
			// "2" gives "Tee (2)".
			if (ReviseLogic.isFlexTypeRevisable(fkType))
				displayValue.append(" (").append(((Versioned)obj).getVersionIdentifier().getValue()).append(")");
			//standard display value using harh attribute display or user name
		} else {
			displayValue.append(fkDef.getHarhAttributeDisplay(obj));
			// For users, the harh display is replaced by the cached user name, which is always
			// HTML-encoded here regardless of encode.
			if (obj instanceof WTUser) {
				displayValue = new StringBuilder();
				displayValue.append(FormatHelper.encodeForHTMLContent(UserCache.getUser(FormatHelper.getNumericFromOid(FormatHelper.getObjectId(obj))).getData(UserCache.NAME)));
			}
		}
		return displayValue.toString();
	}

	public WTObject getForiegnObject(FlexTypeAttribute att, FlexTyped typed) throws WTException {
		// The stored reference is a Double truncated to an int id, for example 12345.0 gives
		// "12345". The definition's id prefix is then prepended for the lookup.
		String objectId = FormatHelper.format(((Double)att.getValue(typed)).intValue());
		ForiegnKeyDefinition fkDef = att.getRefDefinition();
		WTObject foreignObject = null;
		if (FormatHelper.hasContent(objectId)) {
			foreignObject = (WTObject) LCSQuery.findObjectById(fkDef.getIdPrefix() + objectId);
			// Master references are replaced by their latest iteration, so callers get a versioned
			// object.
			if("master".equals(fkDef.getRefType())){
				foreignObject = VersionHelper.latestIterationOf((Mastered)foreignObject);
			}
		}
		return foreignObject;
	}

	/**
	 * Returns the string value of the given attribute on a specific FlexTyped.
	 * @param att the FlexTypeAttribute to get the value from
	 * @param typed the FlexTyped to get the value from
	 * @return The string value of the attribute
	 * @throws WTException
	 */
	public String getStringValue(FlexTypeAttribute att, FlexTyped typed) throws WTException {
		return this.getStringValue(att, typed, false);
	}

	/**
	 * Returns the string value of the given attribute on a specific FlexTyped.
	 * @param att the FlexTypeAttribute to get the value from
	 * @param typed the FlexTyped to get the value from
	 * @param ignoreDecimalPrecision If true, ignore decimal precision
	 * @return The string value of the attribute
	 * @throws WTException
	 */
	public String getStringValue(FlexTypeAttribute att, FlexTyped typed, boolean ignoreDecimalPrecision) throws WTException {
		return att.getStringValue(typed, ignoreDecimalPrecision);
	}

	/**
	 * Returns a string of HTML which previews the given attribute: its label
	 * followed by a remove link when the type owns the attribute, or an
	 * inherited label otherwise.
	 * @param att the FlexTypeAttribute to preview
	 * @param typed the FlexTyped whose type is checked for ownership
	 * @return The proper html to display on the screen
	 * @throws WTException
	 */
	public String drawPreview(FlexTypeAttribute att, FlexTyped typed) throws WTException {

		// Owning types get a remove link. Types that inherit the attribute show an inherited label
		// instead.
		boolean isOwner = att.isOwner(typed.getFlexType());
		StringBuffer out = new StringBuffer();

		out.append(FormGenerator.startLabel(false));
		out.append(att.getAttDisplay());
		out.append(FormGenerator.endLabel());

		if (isOwner) {
			String removeLabel = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "remove_LBL", RB.objA);
			out.append(FormGenerator.startFormElement());
			out.append("<a href=\"javascript:removeAttributeLocation('").append(FormatHelper.getObjectId(att)).append("')\">").append(removeLabel).append("</a>");
			out.append(FormGenerator.endFormElement());
		} else {
			out.append(FormGenerator.startFormElement());
			out.append(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexTypeRB", "inherited_LBL", RB.objA));
			out.append(FormGenerator.endFormElement());
		}

		return out.toString();
	}

	/**
	 * These overloads fill in the defaults: null form name, no access check, no label override,
	 * and full rather than body-only output.
	 */
	public String drawFormWidget(FlexTypeAttribute att, FlexTyped typed) throws WTException {
		return drawFormWidget(att, typed, null, false);
	}

	public String drawFormWidget(FlexTypeAttribute att, FlexTyped typed, boolean checkAccess) throws WTException {
		return drawFormWidget(att, typed, null, checkAccess);
	}

	public String drawFormWidget(FlexTypeAttribute att, FlexTyped typed, String formName) throws WTException {
		return drawFormWidget(att, typed, formName, false);
	}

	public String drawFormWidget(FlexTypeAttribute att, FlexTyped typed, String formName, boolean checkAccess) throws WTException {
		return drawFormWidget(att, typed, formName, checkAccess, null);
	}

	public String drawFormWidget(FlexTypeAttribute att, FlexTyped typed, String formName, boolean checkAccess, String labelOverride) throws WTException {
		return drawFormWidget(att, typed, formName, checkAccess, labelOverride, false);
	}

	public String drawFormWidget(FlexTypeAttribute att, FlexTyped typed, String formName, boolean checkAccess, String labelOverride, boolean bodyOnly) throws WTException {
		return drawFormWidget(att, typed, formName, checkAccess, labelOverride, bodyOnly, null);
	}

    /**
     * Generates a HTML widget to present the attribute to the user for input
     *
     * @param att The attribute to be rendered
     * @param typed The object for which to be rendered
     * @param formName The attribute to be given to the widget
     * @param checkAccess A boolean value used to turn off the need to check the
     * access to the attribute.
     * @return The rendered HTML widget
     * @throws WTException
     */
    public String drawFormWidget(FlexTypeAttribute att, FlexTyped typed, String formName, boolean checkAccess, String labelOverride, boolean bodyOnly, String stringValue) throws WTException {
        // Formatted first so every later content check works on the formatted value.
        stringValue = FormatHelper.format(stringValue);

        String tooltip = null;
        String PREFIX = "";
        if (att.isUseToolTip()) {
            tooltip = att.getAttToolTip();
        }

        if (formName == null) {
            //determine form name
            if (isMultiClassForm()) {
                FlexType type = null;
                if (null != typed) {
                    type = typed.getFlexType();
                }
                else {
                    type = att.getAttFlexType();
                }
                
                
                FlexTypeScopeDefinition def = type.getFlexTypeScopeDefinition();
                // Upper-cased before the comparison, so the sentinel must stay upper case. When
                // the sentinel is returned, formName stays null and PREFIX stays empty.
                String tableUsed = def.getTableName(scope, level, type).toUpperCase();
                if (!tableUsed.equals("UNDEFINED_TABLE_REQUEST")) {
                    // In a multi-class form, fields are prefixed with their table so same-named
                    // attributes from different tables don't collide. For example, table "T" and
                    // attribute "name" give "T_name".
                    formName = tableUsed + "_" + att.getAttributeName();
                    PREFIX = tableUsed + "_";
                }
            }
            else {
                formName = att.getAttributeName();
            }
        }//only encode for html if this is custom name - getAttributeName is already encoded
        else {
            // Only caller-supplied names are encoded, to avoid double-encoding.
            formName = FormatHelper.encodeForHTMLAttribute(formName);
        }

        //determine display name
        String label = att.getAttDisplay();
        if (FormatHelper.hasContent(labelOverride)) {
            label = labelOverride;
        }

        //get the string value of the attribute
        if (typed != null && !FormatHelper.hasContent(stringValue)) {
            // true is passed, so decimal places are not trimmed when reading the stored value.
            boolean ignoreDecimalPrecision = true;
            stringValue = this.getStringValue(att, typed, ignoreDecimalPrecision);
            //if the cursor is in the create action, and the value for the attribute
            //has not been set, and the calling routine has not overridden the values,
            //check for a default value.
            if (create && !PersistenceHelper.isPersistent((WTObject) typed)) {
                stringValue = getDefaultValueForCreate(att, stringValue);
            }
        }

        StringBuffer buffer = new StringBuffer();
        // Mapped attributes are only locked when disableMappedAttributes is set on this generator.
        // The mapping check is skipped otherwise.
        boolean disableMappedAtt = this.disableMappedAttributes && this.isMappedAttribute(typed, att);
        boolean disabled = false;

        // A driven attribute that is mapped is not sent to the read-only display below. It keeps
        // its driven widget, shown disabled. This must run before the branch checks that follow,
        // because they read disableMappedAtt.
        if (disableMappedAtt && "driven".equals(att.getAttVariableType())) {
            disableMappedAtt = false;
            disabled = true;
        }
        
        // A non-updateable driven attribute in update mode is drawn disabled instead of returning
        // a display, because the branch below excludes driven types.
        if (update && !att.isAttUpdateable() && "driven".equals(att.getAttVariableType())) {
            disabled = true;
        }

        // The branches are ordered so the access check is only reached when the attribute is
        // updateable (in update) or settable (in create). A non-updateable attribute in update
        // mode returns a plain display even when checkAccess is false.
        if (update && (!att.isAttUpdateable() || disableMappedAtt) && !"driven".equals(att.getAttVariableType())) {
            buffer.append(drawDisplay(att, typed));
            return buffer.toString();
        }
        else if (create && (!att.isAttSettable() || disableMappedAtt)) {
            return drawFormWidgetDisplayOnly(att, typed, formName, stringValue);
        }
        else if (checkAccess && ((update && (!ACLHelper.hasEditAccess(att) || disableMappedAtt)) || (create && (!ACLHelper.hasCreateAccess(att) || disableMappedAtt)))) {
            //Determine if we can at least pull some sort of a string value for the field

            //If not, just draw the attribute as normal.
            if (create && (att.isAttSettable() && !ACLHelper.hasCreateAccess(att)) && FormatHelper.hasContent(stringValue)) {
                //create a hidden version of the created attribute so that it can be recorded in the object
                buffer.append(FormGenerator.createHiddenInput(formName, stringValue, "date".equals(att.getAttVariableType())));

                //and print a normale version to the screen.
                buffer.append(drawDisplay(att, typed, true, stringValue));
            } else {
                buffer.append(drawDisplay(att, typed));
            }
            return buffer.toString();
        }
        else if (att.getAttVariableType().equals("choice") || att.getAttVariableType().equals("colorSelect")) {
            Locale locale = ClientContext.getContext().getLocale();
            AttributeValueList list = att.getAttValueList();

//            For all 'choice' Attribute Types, we only want to pull the values that are accessible.
            Collection actions = new ArrayList();
            // VIEW_ACCESS is always required. Unlike moaList and composite, table edit also asks
            // for UPDATE_ACCESS here.
            actions.add("VIEW_ACCESS");
            if (update || tableEdit) {
                actions.add("UPDATE_ACCESS");
            } else if (create) {
                actions.add("CREATE_ACCESS");
            }

            Map map = att.getFilteredLocalizedMap(actions, true);

            // The clear entry is added to the map only for optional attributes in table edit.
            if (tableEdit && !att.isAttRequired()) {
                map.put(CLEAR_CELL_VALUE, WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "clearValueParen", RB.objA));
            }
            if (bodyOnly) {
                Vector order = new Vector();
                // In body-only mode, the order lists only the selectable keys.
                order.addAll(list.getSelectableKeys(locale, true));
                buffer.append(FormGenerator.createDropDownList(map, formName, stringValue, null, order));
            } else {

                Vector order = new Vector();

                //set the clear value option for table edit mode if the att is not required
                //this will always put it at the top of the list as it should be.
                if (!att.isAttRequired()) {
                    order.add(CLEAR_CELL_VALUE);
                }

                order.addAll(list.getSelectableKeys(locale, true));

                buffer.append(FormGenerator.createDropDownListWidget(label, map, formName, stringValue, "handleWidgetEvent(this);", att.isAttRequired(), true, order, null, tooltip));
            }
        } else if (att.getAttVariableType().equals("boolean")) {
            if (bodyOnly) {
                buffer.append(FormGenerator.createStandardBooleanWidgetBody(formName, stringValue, att.isAttRequired(), !tableEdit));
            } else {
                buffer.append(FormGenerator.createStandardBooleanInput(formName, label, stringValue, att.isAttRequired(), !tableEdit, tooltip));
            }
        } else if (att.getAttVariableType().equals("image")) {
           if (bodyOnly) {
               buffer.append("Image TBD");
           } else {
               buffer.append(FormGenerator.createImageWidgetNoUpdate(stringValue));
           }
        } else if (att.getAttVariableType().equals("moaList")) {
            //localize the value string
            Locale locale = ClientContext.getContext().getLocale();
            MOAHelper.localizeMOAString(stringValue, att.getAttValueList(), locale);

            AttributeValueList list = att.getAttValueList();

            //For all 'choice' Attribute Types, we only want to pull the values that are accessible.
            Collection actions = new ArrayList();

            actions.add("VIEW_ACCESS");

            if (update) {
                actions.add("UPDATE_ACCESS");
            } else if (create) {
                actions.add("CREATE_ACCESS");
            }

            Map map = att.getFilteredLocalizedMap(actions, true);

            if (bodyOnly) {
                buffer.append(FormGenerator.createMultiChoiceBody(formName, label, map, stringValue, att.isAttRequired(), new Vector((list.getSelectableKeys(locale, true))), att.isAttSortValueSet()));
            } else {
                buffer.append(FormGenerator.createMultiChoice(formName, label, map, stringValue, att.isAttRequired(), new Vector((list.getSelectableKeys(locale, true))), att.isAttSortValueSet(), tooltip));
            }
        } else if (att.getAttVariableType().equals("moaEntry")) {
            if (bodyOnly) {
                buffer.append("MultiEntry TBD");
            } else {
                buffer.append(FormGenerator.createMultiEntry(formName, label, stringValue, att.getAttGUIWidth(), att.isAttRequired(), att.isAttSortValueSet(), null, tooltip));
            }
        } else if (att.getAttVariableType().equals("composite")) {

            //For all 'choice' Attribute Types, we only want to pull the values that are accessible.
            Collection actions = new ArrayList();

            actions.add("VIEW_ACCESS");

            if (update) {
                actions.add("UPDATE_ACCESS");

            } else if (create) {
                actions.add("CREATE_ACCESS");
            }

            Map map = att.getFilteredLocalizedMap(actions, true);

            if (bodyOnly) {
                buffer.append(FormGenerator.createCompositeBody(formName, FormatHelper.encodeForJavascript(label), map, stringValue, att.isAttRequired(), att.isAttSortValueSet()));
            } else {
                buffer.append(FormGenerator.createComposite(formName, label, map, stringValue, att.isAttRequired(), att.isAttSortValueSet(), tooltip, SortHelper.sortByValListOrderNumber(att)));
            }
        } else if (att.getAttVariableType().equals("currency")) {
            //an empty value counts as zero when updating
            boolean zeroIfEmpty;
            // Equivalent to zeroIfEmpty = update. The same rule is used for float and integer.
            if (update) {
                zeroIfEmpty = true;
            } else {
                zeroIfEmpty = false;
            }
            if (bodyOnly) {
               //In a table edit mode cell and the val should not be editable so generate static display
                if (FormatHelper.hasContent(att.getAttDerivedFrom())) {
                    //If the value is derived then it shouldnt be editable in the table cell
                    stringValue = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "derivedFromOtherAttributes_LBL", RB.objA);
                    buffer.append(FormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
                } else {
                    buffer.append(FormGenerator.createCurrencyWidgetBody(formName, label, stringValue, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), zeroIfEmpty, att.getAttDecimalFigures()));
                }
            } else {
                if (FormatHelper.hasContentAllowZero(att.getAttDerivedFrom())) {
                    if (!FormatHelper.hasContent(stringValue)) {
                        //If the value is derived then it shouldnt be editable in the table cell
                        stringValue = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "derivedFromOtherAttributes_LBL", RB.objA);
                        buffer.append(FormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
                    } else {
                        //If the value is derived then it shouldnt be editable in the table cell
                        stringValue = FormatHelper.applyFormat(stringValue, "FLOAT_FORMAT", att.getAttDecimalFigures());
                        stringValue += "  (" + WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "derived_LBL", RB.objA) + ")";
                        buffer.append(FormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
                    }
                } else {
                    buffer.append(FormGenerator.createCurrencyInput(formName, label, stringValue, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), att.isAttRequired(), zeroIfEmpty, tooltip, att.getAttDecimalFigures()));
                }
            }
        } else if (att.getAttVariableType().equals("float")) {
            //an empty value counts as zero when updating
            boolean zeroIfEmpty;
            if (update) {
                zeroIfEmpty = true;
            } else {
                zeroIfEmpty = false;
            }
            if (bodyOnly) {
               //In a table edit mode cell and the val should not be editable so generate static display
                if (FormatHelper.hasContent(att.getAttDerivedFrom())) {
                    //If the value is derived then it shouldnt be editable in the table cell
                    stringValue = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "derivedFromOtherAttributes_LBL", RB.objA);
                    buffer.append(FormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
                } else {
                    buffer.append(FormGenerator.createFloatWidgetBody(formName, label, stringValue, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), zeroIfEmpty, att.getAttDecimalFigures()));
                }
            } else {
                if (FormatHelper.hasContentAllowZero(att.getAttDerivedFrom())) {
                    if (!FormatHelper.hasContent(stringValue)) {
                        //If the value is derived then it shouldnt be editable in the table cell
                        stringValue = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "derivedFromOtherAttributes_LBL", RB.objA);
                        buffer.append(FormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
                    } else {
                        //If the value is derived then it shouldnt be editable in the table cell
                        stringValue = FormatHelper.applyFormat(stringValue, "FLOAT_FORMAT", att.getAttDecimalFigures());
                        stringValue += "  (" + WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "derived_LBL", RB.objA) + ")";
                        buffer.append(FormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
                    }
                } else {
                    buffer.append(FormGenerator.createFloatInput(formName, label, stringValue, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), att.isAttRequired(), zeroIfEmpty, tooltip, att.getAttDecimalFigures()));
                }
            }
        } else if (att.getAttVariableType().equals("derivedString")) {
            // The hidden "ref" field holds the raw value, for example a formName "desc" posts as
            // "descref". It must be written before stringValue is replaced by the label or given
            // the derived suffix below.
            buffer.append("<input type=\"hidden\" value=\"" + FormatHelper.encodeForHTMLAttribute(stringValue) + "\" name=\"" + formName + "ref\" >");

            if (!FormatHelper.hasContent(stringValue)) {
                stringValue = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "derivedFromOtherAttributes_LBL", RB.objA);
            } else {
                stringValue += "  (" + WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "derived_LBL", RB.objA) + ")";
            }
            buffer.append(FormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
        } else if (att.getAttVariableType().equals("derived")) {
            //these are not stored just display them as text inputs
            buffer.append(FormGenerator.createTextInput(formName, label, stringValue, 0, 1.0F, 0.0F, true, false, att.isAttRequired(), false, tooltip));
        } else if (att.getAttVariableType().equals("constant")) {
            //these are stored but we dont want them to be editable
            buffer.append(FormGenerator.createTextInput(formName, label, stringValue, 0, 1.0F, 0.0F, true, false, att.isAttRequired(), false, tooltip));
        } else if (att.getAttVariableType().equals("integer")) {
            //an empty value counts as zero when updating
            boolean zeroIfEmpty;
            if (update) {
                zeroIfEmpty = true;
            } else {
                zeroIfEmpty = false;
            }
            if (bodyOnly) {
                buffer.append(FormGenerator.createIntegerWidgetBody(formName, label, stringValue, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), zeroIfEmpty));
            } else if (FormatHelper.hasContentAllowZero(att.getAttDerivedFrom())) {
                // Unlike float and currency, integers get no decimal formatting before the suffix.
                if (!FormatHelper.hasContent(stringValue)) {
                    //If the value is derived then it shouldnt be editable in the table cell
                    stringValue = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "derivedFromOtherAttributes_LBL", RB.objA);
                } else {
                    //If the value is derived then it shouldnt be editable in the table cell
                    stringValue += "  (" + WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "derived_LBL", RB.objA) + ")";
                }
                buffer.append(FormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
            } else {
                buffer.append(FormGenerator.createIntegerInput(formName, label, stringValue, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), att.isAttRequired(), zeroIfEmpty, tooltip));
            }
        } else if (att.getAttVariableType().equals("sequence")) {
            //if this is create and we do not have a value, we'll need to provide our sequence format
            if (!FormatHelper.hasContent(stringValue)) {
                if (create) {
                    // With no value on create, a single space is posted under formName so the
                    // field is still submitted while the display shows the next-sequence label.
                    buffer.append(FormGenerator.createHiddenInput(formName, " "));
                }
                stringValue = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "nextSequenceValue_LBL", RB.objA);
            } else if (create) {
                // An existing value on create is posted as hidden because the display itself is
                // not an input.
                buffer.append(FormGenerator.createHiddenInput(formName, stringValue));
            }


            buffer.append(FormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
        } else if (att.getAttVariableType().equals("date")) {
            if (bodyOnly) {
                buffer.append(FormGenerator.createDateInputField(formName, label, stringValue, 0, 0));
            } else {
                buffer.append(FormGenerator.createDateInput(formName, label, stringValue, 0, 0, att.isAttRequired(), tooltip));
            }
        } else if (att.getAttVariableType().equals("userList")) {
            //First get any possible value from the stringValue or, if empty, default
            String val = "";
            // The attribute default is used only when there is no value and the mode is create or
            // body-only.
            if (!FormatHelper.hasContent(stringValue) && (create || bodyOnly)) {
                val = att.getAttDefaultValue();
            } else if (FormatHelper.hasContent(stringValue)) {
                val = stringValue;
            }
            Map userlist = this.getUserListTable(att);
            boolean empty = false;
            // Key "0" is the blank or clear choice. A required attribute in table edit gets no "0"
            // entry, but empty is still true.
            if (tableEdit) {
                if (!att.isAttRequired()) {
                    userlist.put("0", WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "clearValueParen", RB.objA));
                }
                empty = true;
            } else {
                userlist.put("0", "");
            }
            //if the val is inactivated, then add it back in for good measure
            if (FormatHelper.hasContent(val)) {
                FlexObject selectedUser = UserCache.getUser(val);
                if (selectedUser != null) {
                    //val was custom set to inactive
                    if (userlist.get(val) == null) {
                        userlist.put(val, selectedUser.getString(UserCache.NAME).toString());
                    }
                }//else: val has been removed from system
            }
            if (bodyOnly) {
                buffer.append(FormGenerator.createDropDownList(userlist, formName, val, null, empty));
            } else {
                buffer.append(FormGenerator.createDropDownListWidget(label, userlist, formName, val, "handleWidgetEvent(this);", att.isAttRequired(), empty, null, null, tooltip));
            }
        } else if (att.getAttVariableType().equals("object_ref_list")) {
            // Set up before the try so the catch path has a map to add the access-denied entry to.
            Map table = new HashMap();

            boolean empty = false;

            try {
                table = this.getObjectRefListTable(att, stringValue);
                if (tableEdit) {
                    if (!att.isAttRequired()) {
                        table.put("0", WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "clearValueParen", RB.objA));
                    }
                    empty = true;
                } else {
                    table.put("0", "");
                }

            } catch (WTException e) {
                // The access-denied case is recognised only by this message text. On that path no
                // "0" entry is added and empty stays false.
                if (e.getMessage().indexOf("User does not have access to") > -1) {
                    if (typed != null) {
                        // The label is keyed by the current value so the selected entry still
                        // shows something. Without an object it is keyed by the empty string.
                        table.put(stringValue, accessDeniedLabel);
                    } else {
                        table.put("", accessDeniedLabel);
                    }
                } else {
                    // Any other failure is rethrown as a new WTException that carries only the
                    // message text.
                    throw new WTException(e.getMessage());
                }
            }

            if (bodyOnly) {
                buffer.append(FormGenerator.createDropDownList(table, formName, stringValue, null, 1, false));
            } else {
                buffer.append(FormGenerator.createDropDownListWidget(label, table, formName, stringValue, "handleWidgetEvent(this);", att.isAttRequired(), empty, null, null, tooltip));
            }
        } else if (att.getAttVariableType().equals("object_ref")) {
            String currentId = stringValue;
            // "0" is treated the same as no reference. The display text is read from
            // att.getValue(typed), not from stringValue.
            if ("0".equals(currentId)) {
                currentId = "";
            }
            String display = "";
            if(FormatHelper.hasContent(currentId)) {
                WTObject obj = (WTObject) att.getValue(typed);
                display = this.getObjRefDisplayValue(obj, att, false);
            }

            if (bodyOnly) {
                buffer.append(FormGenerator.createSimpleChooserWidget(formName, label, display, currentId, att.getRefDefinition(), FormatHelper.getObjectId(att.getRefType())));
            } else {
                buffer.append(FormGenerator.createChooserWidget(formName, label, display, currentId, att.getRefDefinition(), att.isAttRequired(), FormatHelper.getObjectId(att.getRefType()), tooltip));
            }
        } else if (att.getAttVariableType().equals("textArea")) {
            // The database column width is passed as a storage limit for the text area.
            int attStorageLimit = IntrospectionHelper.getColumnWidth(att.getClassUsed(), att.getColumnDescriptorName());
            if (bodyOnly) {
                buffer.append(FormGenerator.createTextAreaWidgetBody(formName, label, FormatHelper.format(stringValue), 0, 0, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), att.getAttGUIHeight(), att.getAttGUIWidth(), attStorageLimit));
            } else {
                buffer.append(FormGenerator.createTextAreaInput(formName, label, FormatHelper.format(stringValue), 0, 0, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), att.getAttGUIHeight(), att.getAttGUIWidth(), att.isAttRequired(), tooltip, attStorageLimit));
            }
        } else if (att.getAttVariableType().equals("careWashImages")) {
            buffer.append(drawCarewashWidget(att, formName, stringValue));
        } else if (att.getAttVariableType().equals("driven")) {
            // PREFIX is empty unless a multi-class table name was found above. disabled was set by
            // the driven rules near the top.
            buffer.append(drawDrivenFormWidget(att, typed, label, PREFIX, disabled));
        } else if (att.getAttVariableType().equals("uom")) {
            if (bodyOnly) {
                buffer.append("Unit Of Measure TBD");
            } else {
                buffer.append(FormGenerator.createUOMInput(formName, label, stringValue, att.getAttGUIWidth(), att.isAttRequired(), att.getUomType(), MOAHelper.getMOACollection(att.getUnitInputTypes()), MOAHelper.getMOACollection(att.getPromptSigDigits()), tooltip));
            }
        } else {
            if (bodyOnly) {
                buffer.append(FormGenerator.createTextWidgetBody(formName, label, stringValue, att.getAttGUIWidth(), att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), false));
            } else {
                buffer.append(FormGenerator.createTextInput(formName, label, stringValue, att.getAttGUIWidth(), att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), att.isAttRequired(), false, tooltip));
            }
        }

        return buffer.toString();
    }

    /**
     * Generates a HTML widget to present the attribute to the user for input
     *
     * @param att The attribute to be rendered
     * @param typed The object for which to be rendered
     * @param formName The attribute to be given to the widget
     * @param checkAccess A boolean value used to turn off the need to check the
     * access to the attribute.
     * @return The rendered HTML widget
     * @throws WTException
     */
    public String drawFormWidgetNonHTML(FlexTypeAttribute att, FlexTyped typed, String formName, boolean checkAccess, String labelOverride) throws WTException {
        // Delegates with false for the extra trailing argument.
        return drawFormWidgetNonHTML(att, typed, formName, checkAccess, labelOverride, false);
    }

	/**
	 * Draws a form widget, as non-HTML output, based on the underlying
	 * datatype of the passed in flextype attribute.
	 * 
	 * @param att
	 *            flextype attribute.
	 * @param typed
	 *            flextyped object
	 * @return string used to represent the attribute widget
	 */

	public String drawFormWidgetNonHTML(FlexTypeAttribute att, FlexTyped typed, String formName, boolean checkAccess, String labelOverride, boolean bodyOnly
	) throws WTException {
		// Passes no explicit value, so the value is read from the object when one is given, and no
		// mass-change menu is drawn.
		return drawFormWidgetNonHTML(att, typed, formName, checkAccess, labelOverride, bodyOnly, null, false);
	}

	/**
	 * A non-empty stringValue overrides the object's value. The widget is chosen by the
	 * attribute's variable type, and unknown types fall back to a text input.
	 */
	public String drawFormWidgetNonHTML(FlexTypeAttribute att, FlexTyped typed, String formName, boolean checkAccess, String labelOverride, boolean bodyOnly, String stringValue, boolean massChangeMenu
	) throws WTException {
		stringValue = FormatHelper.format(stringValue);
		String topText = null;
		String PREFIX = "";
		if (att.isUseToolTip()) {
			topText = att.getAttToolTip();
		}

		// Generated names in a multi-class form get the upper-cased table name as a prefix, so
		// attributes of the same name from different types do not collide. For example, table
		// "product" and attribute "name" give "PRODUCT_name". If the table is
		// "UNDEFINED_TABLE_REQUEST", formName stays null and no prefix is used.
		if (formName == null) {
			if (isMultiClassForm()) {
				FlexType type = null;
				if (typed != null) {
					type = typed.getFlexType();
				} else {
					type = att.getAttFlexType();
				}
				FlexTypeScopeDefinition def = type.getFlexTypeScopeDefinition();
				String tableUsed = def.getTableName(scope, level, type).toUpperCase();
				if (!tableUsed.equals("UNDEFINED_TABLE_REQUEST")) {
					formName = tableUsed + '_' + (att.getAttributeName());
					PREFIX = tableUsed + '_';
				}
			} else {
				formName = att.getAttributeName();
			}
		} else {
			// Only caller-supplied names are HTML-attribute encoded. Generated names are used as
			// they are.
			formName = FormatHelper.encodeForHTMLAttribute(formName);
		}

		String label = att.getAttDisplay();
		if (FormatHelper.hasContent(labelOverride)) {
			label = labelOverride;
		}

		// The raw value is fetched here. The numeric branches apply decimal formatting themselves
		// when showing a derived value.
		boolean ignoreDecimalPrecision = true;

		// A caller-supplied value always wins. The object is read only when none is given.
		// Defaults apply only on create and only while the object is not yet persisted. The cast
		// needs typed to be a WTObject.
		if (typed != null && !FormatHelper.hasContent(stringValue)) {
			stringValue = getStringValue(att, typed, ignoreDecimalPrecision);
			if (create && !PersistenceHelper.isPersistent((WTObject) typed)) {
				stringValue = getDefaultValueForCreate(att, stringValue);
			}
		}

		StringBuffer buffer = new StringBuffer();
		// Mapped attributes become read-only only when the generator has disableMappedAttributes
		// set. A mapped "driven" attribute instead keeps its own widget, drawn disabled, because
		// the flag is cleared before the branches below test it.
		boolean disableMappedAtt = disableMappedAttributes && isMappedAttribute(typed, att);
		boolean disabled = false;
		if (disableMappedAtt && "driven".equals(att.getAttVariableType())) {
			disableMappedAtt = false;
			disabled = true;
		}
		if (update && !att.isAttUpdateable() && "driven".equals(att.getAttVariableType())) {
			disabled = true;
		}

		// Branch order matters: the read-only and access checks must come before the type
		// dispatch, or a locked attribute would get an editable widget. "driven" attributes are
		// excluded here, so they always reach drawDrivenFormWidget, using the disabled flag set
		// above.
		if (update && (!att.isAttUpdateable() || disableMappedAtt) && !"driven".equals(att.getAttVariableType())) {
			buffer.append(drawDisplay(att, typed));
			return buffer.toString();
		} else if (create && (!att.isAttSettable() || disableMappedAtt)) {
			return drawFormWidgetDisplayOnly(att, typed, formName, stringValue);
		} else if (checkAccess && ((update && (!ACLHelper.hasEditAccess(att) || disableMappedAtt)) || (create && (!ACLHelper.hasCreateAccess(att) || disableMappedAtt)))) {
			buffer.append(drawDisplay(att, typed));
			return buffer.toString();
		} else if (att.getAttVariableType().equals("choice") || att.getAttVariableType().equals("colorSelect")) {
			Locale locale = ClientContext.getContext().getLocale();
			AttributeValueList list = att.getAttValueList();
			Collection actions = new ArrayList();
			actions.add("VIEW_ACCESS");
			if (update || tableEdit) {
				actions.add("UPDATE_ACCESS");
			} else if (create) {
				actions.add("CREATE_ACCESS");
			}
			Map map = att.getFilteredLocalizedMap(actions, true);
			// The clear entry is added to the map only for optional attributes in table edit.
			if (tableEdit && !att.isAttRequired()) {
				map.put(CLEAR_CELL_VALUE, WTMessage.getLocalizedMessage(
						"com.calrinor.wc.resource.FlexGeneratorRB",
						"clearValueParen", RB.objA));
			}

			// Here the order list never contains CLEAR_CELL_VALUE, even when the map holds it.
			if (bodyOnly) {

				Vector order = new Vector();
				order.addAll(list.getSelectableKeys(locale, true));

				buffer.append(JSONFormGenerator.createDropDownList(map, formName, stringValue, null, order));
			} else {

				Vector order = new Vector();
				// Here the clear key leads the order for every optional attribute, whether or not
				// tableEdit is set.
				if (!att.isAttRequired()) {
					order.add(CLEAR_CELL_VALUE);
				}
				order.addAll(list.getSelectableKeys(locale, true));

				buffer.append(JSONFormGenerator.createDropDownListWidget(label, map, formName, stringValue, "handleWidgetEvent(this);focus();", att.isAttRequired(), true, order, null, topText));
			}
		} else if (att.getAttVariableType().equals("boolean")) {
			if (bodyOnly) {
				buffer.append(JSONFormGenerator.createStandardBooleanWidgetBody(formName, stringValue, att.isAttRequired(), !this.tableEdit));
			} else {
				buffer.append(JSONFormGenerator.createStandardBooleanInput(formName, label, stringValue, att.isAttRequired(), !this.tableEdit, topText));
			}
		} else if (att.getAttVariableType().equals("image")) {
			if (bodyOnly) {
				buffer.append("Image TBD");
			} else {
				buffer.append(JSONFormGenerator.createImageWidgetNoUpdate(stringValue));
			}
		} else if (att.getAttVariableType().equals("moaList")) {

			Locale locale = ClientContext.getContext().getLocale();
			MOAHelper.localizeMOAString(stringValue, att.getAttValueList(), locale);

			AttributeValueList list = att.getAttValueList();

			Collection actions = new ArrayList();
			actions.add("VIEW_ACCESS");
			if (update) {
				actions.add("UPDATE_ACCESS");
			} else if (create) {
				actions.add("CREATE_ACCESS");
			}
			Map map = att.getFilteredLocalizedMap(actions, true);

			if (bodyOnly) {

				buffer.append(JSONFormGenerator.createMultiChoiceBody(formName, label, map, stringValue, att.isAttRequired(), new Vector(list.getSelectableKeys(locale, true)), att.isAttSortValueSet()));
			} else {
				buffer.append(JSONFormGenerator.createMultiChoice(formName, label, map, stringValue, att.isAttRequired(), new Vector(list.getSelectableKeys(locale, true)), att.isAttSortValueSet(), topText, massChangeMenu));
			}
		} else if (att.getAttVariableType().equals("moaEntry")) {
			if (bodyOnly) {
				buffer.append("MultiEntry TBD");
			} else {
				buffer.append(JSONFormGenerator.createMultiEntry(formName, label, stringValue, att.getAttGUIWidth(), att.isAttRequired(), att.isAttSortValueSet(), null, topText, massChangeMenu));
			}
		} else if (att.getAttVariableType().equals("composite")) {
			Collection actions = new ArrayList();
			actions.add("VIEW_ACCESS");
			if (update) {
				actions.add("UPDATE_ACCESS");
			} else if (create) {
				actions.add("CREATE_ACCESS");
			}
			Map map = att.getFilteredLocalizedMap(actions, true);
			if (bodyOnly) {
				buffer.append(JSONFormGenerator.createCompositeBody(formName, FormatHelper.encodeForJavascript(label), map, stringValue, att.isAttRequired(), att.isAttSortValueSet(), false));
			} else {
				buffer.append(JSONFormGenerator.createComposite(formName, label, map, stringValue, att.isAttRequired(), att.isAttSortValueSet(), topText, SortHelper.sortByValListOrderNumber(att), massChangeMenu));
			}
		} else if (att.getAttVariableType().equals("currency")) {
			// zeroIfEmpty is set only in update mode. Create passes false.
			boolean zeroIfEmpty = update;
			if (bodyOnly) {

				// The body-only check uses hasContent, while the full widget below uses
				// hasContentAllowZero to decide whether the value is derived.
				if (FormatHelper.hasContent(att.getAttDerivedFrom())) {
					stringValue = WTMessage.getLocalizedMessage(
							"com.calrinor.wc.resource.FlexGeneratorRB",
							"derivedFromOtherAttributes_LBL", RB.objA);
					buffer.append(JSONFormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
				} else {

					buffer.append(JSONFormGenerator.createCurrencyWidgetBody(formName, label, stringValue, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), zeroIfEmpty, att.getAttDecimalFigures(), massChangeMenu));
				}
			} else {
				// A derived value is shown, not edited. With no value, the placeholder label
				// appears. Otherwise the formatted value is followed by two spaces and the derived
				// label in parentheses.
				if (FormatHelper.hasContentAllowZero(att.getAttDerivedFrom())) {

					if (!FormatHelper.hasContent(stringValue)) {
						stringValue = WTMessage.getLocalizedMessage(
								"com.calrinor.wc.resource.FlexGeneratorRB",
								"derivedFromOtherAttributes_LBL", RB.objA);
						buffer.append(JSONFormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
					} else {
						stringValue = FormatHelper.applyFormat(stringValue, "FLOAT_FORMAT", att.getAttDecimalFigures());
						stringValue = stringValue + "  (" +
								WTMessage.getLocalizedMessage(
										"com.calrinor.wc.resource.FlexGeneratorRB",
										"derived_LBL", RB.objA) + ')';
						buffer.append(JSONFormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
					}
				} else {
					buffer.append(JSONFormGenerator.createCurrencyInput(formName, label, stringValue, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), att.isAttRequired(), zeroIfEmpty, topText, att.getAttDecimalFigures(), massChangeMenu));
				}
			}
		} else if (att.getAttVariableType().equals("float")) {
			boolean zeroIfEmpty = update;
			if (bodyOnly) {

				if (FormatHelper.hasContent(att.getAttDerivedFrom())) {
					stringValue = WTMessage.getLocalizedMessage(
							"com.calrinor.wc.resource.FlexGeneratorRB",
							"derivedFromOtherAttributes_LBL", RB.objA);
					buffer.append(JSONFormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
				} else {
					buffer.append(JSONFormGenerator.createFloatWidgetBody(formName, label, stringValue, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), zeroIfEmpty, att.getAttDecimalFigures(), massChangeMenu));
				}
			} else {
				if (FormatHelper.hasContentAllowZero(att.getAttDerivedFrom())) {
					if (!FormatHelper.hasContent(stringValue)) {
						stringValue = WTMessage.getLocalizedMessage(
								"com.calrinor.wc.resource.FlexGeneratorRB",
								"derivedFromOtherAttributes_LBL", RB.objA);
						buffer.append(JSONFormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
					} else {
						stringValue = FormatHelper.applyFormat(stringValue, "FLOAT_FORMAT", att.getAttDecimalFigures());
						stringValue = stringValue + "  (" +
								WTMessage.getLocalizedMessage(
										"com.calrinor.wc.resource.FlexGeneratorRB",
										"derived_LBL", RB.objA) + ')';
						buffer.append(JSONFormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
					}
				} else {
					buffer.append(JSONFormGenerator.createFloatInput(formName, label, stringValue, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), att.isAttRequired(), zeroIfEmpty, topText, att.getAttDecimalFigures(), massChangeMenu));
				}
			}

		} else if (att.getAttVariableType().equals("derivedString")) {

			// The hidden "ref" field must be written before the derived label is appended, so it
			// carries the bare value. Its value is encoded, but its name is formName plus "ref".
			buffer.append("<input type=\"hidden\" value=\"" + FormatHelper.encodeForHTMLAttribute(stringValue) + "\" name=\"" + formName + "ref\" >");
			if (!FormatHelper.hasContent(stringValue)) {
				stringValue = WTMessage.getLocalizedMessage(
						"com.calrinor.wc.resource.FlexGeneratorRB",
						"derivedFromOtherAttributes_LBL", RB.objA);
			} else {
				stringValue = stringValue + "  (" +
						WTMessage.getLocalizedMessage(
								"com.calrinor.wc.resource.FlexGeneratorRB",
								"derived_LBL", RB.objA) + ')';
			}
			buffer.append(JSONFormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));

		} else if (att.getAttVariableType().equals("derived")) {
			// Derived and constant attributes both use the same text input call, with width 0.
			buffer.append(
					JSONFormGenerator.createTextInput(formName, label, stringValue, 0, 1.0F, 0.0F, true, false, att.isAttRequired(), false, topText));
		} else if (att.getAttVariableType().equals("constant")) {
			buffer.append(JSONFormGenerator.createTextInput(formName, label, stringValue, 0, 1.0F, 0.0F, true, false, att.isAttRequired(), false, topText));
		} else if (att.getAttVariableType().equals("integer")) {
			boolean zeroIfEmpty = update;
			if (bodyOnly) {

				// Unlike float and currency, the body-only integer widget ignores
				// getAttDerivedFrom and is always editable.
				buffer.append(JSONFormGenerator.createIntegerWidgetBody(formName, label, stringValue, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), zeroIfEmpty, massChangeMenu));
			} else {
				if (FormatHelper.hasContentAllowZero(att.getAttDerivedFrom())) {
					if (!FormatHelper.hasContent(stringValue)) {
						stringValue = WTMessage.getLocalizedMessage(
								"com.calrinor.wc.resource.FlexGeneratorRB",
								"derivedFromOtherAttributes_LBL", RB.objA);
					} else {
						stringValue = stringValue + "  (" +
								WTMessage.getLocalizedMessage(
										"com.calrinor.wc.resource.FlexGeneratorRB",
										"derived_LBL", RB.objA) + ')';
					}

					buffer.append(JSONFormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));
				} else {
					buffer.append(
							JSONFormGenerator.createIntegerInput(formName, label, stringValue, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), att.isAttRequired(), zeroIfEmpty, topText, massChangeMenu));
				}
			}
		} else if (att.getAttVariableType().equals("sequence")) {
			// Sequence values are submitted only on create, through a hidden input. An empty value
			// sends a single space, and the display shows the next-sequence label.
			if (!FormatHelper.hasContent(stringValue)) {
				if (create) {
					buffer.append(JSONFormGenerator.createHiddenInput(formName, " "));
				}
				stringValue = WTMessage.getLocalizedMessage(
						"com.calrinor.wc.resource.FlexGeneratorRB",
						"nextSequenceValue_LBL", RB.objA);
			} else if (create) {
				buffer.append(JSONFormGenerator.createHiddenInput(formName, stringValue));
			}
			buffer.append(JSONFormGenerator.createDisplay(label, stringValue, "STRING_FORMAT"));

		} else if (att.getAttVariableType().equals("date")) {
			if (bodyOnly) {
				buffer.append(
						JSONFormGenerator.createDateInputField(formName, label, stringValue, 0, 0, false));
			} else {
				buffer.append(
						JSONFormGenerator.createDateInput(formName, label, stringValue, 0, 0, att.isAttRequired(), topText, massChangeMenu));
			}
		} else if (att.getAttVariableType().equals("userList")) {
			String val = "";
			// The attribute default is used only when there is no value and the mode is create or
			// bodyOnly.
			if (!FormatHelper.hasContent(stringValue) && (create || bodyOnly)) {
				val = att.getAttDefaultValue();
			} else if (FormatHelper.hasContent(stringValue)) {
				val = stringValue;
			}
			Map userlist = getUserListTable(att);

			boolean empty = false;
			// Key "0" stands for no user. In table edit it gets the clear label only for optional
			// attributes. Otherwise it maps to a blank entry.
			if (tableEdit) {
				if (!att.isAttRequired()) {
					userlist.put("0", WTMessage.getLocalizedMessage(
							"com.calrinor.wc.resource.FlexGeneratorRB",
							"clearValueParen", RB.objA));
				}
				empty = true;
			} else {
				userlist.put("0", "");
			}

			// The current user is added when missing from the list, so the selected value still
			// has an entry to show.
			if (FormatHelper.hasContent(val)) {
				FlexObject selectedUser = UserCache.getUser(val);
				if (selectedUser != null && userlist.get(val) == null) {
					userlist.put(val, selectedUser.getString(UserCache.NAME).toString());
				}
			}

			if (bodyOnly) {
				buffer.append(JSONFormGenerator.createDropDownList(userlist, formName, val, null, false));
			} else {
				buffer.append(JSONFormGenerator.createDropDownListWidget(label, userlist, formName, val, "handleWidgetEvent(this);", att.isAttRequired(), empty, null, null, topText));
			}
		} else if (att.getAttVariableType().equals("object_ref_list")) {
			Map table = new HashMap();
			boolean empty = false;
			// The access-denied case is detected by matching the message text. The selected value
			// then maps to the denied label, and no "0" entry is added.
			try {
				table = getObjectRefListTable(att, stringValue);
				if (tableEdit) {
					if (!att.isAttRequired()) {
						table.put("0", WTMessage.getLocalizedMessage(
								"com.calrinor.wc.resource.FlexGeneratorRB",
								"clearValueParen", RB.objA));
					}
					empty = true;
				} else {
					table.put("0", "");
				}
			} catch (WTException e) {
				if (e.getMessage().indexOf("User does not have access to") > -1) {
					if (typed != null) {
						table.put(stringValue, accessDeniedLabel);
					} else {
						table.put("", accessDeniedLabel);
					}
				} else {
					throw new WTException(e.getMessage());
				}
			}

			if (bodyOnly) {
				buffer.append(JSONFormGenerator.createDropDownList(table, formName, stringValue, null, 1, false));
			} else {
				buffer.append(JSONFormGenerator.createDropDownListWidget(label, table, formName, stringValue, "handleWidgetEvent(this);", att.isAttRequired(), empty, null, null, topText));
			}

		} else if (att.getAttVariableType().equals("object_ref")) {
			String currentId = stringValue;
			// "0" is treated as no reference. The display text is taken from the object through
			// att.getValue, not from stringValue.
			if ("0".equals(currentId)) {
				currentId = "";
			}
			String display = "";

			if (FormatHelper.hasContent(currentId)) {
				WTObject obj = (WTObject) att.getValue(typed);
				display = getObjRefDisplayValue(obj, att, false);
			}

			if (bodyOnly) {
				buffer.append(JSONFormGenerator.createSimpleChooserWidget(formName, label, display, currentId, att.getRefDefinition(), FormatHelper.getObjectId(att.getRefType())));
			} else {
				buffer.append(JSONFormGenerator.createChooserWidget(formName, label, display, currentId, att.getRefDefinition(), att.isAttRequired(), FormatHelper.getObjectId(att.getRefType()), topText, massChangeMenu));
			}
		} else if (att.getAttVariableType().equals("textArea")) {
			// The column width of the backing storage is passed on as the text area's storage
			// limit.
			int attStorageLimit = IntrospectionHelper.getColumnWidth(att.getClassUsed(), att.getColumnDescriptorName());
			if (bodyOnly) {
				buffer.append(JSONFormGenerator.createTextAreaWidgetBody(formName, label, FormatHelper.format(stringValue), 0, 0, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), att.getAttGUIHeight(), att.getAttGUIWidth(), attStorageLimit));
			} else {
				buffer.append(JSONFormGenerator.createTextAreaInput(formName, label, FormatHelper.format(stringValue), 0, 0, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), att.getAttGUIHeight(), att.getAttGUIWidth(), att.isAttRequired(), topText,
						attStorageLimit));
			}
		} else if (att.getAttVariableType().equals("careWashImages")) {
			buffer.append(drawCarewashWidget(att, formName, stringValue));
		} else if (att.getAttVariableType().equals("driven")) {
			buffer.append(drawDrivenFormWidget(att, typed, label, PREFIX, disabled));
		} else if (att.getAttVariableType().equals("uom")) {
			if (bodyOnly) {
				buffer.append("Unit Of Measure TBD");

			} else {
				buffer.append(JSONFormGenerator.createUOMInput(formName, label, stringValue, att.getAttGUIWidth(), att.isAttRequired(), att.getUomType(), MOAHelper.getMOACollection(att.getUnitInputTypes()), MOAHelper.getMOACollection(att.getPromptSigDigits()), topText));
			}
		} else {
			if (bodyOnly) {
				buffer.append(
						JSONFormGenerator.createTextWidgetBody(formName, label, stringValue, att.getAttGUIWidth(), att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), false));
			} else {
				buffer.append(JSONFormGenerator.createTextInput(formName, label, stringValue, att.getAttGUIWidth(), att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), att.isAttRequired(), false, topText));
			}
		}

		return buffer.toString();
	}


    protected String drawFormWidgetDisplayOnly(FlexTypeAttribute att, FlexTyped typed, String formName, String stringValue) throws WTException {
        StringBuilder sb = new StringBuilder();

        try {
            if (typed != null) {
                if (att.getAttVariableType().equals("currency") || att.getAttVariableType().equals("float")) {
                    // An empty value is stored as 0.0. Non-numeric text throws
                    // NumberFormatException, which is not caught by the handler below.
                    Double dblValue = FormatHelper.hasContent(stringValue) ? new Double(stringValue) : new Double(0.0d);
                    typed.setValue(att.getAttKey(), dblValue);
                    // The hidden input gets the number reformatted without symbols to the
                    // attribute's decimal figures, not the raw input.
                    stringValue = FormatHelper.formatWithoutSymbols(dblValue.doubleValue(), att.getAttDecimalFigures());
                } else {
                    typed.setValue(att.getAttKey(), stringValue);
                }
            }
        } catch (WTPropertyVetoException e) {
            // A vetoed value is only printed, and the display below is drawn from whatever the
            // object still holds.
            e.printStackTrace();
        }

        // The value must be set on the object before drawDisplay, which renders from the object
        // rather than from stringValue.
        sb.append(drawDisplay(att, typed));
        // The third argument is true only for date attributes.
        sb.append(FormGenerator.createHiddenInput(formName, stringValue, "date".equals(att.getAttVariableType())));

        return sb.toString();
    }
    
    /**
     * Returns the value a new object starts with. A value that already has content is returned
     * unchanged.
     */
    protected static final String getDefaultValueForCreate(FlexTypeAttribute att, String stringValue) {
        String varType = att.getAttVariableType();

        if ("date".equals(varType) && !FormatHelper.hasContent(stringValue)) {
            // A blank date gets the attribute's localized default date, not the raw default value.
            stringValue = att.getLocalizedDefaultDateValue();
        } else if ("text".equals(varType) || "textArea".equals(varType) || "choice".equals(varType) || "colorSelect".equals(varType)) {
            // Text-like types test with hasContentAllowZero, while all other types use hasContent.
            if (!FormatHelper.hasContentAllowZero(stringValue)) {
                stringValue = FormatHelper.format(att.getAttDefaultValue());
            }
        } else {
            if (!FormatHelper.hasContent(stringValue)) {
                stringValue = FormatHelper.format(att.getAttDefaultValue());
            }
        }
        return stringValue;
    }
    
    private static String drawCarewashWidget(FlexTypeAttribute att, String formName, String stringValue) {
        StringBuilder buffer = new StringBuilder();
        String tooltip = null;
        if ( att.isUseToolTip() ) {
            tooltip = att.getAttToolTip();
        }
        String value = "";
        String locale = "";
        String wash = "wash";
        String bleach = "bleach";
        String iron = "iron";
        String dryClean = "dryClean";
        String dry = "dry";
        
        try {
            locale = ClientContext.getContext().getLocale().toString();
            // Resolve to a locale that CareWashManager supports.
            locale = CareWashManager.getAvailableLocale(locale);
        } catch (WTException we) {
            // A failed locale lookup falls back to an empty locale, so the widget is still drawn.
            locale = "";
        }
        
        // With no stored value, the default codes are concatenated in the fixed order wash,
        // bleach, iron, dryClean, dry, and the positional lookup below reads them back by index.
        if ( ! FormatHelper.hasContent(stringValue) ) {
            stringValue = "";
            stringValue += CareWashManager.getDefaultCode(wash, locale);
            stringValue += CareWashManager.getDefaultCode(bleach, locale);
            stringValue += CareWashManager.getDefaultCode(iron, locale);
            stringValue += CareWashManager.getDefaultCode(dryClean, locale);
            stringValue += CareWashManager.getDefaultCode(dry, locale);
        }
        
        buffer.append(FormGenerator.startLabel(tooltip)
                + FormatHelper.encodeForHTMLContent(att.getAttDisplay()) + FormGenerator.endLabel());
        buffer.append(FormGenerator.startFormElement());
        
        // Include necessary javascript.
        buffer.append("<script type='text/javascript' src='" + URL_CONTEXT + "/javascript/carewash.js'></script>");
        // Both script files are written before the inline loadCareWashListFromArray calls further
        // down, which run as the page is parsed.
        buffer.append("<script type='text/javascript' src='" + URL_CONTEXT + CARE_WASH_SYMBOL_FILE + "'></script>\n");
        buffer.append("<table>");
        
        // Loop for creation of rows for each symbol.
        Iterator carewashOrder = CareWashManager.getSymbolOrder().iterator();
        String symbolKey = "";
        while ( carewashOrder.hasNext() ) {
            symbolKey = (String)carewashOrder.next();
            // The stored value is indexed by position, one character per symbol, so it must be
            // long enough for every index that CareWashManager.getIndex returns; a shorter value
            // throws StringIndexOutOfBoundsException.
            value = new StringBuilder().append(stringValue.charAt(CareWashManager.getIndex(symbolKey))).toString();

            buffer.append("<tr>");
            buffer.append("   <td align='center'>");
            buffer.append("<img id=\"" + formName + "_" + symbolKey + "Image\""
                    +   " parent=\"" + formName + "\""
                    +   " src=\"" + CareWashManager.getEncodedURL(symbolKey, locale, value) + "\">"
                    );
            // input field to hold a symbol value
            buffer.append("<input type=\"hidden\" value=\"" + value + "\""
                    + " id=\"" + formName + "_" + symbolKey + "Value\""
                    + "\" name=\"" + formName + "_" + symbolKey + "Value\">"
                    );
            buffer.append("</td><td>");
            // Draw the select list of chooses.
            buffer.append("<select id=\"" + formName + "_" + symbolKey + "List\""
                    +   " parent=\"" + formName + "\""
                    +   " onChange=\"setCareWashImage('" + CareWashManager.getSymbolArray(symbolKey, locale)
                    + "',  '" + formName + "', this.selectedIndex);\">"
                    + "</select>"
                    );
            // Create the select list with values and descriptions.
            buffer.append("<script>loadCareWashListFromArray(\"" + formName + "_" + symbolKey + "List\", "
                    + CareWashManager.getSymbolArray(symbolKey, locale) + "Text, '" + value + "');</script>"
                    );
            buffer.append("    </td>");
            buffer.append("</tr>\n");
        }
        
        buffer.append("</table>");
        // Create input field to hold values for all symbols.
        buffer.append("<input type=\"hidden\" value=\""
                + FormatHelper.encodeForHTMLAttribute(stringValue) + "\""
                + " id=\"" + formName + "\""
                + " name=\"" + formName + "\">"
                );

        buffer.append(FormGenerator.endFormElement());
        
        return buffer.toString();
    }

    /**
     * This method should produce the HTML for a drop down select box with the
     * options from this attributes definition in an appropriate tree or sub tree
     * (if choice is driven).
     *
     * @param att attribute
     * @param typed FlexTyped
     * @param label String
     * @param PREFIX prefix
     * @param disable is disabled
     * @return String
     * @throws WTException
     */
    public String drawDrivenFormWidget(FlexTypeAttribute att, FlexTyped typed, String label, String PREFIX, boolean disable) throws WTException {

    	
        String tooltip = null;
        if ( att.isUseToolTip() ) {
        	tooltip = att.getAttToolTip();
        } 
        
        
        StringBuilder buffer = new StringBuilder();
        int level = att.getAttTreeLevel();
        if (DEBUG) {
            System.out.println("level is :  " + level);
        }

        String attCol = "";
        String childAttCol = "";
        String parentAttCol = attCol;
        String parentAttSelect = "";
        String parentAttData = "";
        String childAttSelect = "";

        AttributeValueTree tree = att.getValueTree();
        String treeId = tree.getTreeId();

        // The tree script and the updateTreeT function are written only by the level-1 attribute,
        // so they appear once per tree even when every level of that tree is drawn.
        if (level == 1) {
            String jslocation = URL_CONTEXT + LCSProperties.get("com.calrinor.wc.flextype.AttributeValueTree.jsbaseurl") + "smart-list-tree-obj.js";
            buffer.append("<script type=\"text/javascript\" src=\"" + jslocation + "\"></script>" + "\n");
            buffer.append("<script> \n");
            String action = "";
            // Create takes precedence over update; when neither flag is set the action is empty.
            if (create) {
                action = "CREATE_ACCESS";
            } else if (update) {
                action = "UPDATE_ACCESS";
            }
            buffer.append(AttributeValueTreeRenderer.renderJSTree(tree,att.getFlexTypeViaCache(),PREFIX,action));
            buffer.append("</script> \n");
            buffer.append("<script> \n");
            buffer.append("function updateTreeT" + treeId + " (){ " + "\n");
            int drvLevel = level;
            attCol = PREFIX + att.getAttributeName();
            parentAttCol = attCol;
            // All generated references go through document.MAINFORM, so these widgets only work
            // inside a form with that name.
            parentAttSelect = "document.MAINFORM." + parentAttCol + "select";
            parentAttData = "document.MAINFORM." + parentAttCol;
            childAttSelect = "";
            String clearParentIfValueNull = "false";

            FlexTypeAttribute drivenChild = tree.getAttributeByTreeAndLevel(drvLevel + 1 + "");

            // Walks the tree downward, one level per pass, until no attribute exists at the next
            // level. Each pass wires one parent select to its child. For a three-level tree
            // starting at level 1, this emits (level 2 child, level 1 parent, false), (level 3
            // child, level 2 parent, true), then the closing call below with an empty child and
            // level 3 as parent.
            while (drivenChild != null) {
                childAttCol = PREFIX + drivenChild.getAttributeName();
                childAttSelect = "document.MAINFORM." + childAttCol + "select";
                buffer.append("  initiateDrivenWithAttValue(T" + treeId + ", " + childAttSelect + ", " + parentAttSelect + ", " + parentAttData + ", " + clearParentIfValueNull + ")" + "\n");
                parentAttCol = childAttCol;
                parentAttSelect = "document.MAINFORM." + parentAttCol + "select";
                parentAttData = "document.MAINFORM." + parentAttCol;
                childAttSelect = "";
                // Only the topmost parent keeps false; every deeper parent in the chain is passed
                // true.
                clearParentIfValueNull = "true";
                drvLevel++;
                drivenChild = tree.getAttributeByTreeAndLevel(drvLevel + 1 + "");
            }
            buffer.append("  initiateDrivenWithAttValue(T" + treeId + ", '', " + parentAttSelect + ", " + parentAttData + ", " + clearParentIfValueNull + ") " + "\n");
            buffer.append(" } \n");
            buffer.append("</script>\n");
        }

        FlexTypeAttribute child = tree.getAttributeByTreeAndLevel((level + 1) + "");
        childAttSelect = "";
        attCol = PREFIX + att.getAttributeName();
        // The hidden field named attCol carries the submitted value; the visible select is named
        // attCol plus "select".
        buffer.append("<input type=\"hidden\" id =\"T" + treeId + attCol + "\" name=\"" + attCol + "\" >" + "\n");

        parentAttSelect = attCol + "select";

        if (child != null) {
            childAttSelect = PREFIX + child.getAttributeName() + "select";
            // Records the child select's name so the page can find the next level from this field.
            buffer.append("<input type=\"hidden\" id =\"" + attCol + "selectchild1\" name=\"" + attCol + "child1\" value =\"" + childAttSelect + "\" >" + "\n");
            buffer.append(FormGenerator.createDropDownListWidget(label, new HashMap(), parentAttSelect, null, "executeChange(T" + treeId + ", document.MAINFORM." + childAttSelect + ", this.options[this.selectedIndex].value, '', this, document.MAINFORM." + attCol + ");handleWidgetEvent(this);", att.isAttRequired(), true, null, attCol,tooltip));
        } else {
            buffer.append(FormGenerator.createDropDownListWidget(label, new HashMap(), parentAttSelect, null, "executeChange(T" + treeId + ", '', '', '', this, document.MAINFORM." + attCol + ");handleWidgetEvent(this);", att.isAttRequired(), true, null, attCol,tooltip));
        }

        if (level == 1) {
            String val = "";
            // The level-1 list is loaded from the root id '0' and preselects the current value, or
            // nothing when the value is empty. A stored value that is not a String throws
            // ClassCastException.
            if (FormatHelper.hasContent((String) typed.getValue(att.getAttKey()))) {
                val = (String) typed.getValue(att.getAttKey());
            }
            buffer.append("<script>\n");
            buffer.append("executeChange(T" + treeId + ", document.MAINFORM." + parentAttSelect + ", '0', '" + FormatHelper.encodeForJavascript(val) + "', document.MAINFORM." + parentAttSelect + ", document.MAINFORM." + attCol + ");" + "\n");
            buffer.append("</script>\n");
        } else {
            String val = null;
            if (FormatHelper.hasContent((String) typed.getValue(att.getAttKey()))) {
                val = (String) typed.getValue(att.getAttKey());
            }
            // Below level 1 the options depend on the parent's current value and the values above
            // it; the resulting id selects the subtree to load. The parent attribute must exist
            // for any level above 1.
            FlexTypeAttribute parent = att.getParentAttribute();
            String value = (String) typed.getValue(parent.getAttKey());
            String[] pvals = parent.getDrivenParentArray(typed);
            String pid = tree.getIdByParentsAndValue(pvals, value);
            buffer.append("<script>\n");
            buffer.append("executeChange(T" + treeId + ", document.MAINFORM." + parentAttSelect + ", '" + pid + "', '" + FormatHelper.encodeForJavascript(val) + "', document.MAINFORM." + parentAttSelect + ", document.MAINFORM." + attCol + ");" + "\n");
            buffer.append("</script>\n");

        }
        // Disabling is written after the populating script, so the select already exists and is
        // filled when it runs.
        if (disable) {
            buffer.append("<script>");
            buffer.append("document.MAINFORM." + parentAttSelect + ".disabled=true;");
            buffer.append("</script>");
        }

        return buffer.toString();
    }

    /**
     * Return the default HTML for the given FlexTypeAttribute.
     *
     * @param att the given attribute to draw
     * @param formName The name of the form
     * @param label the label of the widget
     * @throws WTException 
     * @return The HTML String
     */
    public String drawDefaultFormWidget(FlexTypeAttribute att, String formName, String label) throws WTException {
        // The widget shows the attribute's configured default, never a value from an object.
        String stringValue = att.getAttDefaultValue();

        // Without a form name, the attribute name becomes the field name.
        if (formName == null) {
            formName = att.getAttributeName();
        }

        Locale locale = ClientContext.getContext().getLocale();
        StringBuffer buffer = new StringBuffer();

        if (att.getAttVariableType().equals("choice") || att.getAttVariableType().equals("colorSelect")) {
            AttributeValueList list = att.getAttValueList();

            buffer.append(FormGenerator.createDropDownListWidget(label, list.toLocalizedMapSelectable(locale), formName,
                    stringValue, null, false, new Vector(list.getSelectableKeys(locale, true))));
        } else if (att.getAttVariableType().equals("boolean")) {
            buffer.append(FormGenerator.createBooleanDropDownWidget(label, formName, stringValue, null, false));
        } else if (att.getAttVariableType().equals("image")) {
            buffer.append(FormGenerator.createPlaceholder());
        } else if (att.getAttVariableType().equals("moaList")) {
            MOAHelper.localizeMOAString(stringValue, att.getAttValueList(), locale);
            AttributeValueList list = att.getAttValueList();
            buffer.append(FormGenerator.createMultiChoice(formName, label, list.toLocalizedMapSelectable(locale),
                    stringValue, false, new Vector(list.getSelectableKeys(locale, true)), att.isAttSortValueSet()));
        } else if (att.getAttVariableType().equals("moaEntry")) {
            buffer.append(FormGenerator.createMultiEntry(formName, label, stringValue, att.getAttGUIWidth(), att.isAttRequired(), att.isAttSortValueSet()));
        } else if (att.getAttVariableType().equals("composite")) {
            buffer.append(FormGenerator.createComposite(formName, label, att.getAttValueList().toLocalizedMapSelectable(locale),
                    stringValue, att.isAttRequired(), att.isAttSortValueSet()));
        } else if (att.getAttVariableType().equals("currency")) {
            boolean zeroIfEmpty = false; //defaulting to false for now so it doesn't always fill in 0.00
            String currencySymbolLabel = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "currencySymbol_LBL", RB.objA);

            buffer.append(FormGenerator.createCurrencyInput(formName, label, stringValue,
                    10, att.getAttLowerLimit(), att.getAttUpperLimit(),
                    att.isAttUseUpperLimit(), att.isAttUseLowerLimit(),
                    false, zeroIfEmpty, null, att.getAttDecimalFigures()));

            // The currency code select always uses the field name "currencyCode", whatever
            // formName is.
            buffer.append(FormGenerator.createDropDownListWidget(currencySymbolLabel,
                    DefaultLocaleHelper.getCurrencyCodes(),
                    "currencyCode",
                    att.getCurrencyCode(), "", false));

        } else if (att.getAttVariableType().equals("float") || att.getAttVariableType().equals("uom")) {
            boolean zeroIfEmpty = update;//defaulting to false for create (we don't want floats etc always filling in with 0)
            buffer.append(FormGenerator.createFloatInput(formName, label, stringValue,
                    10, att.getAttLowerLimit(), att.getAttUpperLimit(),
                    att.isAttUseUpperLimit(), att.isAttUseLowerLimit(),
                    false, zeroIfEmpty, null, att.getAttDecimalFigures()));
        } else if (att.getAttVariableType().equals("derivedString")) {
            buffer.append(FormGenerator.createPlaceholder());
        } else if (att.getAttVariableType().equals("derived")) {
            buffer.append(FormGenerator.createPlaceholder());
        } else if (att.getAttVariableType().equals("constant")) {
            buffer.append(FormGenerator.createPlaceholder());
        } else if (att.getAttVariableType().equals("integer")) {
            boolean zeroIfEmpty = update;//defaulting to false for create (we don't want floats etc always filling in with 0)
            buffer.append(FormGenerator.createIntegerInput(formName, label, stringValue,
                    10, att.getAttLowerLimit(), att.getAttUpperLimit(),
                    att.isAttUseUpperLimit(), att.isAttUseLowerLimit(),
                    false, zeroIfEmpty));
        } else if (att.getAttVariableType().equals("sequence")) {

            buffer.append(FormGenerator.createPlaceholder());
        } else if (att.getAttVariableType().equals("date")) {
			String defaultToCurrentDateLabel = WTMessage
					.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "defaultToCurrentDate_LBL", RB.objA);
			String notSettingToCurrentLabel = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "notSettingToCurrent_LBL",
					RB.objA);

			// The checkbox starts checked only when the additional parameter is exactly the string
			// "true".
			buffer.append(FormGenerator.createStandardBooleanInput("currentAsDefault",
					defaultToCurrentDateLabel,
					"true".equals(att.getAddtlParam("DATE_DEFAULT_TO_CURRENT")),  //checking if key exists and has a value of 'true'
					false));

			try {
				// The stored default is read as yyyy/MM/dd in GMT and formatted ignoring time
				// zone, so the shown day does not move with the user's zone. If it does not parse,
				// the raw default is shown as is.
				if (FormatHelper.hasContent(stringValue)) {
					stringValue = FormatHelper.formatIgnoreTimeZone(FormatHelper.parseDate(att.getAttDefaultValue(),
							"yyyy/MM/dd", TimeZone.getTimeZone("GMT")));
				}
			} catch (ParseException pe) {
				stringValue = FormatHelper.format(att.getAttDefaultValue());
			}
			buffer.append(FormGenerator.createDateInput(formName, label, stringValue, 0, 0, false,
					notSettingToCurrentLabel, false));

		} else if (att.getAttVariableType().equals("userList")) {
			buffer.append(FormGenerator.createUserSelect(att.getAttUserListGroups(), label, formName, stringValue, false));
		} else if (att.getAttVariableType().equals("object_ref_list")) {
            buffer.append(FormGenerator.createPlaceholder());
        } else if (att.getAttVariableType().equals("object_ref")) {
            buffer.append(FormGenerator.createPlaceholder());
        } else if (att.getAttVariableType().equals("textArea")) {
            // The text area's character limit comes from the width of the database column behind
            // the attribute.
            int attStorageLimit = IntrospectionHelper.getColumnWidth(att.getClassUsed(), att.getColumnDescriptorName());
            buffer.append(FormGenerator.createTextAreaInput(formName, label, FormatHelper.format(stringValue), 0, 0,
                    att.getAttLowerLimit(), att.getAttUpperLimit(),
                    att.isAttUseUpperLimit(), att.isAttUseLowerLimit(),
                    att.getAttGUIHeight(), att.getAttGUIWidth(), false, null, attStorageLimit));
        } else if (att.getAttVariableType().equals("driven")) {
            // Types without an editable default, such as image, derived, sequence, object
            // references and driven, get only a placeholder.
            buffer.append(FormGenerator.createPlaceholder());
        } else {
        	// Any type not matched above falls back to a plain text input.
        	buffer.append(FormGenerator.createTextInput(formName, label, stringValue, att.getAttGUIWidth(),
                    att.getAttLowerLimit(), att.getAttUpperLimit(),
                    att.isAttUseUpperLimit(), att.isAttUseLowerLimit(),
                    false));
        }	
        return buffer.toString();
    }	

    /**
     * Creates a widget targeted on getting a single variable-type specific answer
     * @param att the FlexTypeAttribute to generate the widget for
     * @param formName the name of the generated form field
     * @param label the label of the widget
     **/
    public String createDefaultSearchCriteriaWidget(FlexTypeAttribute att, FlexType type, String formName, String label) throws WTException {
        StringBuffer buffer = new StringBuffer();

        String val = null;
        // This variant ignores any current criteria. Only the attribute's search default is
        // preselected.
        if(att.getAttSearchDefaultValue()!= null)
        {
        	val = att.getAttSearchDefaultValue();
        }

        //Explore the different type possiblities
        if(att.getAttVariableType().equals("choice") || att.getAttVariableType().equals("colorSelect")){
			AttributeValueList list = att.getAttValueList();

		    buffer.append(FormGenerator.createMultiChoice(formName, label,
				att.getAttValueList().toLocalizedMapAll(ClientContext.getContext().getLocale()), val, false, new Vector(list.getSelectableKeys(ClientContext.getContext().getLocale(), true))));

        } else if(att.getAttVariableType().equals("moaList")){
			AttributeValueList list = att.getAttValueList();

            buffer.append(FormGenerator.createMultiChoice(formName, label,
                list.toLocalizedMapAll(ClientContext.getContext().getLocale()), val, false,
                new Vector(list.getSelectableKeys(ClientContext.getContext().getLocale(), true)), att.isAttSortValueSet()));
        } else if(att.getAttVariableType().equals("composite")){
            // Composite attributes pass no selectable keys, unlike choice and moaList.
            buffer.append(FormGenerator.createMultiChoice(formName, label,
				att.getAttValueList().toLocalizedMapAll(ClientContext.getContext().getLocale()), val, false,
				null, att.isAttSortValueSet()));

		} else if (att.getAttVariableType().equals("driven")) {
			Map values = att.getAttValueList().toLocalizedMapAll(ClientContext.getContext().getLocale());
			buffer.append(FormGenerator.createMultiChoice(formName, label, values, val, false));
	    }
        else if(att.getAttVariableType().equals("boolean")){
            buffer.append(FormGenerator.createBooleanDropDownWidget(label, formName, val, null, false));
        }
        else if(att.getAttVariableType().equals("userList")) {
            buffer.append(FormGenerator.createUserSelect(att.getAttUserListGroups(), label, formName, val, false));
        }
        else if(att.getAttVariableType().equals("object_ref_list")) {
            // Object references and dates get only a placeholder here, not an input.
            buffer.append(FormGenerator.createPlaceholder());
        }
        else if(att.getAttVariableType().equals("object_ref")){
            buffer.append(FormGenerator.createPlaceholder());
        }
        else if(att.getAttVariableType().equals("date")){
	        buffer.append(FormGenerator.createPlaceholder());
        }
        else if(att.getAttVariableType().equals("currency")) {
            buffer.append(FormGenerator.createCurrencyInput(formName, label, val, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), false, false, false));
        }
        else if(att.getAttVariableType().equals("integer")) {
            buffer.append(FormGenerator.createIntegerInput(formName, label, val, 10 , att.getAttLowerLimit(), att.getAttUpperLimit(), false, false, false));
        }
        else if(att.getAttVariableType().equals("float")) {
            buffer.append(FormGenerator.createFloatInput(formName, label, val, 10 , att.getAttLowerLimit(), att.getAttUpperLimit(), false, false, false));
        }
        else
{
            buffer.append(FormGenerator.createTextInput(formName, label, val, att.getAttGUIWidth(), 40, false));
        }

        return buffer.toString();
    }

    /**
     * Draws a "go to" drop down which jumps to the selected anchor of the page.
     *
     * @param selectId the prefix of the select element name
     * @return the html of the widget
     */
    public String drawAttributeGroupNavigationWidget(String selectId) throws WTException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<span class=\"PAGEHEADINGTEXT\">");
        buffer.append(FormatHelper.encodeForHTMLContent(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FlexGeneratorRB", "GO_TO", RB.objA)));
        // On change, the page jumps to the chosen option's anchor and the select is reset to
        // blank, so picking the same entry again still fires. Only the blank option is written
        // here.
        buffer.append("<select name=\"" + FormatHelper.encodeForHTMLAttribute(selectId) + "_Select\" onChange=\"javascript:window.location.hash=this.options[this.selectedIndex].value; this.value=''\" >");
        buffer.append("<option value=\"\"></option>");
        buffer.append("</select>");
        buffer.append("</span>");
        return buffer.toString();
    }

    public String generateSearchCriteriaInput(FlexType type, HttpServletRequest request) throws WTException {
        // The request parameters are flattened into a map, and hard attributes are included by
        // default.
        return generateSearchCriteriaInput(type, RequestHelper.hashRequest(request), true);
    }

    public String generateSearchCriteriaInput(FlexType type, HttpServletRequest request, boolean includeHard) throws WTException {
        return generateSearchCriteriaInput(type, RequestHelper.hashRequest(request), includeHard);
    }

    public String generateSearchCriteriaInput(FlexType type, Map criteria, boolean includeHard) throws WTException {
        // This uses an empty list of extra attributes, so only the type's searchable attributes
        // are laid out.
        return generateSearchCriteriaInput(type, criteria, includeHard, new ArrayList());
    }

    /**
     * Generates the search criteria input table for the searchable attributes of the type,
     * plus the given additional attributes.
     */
    public String generateSearchCriteriaInput(FlexType type, Map criteria, boolean includeHard, Collection<FlexTypeAttribute> additionalAttributes) throws WTException {
        StringBuffer buffer = new StringBuffer();
        // The searchable attributes are copied into a new list, so the additions and removals
        // below never touch the collection returned by the type.
        List<FlexTypeAttribute> attList = new ArrayList<>(type.getSearchableAttributes(scope, level, singleLevel));
        if(additionalAttributes != null){
            for(FlexTypeAttribute tatt : additionalAttributes){
                // An attribute that is already searchable is not added twice.
                if(!attList.contains(tatt)){
                    attList.add(tatt);
                }
            }
        }

        // Drop the attributes which are mapped to attributes of the mapped object's type
        boolean addMappedCriteria = FormatHelper.parseBoolean((String) criteria.get("addMappedCriteria"));
        if(addMappedCriteria){
            String mappedObjectId = (String) criteria.get("mappedObjectId");
            String mappedScope = (String) criteria.get("mappedScope");
            String mappedLevel = (String) criteria.get("mappedLevel");
            FlexTyped mappedObject = (FlexTyped) LCSQuery.findObjectById(mappedObjectId);
            FlexType mappedType = mappedObject.getFlexType();
            List<FlexTypeAttribute> toRemove = new ArrayList<>();
            type.getAllAttributesUsedBy(mappedObject);
            // An attribute is dropped when it maps to an attribute of the mapped object's type, so
            // it is not offered twice.
            for(FlexTypeAttribute fta : attList){
                if(FlexTypeCache.isMappedToAttribute(mappedType, fta)){
                    toRemove.add(fta);
                }
            }
            // Matches are gathered first and removed after the loop, since removing inside the
            // for-each would break the iteration.
            attList.removeAll(toRemove);
        }

        Collection attributes = null;
        if(attList != null && attList.size() > 0){
            FlexTyped obj = null;
            try{
                // A throwaway instance of the type's class is built and given this FlexType, so
                // the attribute table has a typed object to lay out against.
                Class objClass = Class.forName(type.getTypeClass());
                obj = (FlexTyped) objClass.newInstance();
                if(obj != null){
                    obj.setFlexType(type);
                    attributes = SortHelper.sortByComparableAttribute(attList, "sortingValue");
                    // These two flags are instance state that is set only around the layout call
                    // so layoutAttributeTable can draw search inputs. Both are cleared again
                    // before returning, even when the table was skipped.
                    searchCriteriaLayout = true;
                    searchCriteriaInput = true;
                    buffer.append(layoutAttributeTable(attributes, obj, 2, 2, true, criteria, additionalAttributes));
                }
            }
            catch(ClassNotFoundException | InstantiationException | IllegalAccessException | WTPropertyVetoException e){
                // If the class cannot be loaded or created, only the stack trace is printed. The
                // attribute table is then left out, but the hard criteria are still appended.
                e.printStackTrace();
            }
        }
        if(includeHard){
            buffer.append(SearchFormGenerator.createHardAttributeCriteriaInput(type, scope, level, criteria));
        }
        // The flags are cleared after the hard-attribute criteria, so they never carry over into a
        // later call on the same generator.
        searchCriteriaLayout = false;
        searchCriteriaInput = false;
        return buffer.toString();
    }

    /**
     * Builds the flex object sort string.
     *
     * @param type
     * @return the sort string with the attribute based sort ordering, null if none found
     */
    public String getPropertySortString(FlexType type){
		String property = PropertySortHelper.get(type.getFullName(true));
		// This walks up the type tree until a sort property is found. If the root has none either,
		// null is returned.
		while(property == null && !type.isTypeRoot()){
			type = type.getTypeParent();
			property = PropertySortHelper.get(type.getFullName(true));
		};
		return property;
	}

    /**
     * Creates a widget targeted on getting a single variable-type specific answer
     * @param att the FlexTypeAttribute to generate the widget for
     * @param request the HttpServletRequest containing the individual parts of the search criteria
     **/
     public String createSearchCriteriaWidget(FlexTypeAttribute att, FlexType type, HttpServletRequest request) throws WTException {
 		return createSearchCriteriaWidget(att, type, RequestHelper.hashRequest(request));
 	 }

	/**
	 * Creates a widget targeted on getting a single variable-type specific answer
     * @param att the FlexTypeAttribute to generate the widget for
     * @param criteria the Map containing the individual parts of the search criteria
     **/
      public String createSearchCriteriaWidget(FlexTypeAttribute att, FlexType type, Map criteria) throws WTException {
		 return createSearchCriteriaWidget(att, type, criteria, null);
	 }

	 /**
     * Creates a widget targeted on getting a single variable-type specific answer
     * @param att the FlexTypeAttribute to generate the widget for
     * @param criteria the Map containing the individual parts of the search criteria
     **/
     public String createSearchCriteriaWidget(FlexTypeAttribute att, FlexType type, Map criteria, String searchCriteriaIndexOverride) throws WTException {
		 return createSearchCriteriaWidget(att, type, criteria, searchCriteriaIndexOverride, false);
	}
    
     /**
      * Creates a widget targeted on getting a single variable-type specific answer
      * @param att the FlexTypeAttribute to generate the widget for
      * @param criteria the Map containing the individual parts of the search criteria
      **/
      public String createSearchCriteriaWidget(FlexTypeAttribute att, FlexType type, Map criteria, String searchCriteriaIndexOverride, boolean useObjectReferenceChooser) throws WTException {
 		 return createSearchCriteriaWidget(att, type, criteria, searchCriteriaIndexOverride, useObjectReferenceChooser, "");
 	}

      /**
       * Creates a widget targeted on getting a single variable-type specific answer
       * @param att the FlexTypeAttribute to generate the widget for
       * @param criteria the Map containing the individual parts of the search criteria
       **/
       public String createSearchCriteriaWidget(FlexTypeAttribute att, FlexType type, Map criteria, String searchCriteriaIndexOverride, boolean useObjectReferenceChooser, String labelPrefix) throws WTException {
  		 String label = att.getAttDisplay();
  		 if(FormatHelper.hasContent(labelPrefix)){
  			 // The prefix is joined with a single backslash, so "Colorway" and "Name" give
  			 // "Colorway\Name".
  			 label = labelPrefix + "\\" + label;
  		 }
  		 
  		// Attributes the user cannot view produce no widget at all.
  		if(!ACLHelper.hasViewAccess(att)) return "";
  		String scIndex = att.getSearchCriteriaIndex(scope, level);
  		// A non-empty override replaces the attribute's own index. That index is both the form
  		// field name and the key read from criteria.
  		if(FormatHelper.hasContent(searchCriteriaIndexOverride))scIndex = searchCriteriaIndexOverride;
  		StringBuffer buffer = new StringBuffer();

  		String val = null;
  		// A value already present in the criteria takes precedence over the attribute's search
  		// default.
  		if(criteria.get(scIndex)!= null){
  			val = (String)criteria.get(scIndex);
  		} else if(att.getAttSearchDefaultValue()!= null){
  			val = att.getAttSearchDefaultValue();
  		}

  		//Explore the different type possiblities
  		if(att.getAttVariableType().equals("choice") || att.getAttVariableType().equals("moaList") || att.getAttVariableType().equals("colorSelect")){
  			AttributeValueList list = att.getAttValueList();
 		    buffer.append(FormGenerator.createMultiChoice(scIndex, label,
 		    		att.getFilteredLocalizedMap("VIEW_ACCESS"), 
 		    		val, false, new Vector(list.getSelectableKeys(ClientContext.getContext().getLocale(), true)), att.isAttSortValueSet()));

         } else if(att.getAttVariableType().equals("composite")){
  			 AttributeValueList list = att.getAttValueList();
  			 buffer.append(FormGenerator.createMultiChoice(scIndex, label,
  				 att.getFilteredLocalizedMap("VIEW_ACCESS"),
         val, false, new Vector(list.getSelectableKeys(ClientContext.getContext().getLocale(), true)), att.isAttSortValueSet()));

 		} else if (att.getAttVariableType().equals("driven")) {
 			Map values = att.getFilteredLocalizedMap("VIEW_ACCESS");
 			buffer.append(FormGenerator.createMultiChoice(scIndex, label, values, val, false));
 		}
        else if(att.getAttVariableType().equals("boolean")){
            buffer.append(FormGenerator.createBooleanDropDownWidget(label, scIndex, val, (String) criteria.get(att.getAttributeName()), false));
        }
        else if(att.getAttVariableType().equals("userList")) {
            buffer.append(FormGenerator.createUserSelect(att.getAttUserListGroups(), label, scIndex, val, false));
        }
        else if(att.getAttVariableType().equals("object_ref_list")) {
        	if(useObjectReferenceChooser){
        		ForiegnKeyDefinition def = att.getRefDefinition();
        		String display = "";
        		String currentId = (String) criteria.get(scIndex);
        		if(FormatHelper.hasContent(currentId)) {
        			// This marker value means "search for empty". It shows the localized empty
        			// label instead of looking up an object.
        			if("EMPTY-CRITERIA-HOLDER".equals(currentId)){
        				display = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "emptyLowerCase_LBL",RB.objA);
        			}else{
        				// The stored criterion holds only the id part, so the definition's prefix
        				// is put in front to form the full object id.
        				WTObject obj = (WTObject) LCSQuery.findObjectById(def.getIdPrefix() + currentId);
        				display = getObjRefDisplayValue(obj, att);
        			}
        		}
        			
        		buffer.append(FormGenerator.createChooserWidget(scIndex,label,display,currentId,att.getRefDefinition(), false, FormatHelper.getObjectId(att.getRefType())));
        	}else{
        		Map table = new HashMap();
        		try{
        			table = getObjectRefListTable(att);
        			buffer.append(FormGenerator.createDropDownListWidget(label, table, scIndex, val, null, false));
        		}
        		catch(WTException e){
        			// Access is detected by matching the exception text, and any other WTException
        			// is thrown again.
        			if(!(e.getMessage().indexOf("User does not have access to") > -1))
            		{
            			throw new WTException(e.getMessage());
            		}
            		else
            		{
            			String accessDeniedLabel = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.ExceptionRB","accessToListValuesDenied_LBL",RB.objA);
            			// On denied access the drop-down gets a single blank-keyed entry holding
            			// the denied label, with "error" passed as the selected value.
            			table.put(" ",accessDeniedLabel);
            			buffer.append(FormGenerator.createDropDownListWidget(label, table, scIndex, "error", null, false, false));
            		}
        		}
        	}
        }
        else if(att.getAttVariableType().equals("object_ref")){
           ForiegnKeyDefinition def = att.getRefDefinition();
           String display = "";
           String currentId = (String) criteria.get(scIndex);
           if(FormatHelper.hasContent(currentId)) {
				if("EMPTY-CRITERIA-HOLDER".equals(currentId)){
					display = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "emptyLowerCase_LBL",RB.objA);
				}else{
	            	WTObject obj = (WTObject) LCSQuery.findObjectById(def.getIdPrefix() + currentId);
	            	display = getObjRefDisplayValue(obj, att);
				}
           }
           buffer.append(FormGenerator.createChooserWidget(scIndex,label,display,currentId,att.getRefDefinition(), false, FormatHelper.getObjectId(att.getRefType())));
        }
        else if(att.getAttVariableType().equals("date")){
        	String value = (String)criteria.get(scIndex);
			// A combined value such as "<from>" + RANGE_DELIM + "<to>" is split at the first
			// delimiter into the From/To DateString keys. This happens only when neither part is
			// already present, so explicit parts always win. The caller's criteria map is changed.
			if(FormatHelper.hasContent(value) && value.indexOf(FiltersList.RANGE_DELIM) > -1){
				if(!FormatHelper.hasContent((String) criteria.get(scIndex + "From" +
	                    "DateString")) && !FormatHelper.hasContent(
	                    (String) criteria.get(scIndex + "To" + "DateString"))){
						
						// we have a range value but no parts
						String from = value.substring( 0 , value.indexOf(FiltersList.RANGE_DELIM));
						String to = value.substring( value.indexOf(FiltersList.RANGE_DELIM) + FiltersList.RANGE_DELIM.length());
						criteria.put(scIndex + "From" +
			                    "DateString", from);
						criteria.put(scIndex + "To" +
			                    "DateString", to);
				}
			}
			buffer.append(SearchFormGenerator.createDateRangeSearchWidget(label, scIndex, criteria));
        }
        else if(att.getAttVariableType().equals("currency") || att.getAttVariableType().equals("float") || att.getAttVariableType().equals("integer") || att.getAttVariableType().equals("sequence")){
		  	boolean useConstraints;
            if(att.getAttVariableType().equals("currency")){
                // Each numeric kind reads its own property. Both sequence and integer fall through
                // to the integer property.
                useConstraints = LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.createSearchCriteriaWidget.useCurrencyConstraints");
            } else if(att.getAttVariableType().equals("float")){
                useConstraints = LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.createSearchCriteriaWidget.useFloatConstraints");
            } else {
                useConstraints = LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.createSearchCriteriaWidget.useIntegerConstraints");
            }
            
            String value = (String)criteria.get(scIndex);
			// This is the same split as for dates, but into the plain From/To keys. For example,
			// "5" + RANGE_DELIM + "10" puts "5" under scIndex + "From" and "10" under scIndex +
			// "To".
			if(FormatHelper.hasContent(value) && value.indexOf(FiltersList.RANGE_DELIM) > -1){
				if(!FormatHelper.hasContent((String) criteria.get(scIndex + "From")) && !FormatHelper.hasContent(
	                    (String) criteria.get(scIndex + "To"))){
						
						// we have a range value but no parts
						String from = value.substring( 0 , value.indexOf(FiltersList.RANGE_DELIM));
						String to = value.substring( value.indexOf(FiltersList.RANGE_DELIM) + FiltersList.RANGE_DELIM.length());
						criteria.put(scIndex + "From", from);
						criteria.put(scIndex + "To", to);
				}
			}
			
		 	if(!useConstraints){
		 		// Without constraints, the limits are still passed but both use-limit flags are
		 		// false, so the limits are not applied.
		 		buffer.append(SearchFormGenerator.createNumRangeSearchWidget(att.getAttVariableType(), label, scIndex, att.getAttLowerLimit(), att.getAttUpperLimit(), false, false, criteria, att.getAttDecimalFigures()));
			} else if(att.getAttVariableType().equals("sequence")){
				// A sequence with constraints on passes the flags as false and true and no decimal
				// figures.
				buffer.append(SearchFormGenerator.createNumRangeSearchWidget(att.getAttVariableType(), label, scIndex, att.getAttLowerLimit(), att.getAttUpperLimit(), false, true, criteria));
		 	} else {
				buffer.append(SearchFormGenerator.createNumRangeSearchWidget(att.getAttVariableType(), label, scIndex, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), criteria, att.getAttDecimalFigures()));
		 	}
        }
        else if(att.getAttVariableType().equals("text")){
  			boolean useConstraints = LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.createSearchCriteriaWidget.useTextConstraints");

  		 	if(!useConstraints){
  		 		buffer.append(FormGenerator.createTextInput(scIndex, label, val, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), false, false, false));
  			} else {
				buffer.append(FormGenerator.createTextInput(scIndex, label, val, 10, att.getAttLowerLimit(), att.getAttUpperLimit(), att.isAttUseUpperLimit(), att.isAttUseLowerLimit(), false));
  		 	}
         }
        else
 		{
             // The upper limit is truncated to an int for the input's maximum length, so 40.9
             // becomes 40.
             buffer.append(FormGenerator.createTextInput(scIndex, label, val, att.getAttGUIWidth(), new Float(att.getAttUpperLimit()).intValue() , false));
         }

         return buffer.toString();
     }
     
     
    /**
     * Generates the search criteria input placeholders for the given FlexType, including the
     * Windchill attributes.
     *
     * @param type: FlexType whose search criteria placeholders will be generated
     * @param request: HttpServletRequest object that holds all the search criteria values
     **/
     public String generateSearchCriteriaPlaceholders(FlexType type, HttpServletRequest request) throws WTException {
 		// Hard attributes are included by default.
 		return generateSearchCriteriaPlaceholders(type, request, true);
 	 }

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
						obj = LCSQuery.findObjectById((String)obj);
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

		// tableNameGiven records that the caller supplied the table. In that case the form keys are built as
		// TABLE_attribute; for example, table "LCSProduct" with attribute "name" reads the key
		// "LCSPRODUCT_name".
		boolean tableNameGiven = true;
		if(!FormatHelper.hasContent(tableName)){
			tableName = scopeDef.getTableName(scope, level, type);
			tableNameGiven = false;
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
        	  
			if(tableNameGiven) {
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
				// Date keys are always built from the table name, whatever tableNameGiven is. A single value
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
						ForiegnKeyDefinition ref = att.getRefDefinition();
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
			String localeV = LocaleHelper.SUPPORTED_LOCALES.get(localeK);
			if (localeV.equals(locale)){
				actualLocale = localeK;
			}
		}
		return actualLocale;
	}

	protected String getDisplayValue(AttributeValueList list, Locale locale){
		// Reads the display name of the list's first enum entry in the given locale.
		return ((WTSAttributeValueList)list).getEnumEntries().values().iterator().next().getMember().getPropertyValueByName("displayName").getValueAsString(locale, false);
	}



	protected long getDisplayPropertyId(AttributeValueList list){
		return new Long(((WTSAttributeValueList)list).getEnumEntries().values().iterator().next().getMember().getPropertyValueByName("displayName").getPropDef().getId()).longValue();
	}



	protected long getDisplayContextId(AttributeValueList list){
		// Returns the id of the list's first enumeration definition. The list must have one.
		return ((WTSAttributeValueList)list).getEnumerationDefinitionReadViews().iterator().next().getId();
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

    /**
     * Creates column definitions for the baseline attributes that every object has 
     * regardless of scope and level. (i.e. creator, createdOn, typename, etc)
     * @param type the flex type whose class supplies the columns
     * @param localTableName the table name used to build the column indexes
     * @param mapKey the prefix of the keys in the returned map
     * @param aliasPrefix not used; an empty prefix is passed on
     * @return the column definitions keyed by mapKey and attribute suffix
     * @throws WTException if the class information cannot be read
     */
    public Map<String, TableColumn> createHardColumns(FlexType type, String localTableName, String mapKey, String aliasPrefix) throws WTException {

        // Passing false means the creator and modifier columns sort by the aliased user name,
        // never by the raw column.
        return createHardColumns(type, localTableName, mapKey, "", false);
    }

    public Map<String, TableColumn> createHardColumns(FlexType type, String localTableName, String mapKey, String aliasPrefix, boolean tableColumnName) throws WTException {
        //The column Map. The key is mapKey followed by the attribute suffix
        //(e.g. ".creator", ".state").
        Map<String, TableColumn> columnMap = new HashMap<String, TableColumn>();

        //get the class for this type
        Class tClass = type.getFlexTypeScopeDefinition().getClass(scope, level, type);

        //get the classInfo object so that we can get the table information for the
        //object
        ClassInfo classinfo = WTIntrospector.getClassInfo(tClass);
        // Only the base table's columns are examined here.
        ColumnDescriptor[] cols = classinfo.getDatabaseInfo().getBaseTableInfo().getColumnDescriptors();

        //declarations
        TableColumn column = null;
        // Descriptors whose names start with "typeInfo" plus the class's simple name are flex
        // attributes and are skipped here. For a class named Foo the prefix is "typeInfoFoo".
        String flexAttPrefix = new StringBuilder("typeInfo").append(tClass.getSimpleName()).toString();

        //cycle through each column adding definitions for those columns that are not
        //flextype attributes. (because they will have their own definitions later).
        for (int i = 0; i < cols.length; i++) {
            ColumnDescriptor cd = cols[i];
            //if this column starts with the flexType attribute prefix we bypass the column
            //as it will be handled elsewhere.
            if (!cd.getName().startsWith(flexAttPrefix)) {

                // Both descriptor names count as the creator, so classes with and without
                // iterationInfo get the column. If both occur, the later descriptor replaces the
                // earlier map entry.
                if ("iterationInfo.creator.key.id".equals(cd.getName()) || "creator.key.id".equals(cd.getName())) {

                    String columnKey = cd.getColumnName().toUpperCase();
                    column = new UserTableColumn();
                    column.setDisplayed(true);
                    column.setHeaderLabel(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "creator_COL", RB.objA));
                    column.setHeaderAlign("left");
                    // The table index uses the upper-cased column name, while the sort index keeps
                    // its case. For table "T" and column "abc" these are "T.ABC" and "T.abc".
                    column.setTableIndex(localTableName + "." + columnKey);
                    String index = localTableName + "." + cd.getColumnName();
                    // When true, sorting uses the raw database column. Otherwise it uses
                    // aliasPrefix plus "CREATOR.name", which is "CREATOR.name" when the prefix is
                    // empty.
                    if (tableColumnName) {
                        column.setHeaderLink("javascript:resort('" + index + "')");
                    } else {
                        column.setHeaderLink("javascript:resort('" + aliasPrefix + "CREATOR.name')");
                    }
                    columnMap.put(mapKey + ".creator", column);

                } else if ("iterationInfo.modifier.key.id".equals(cd.getName()) || "modifier.key.id".equals(cd.getName())) {

                    String columnKey = cd.getColumnName().toUpperCase();
                    column = new UserTableColumn();
                    column.setDisplayed(true);
                    column.setHeaderLabel(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "modifier_COL", RB.objA));
                    column.setHeaderAlign("left");
                    column.setTableIndex(localTableName + "." + columnKey);
                    String index = localTableName + "." + cd.getColumnName();
                    if (tableColumnName) {
                        column.setHeaderLink("javascript:resort('" + index + "')");
                    } else {
                        column.setHeaderLink("javascript:resort('" + aliasPrefix + "MODIFIER.name')");
                    }
                    columnMap.put(mapKey + ".modifier", column);

                } else if ("state.state".equals(cd.getName())) {

                    column = new LifecycleStateTableColumn();
                    column.setDisplayed(true);
                    column.setHeaderLabel(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "lifeCycleState_LBL", RB.objA));
                    column.setHeaderAlign("left");
                    // The sort link keeps the lower-case "T.statestate" form, while the table
                    // index is upper-cased to "T.STATESTATE".
                    String index = localTableName + ".statestate";
                    column.setTableIndex(index.toUpperCase());
                    column.setHeaderLink("javascript:resort('" + index + "')");
                    column.setFormat("CASE_FORMAT");
                    columnMap.put(mapKey + ".state", column);

                } else if ("thePersistInfo.createStamp".equals(cd.getName())) {

                    column = new TableColumn();
                    column.setDisplayed(true);
                    column.setHeaderLabel(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "createdOn_COL", RB.objA));
                    column.setHeaderAlign("left");
                    String index = localTableName + ".createStampA2";
                    column.setTableIndex(index.toUpperCase());
                    column.setHeaderLink("javascript:resort('" + index + "')");
                    // Stamps are formatted from GMT to local time for display.
                    column.setFormat("GMT_TO_LOCAL_FORMAT");
                    columnMap.put(mapKey + ".createdOn", column);

                } else if ("thePersistInfo.modifyStamp".equals( cd.getName() ) ) {

                    column = new TableColumn();
                    column.setDisplayed(true);
                    column.setHeaderLabel(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "modifiedOn_COL", RB.objA));
                    column.setHeaderAlign("left");
                    String index = localTableName + ".modifyStampA2";
                    column.setTableIndex(index.toUpperCase());
                    column.setHeaderLink("javascript:resort('" + index + "')");
                    column.setFormat("GMT_TO_LOCAL_FORMAT");
                    columnMap.put(mapKey + ".modifiedOn", column);

                } else if ("versionInfo.identifier.versionId".equals( cd.getName() ) ) {

                    column = new TableColumn();
                    column.setDisplayed(true);
                    column.setHeaderLabel(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "version_LBL", RB.objA));
                    column.setHeaderAlign("left");
                    String index = localTableName + ".versionIdA2versionInfo";
                    // The column shows versionIdA2versionInfo but sorts on the separate sort id
                    // column, not on the shown text.
                    String sortIndex = localTableName + ".versionSortIdA2versionInfo";
                    column.setTableIndex(index.toUpperCase());
                    column.setHeaderLink("javascript:resort('" + sortIndex + "')");
                    columnMap.put(mapKey + ".version", column);

                }

            }
        }

        //generate the type column
        String typeLabel = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "type_LBL", RB.objA);
        // The type column is always added, even when the class has no matching descriptors. Its
        // index comes from TypeDefinitionHelper, not from localTableName.
        column = new FlexTypeDescriptorTableColumn();
        column.setDisplayed(true);
        column.setHeaderLabel(typeLabel);
        column.setHeaderAlign("left");

        String tableIndex = TypeDefinitionHelper.getTypeTableIndex();
        column.setTableIndex(tableIndex);
        column.setHeaderLink("javascript:resort('" + TypeDefinitionHelper.getTypeQueryKey() + "')");
        columnMap.put(mapKey + ".typename", column);

        return columnMap;
    }

    /**
     * Creates the TableColumn for the attribute, using the attribute's own flex type
     * @param att The FlextTypeAttribute for which we want to generate a column
     * @return The generated TableColumn
     * @throws WTException
     */
    public TableColumn createTableColumn(FlexTypeAttribute att) throws WTException {
        // Uses the attribute's own cached type, with no parent, no table name and update set to
        // false.
        return createTableColumn(att, att.getFlexTypeViaCache(), false);
    }

    public TableColumn createTableColumn(FlexTypeAttribute att, FlexType type) throws WTException {
        return createTableColumn(att, type, false);
    }

    public TableColumn createTableColumn(FlexTypeAttribute att, FlexType type, boolean update) throws WTException {
        // No parent attribute and no local table name are passed on.
        return createTableColumn(null, att, type, update, null);
    }
    
    public TableColumn createTableColumn(FlexTypeAttribute parentFta, FlexTypeAttribute att, FlexType type, boolean update, String localTableName) throws WTException {
        return createTableColumn(parentFta, att, type, update, localTableName, false);
    }
    
    public TableColumn createTableColumn(FlexTypeAttribute parentFta, FlexTypeAttribute att, FlexType type, boolean update, String localTableName, boolean create) throws WTException {
        return createTableColumn(parentFta, att, type, update, localTableName, create, null);
    }
    
    public TableColumn createTableColumn(FlexTypeAttribute parentFta, FlexTypeAttribute att, FlexType type, boolean update, String localTableName, boolean create, FlexType partnerAttType) throws WTException {
        return createTableColumn(parentFta, att, type, update, localTableName, create, partnerAttType, false);
    }
        
    public Collection createQuickAttributeTableColumns(FlexType type) throws WTException {
        Collection columns = new ArrayList();
        // Uses the scope and level fields. Each column is built against the attribute's own cached
        // type, not against the type passed in.
        Iterator it = type.getQuickInfoAttributes(scope, level).iterator();
        while (it.hasNext()) {
            FlexTypeAttribute att = (FlexTypeAttribute) it.next();
            columns.add(createTableColumn(att));
        }
        return columns;
    }

	/**
	 *  Creates the correct table column object used to display a specific flex type attribute
	 *  on a page.
	 *
	 *  @param parentFta Flex type attribute that owns this attribute if it is a subattribute
	 *  
	 *  @param att Attribute for which to create the column
	 *  
	 *  @param type Flex type that owns the attribute for which the column is being created
	 *  
	 *  @param update <code>true</code> if this is an update page, <code>false</code> if it is
	 *  a search results page
	 *  
	 *  @param localTableName Local table using the column
	 *
	 *   @return Table column object the can be used to display the attribute on a page
	 */
	public TableColumn createTableColumn(FlexTypeAttribute parentFta, FlexTypeAttribute att, FlexType type, boolean update, String localTableName, boolean create, FlexType partnerAttType, boolean checkAccess) throws WTException {
		
		FlexTypeScopeDefinition scopeDef = FlexTypeScopeDefinitionFactory.getDefinition(type.getTypeScopeDefinition());
		
		String tableName = null;
		String ownerRefColumn = "";
		String ownerIdPrefix = "";

		// A top-level attribute's column lives in the local table unless its type contains "ref",
		// such as object_ref or object_ref_list. Those always resolve to the search-results table,
		// even when a local table is given.
		if (parentFta == null) {

			//If a local table has been specified, than this template is being using in
			//a table other than the search results table, and therefore the local table
			//should always be used as the base in the resulting column.
			if (localTableName != null && att.getAttVariableType().indexOf("ref") < 0) { 
				tableName = localTableName;

			} else {
				tableName = att.getSearchResultsTableName(FlexTypeScopeDefinitionFactory.getDefinition(type.getTypeScopeDefinition()), scope, level, false, type);
				
			}
			
			//If ACL checking should be performed on the owner object, then include the correct values in reference type objects.
			if (checkAccess) {
				// Revision-controlled owners are matched by branch id with a "VR:" prefix, others
				// by object id with "OR:". For a class p.Foo that gives column FOO.IDA2A2 and
				// prefix "OR:p.Foo:".
				if (RevisionControlled.class.isAssignableFrom(att.getClassUsed())) {
					ownerRefColumn = att.getClassUsed().getSimpleName().toUpperCase() + ".BRANCHIDITERATIONINFO";
					ownerIdPrefix = "VR:" + att.getClassUsed().getName() + ":";
				} else {
					ownerRefColumn = att.getClassUsed().getSimpleName().toUpperCase() + ".IDA2A2";
					ownerIdPrefix = "OR:" + att.getClassUsed().getName() + ":";	
				}				
			}
		
		//Attribute is a subattribute
		} else {

			// A subattribute reads from its parent's search-results table. When a partner type is
			// given, that type's scope definition is used instead of this type's.
			if (partnerAttType == null) {
				tableName = parentFta.getSearchResultsTableName(scopeDef, scope, level);
			} else {
				String tn = parentFta.getSearchResultsTableName(FlexTypeScopeDefinitionFactory.getDefinition(partnerAttType.getTypeScopeDefinition()), scope, level, false, partnerAttType);
				tableName = tn;
			}
			
			//If this column's attribute is a subattribute, than the owner reference is the reference definition
			//in the parent attribute
			ForiegnKeyDefinition fkDef = parentFta.getRefDefinition();
			// The owner of a subattribute is the row its parent attribute references, so the owner
			// index is the parent's foreign-key column in the same table.
			ownerRefColumn = tableName + "." + fkDef.getRefColumn();
			ownerIdPrefix = fkDef.getIdPrefix();
		}
		
		TableColumn column = null;
		
		// A column is editable only on a pure update page (update without create) or a pure create
		// page (create without update). Update pages need the attribute to be updateable and edit
		// access on both the attribute and the type. Create pages need it to be settable and
		// create access on both. Both also need table editing allowed and a type other than driven
		// or constant. If update and create are both true or both false, the column is read-only.
		if (((!create && update && att.isAttUpdateable() && ACLHelper.hasEditAccess(att) && ACLHelper.hasEditAccess(type) && !"constant".equals(att.getAttVariableType())) 
				|| (!update && create && att.isAttSettable() && ACLHelper.hasCreateAccess(att) && ACLHelper.hasCreateAccess(type))) 
				&& att.isTableEditable() 
				&& !"driven".equals(att.getAttVariableType())
				&& !"constant".equals(att.getAttVariableType())) { //updatable?
			
			if ("image".equals(att.getAttVariableType())) {
				
				UpdateFileTableColumn fcolumn = new UpdateFileTableColumn();

				fcolumn.setScope(scope);
				fcolumn.setLevel(level);
				fcolumn.setFlexTypeAttribute(att,localTableName);
				column = fcolumn;
			} else {
		
				UpdateTableColumn updateColumn = new UpdateTableColumn();

				updateColumn.setScope(scope);
				updateColumn.setLevel(level);
				updateColumn.setFlexTypeAttribute(att,localTableName);
				column = updateColumn;
				
			}
			

		} else { //non-updatable
			
			column = new TableColumn();

			column.setFlexTypeAttribute(att);
		}
		
		//A constant attribute is set up here and returned immediately
		if ("constant".equals(att.getAttVariableType())) {


			column.setDisplayed(true);
			column.setHeaderLabel(att.getAttDisplay());
			column.setHeaderAlign("left");
			column.setConstantDisplay(true);
			column.setConstantValue("" + att.getAttConstantValue());
			column.setTableIndex(att.getAttKey());
			column.setAttributeType("constant");
			column.setFormat("FLOAT_FORMAT"); 
			column.setDecimalPrecision(att.getAttDecimalFigures());
			column.setHeaderAlign("right");
			column.setAlign("right");
				

			return column;	
		}
		
		if (att.isComplex()) {
			column.setFormat("MOA_FORMAT");
		}

		// Multi-object and discussion columns return early with the bare table name as their
		// index. Any update column built above is discarded.
		if ("multiobject".equals(att.getAttVariableType()) || "iteratedmultiobject".equals(att.getAttVariableType()) || "discussion".equals(att.getAttVariableType())) {

			MultiObjectTableColumn c = new MultiObjectTableColumn();

			c.setDisplayed(true);
			c.setHeaderLabel(att.getAttDisplay());
			c.setHeaderAlign("left");
			c.setFlexTypeAttribute(att);
			c.setTableName(tableName);
			c.setTableIndex(tableName);
			return c;
			
		}
		
		if ("userList".equals(att.getAttVariableType())){
			
			// A read-only user list is replaced by a UserTableColumn and returned. An updatable
			// one keeps its update column and only gets a table-qualified index before continuing.
			if(!(column instanceof UpdateTableColumn)){ //non-updatable	
				
				UserTableColumn userColumn = new UserTableColumn();

				userColumn.setDisplayed(true);
				userColumn.setHeaderLabel(att.getAttDisplay());
				userColumn.setHeaderAlign("left");
				userColumn.setTableIndex(tableName + "." + att.getColumnName(level));
				userColumn.setFlexTypeAttribute(att);
				userColumn.setTableName(tableName);
				userColumn.setHeaderLink("javascript:resort('" + tableName + "." + att.getColumnName(level) + "')");
				userColumn.setAttributeType("userList");
				return userColumn;
				
			}else { //updatable
				
				column.setTableIndex(tableName + "." + att.getColumnName(level));				
			}
			
		}
		
		// Color columns are always rebuilt as ColorChoiceTableColumn and returned, even on update
		// pages.
		if("colorSelect".equals(att.getAttVariableType())){
			
				ColorChoiceTableColumn ccColumn = new ColorChoiceTableColumn();

				ccColumn.setDisplayed(true);
				ccColumn.setHeaderLabel(att.getAttDisplay());
				ccColumn.setHeaderAlign("left");
				ccColumn.setFlexTypeAttribute(att);
				ccColumn.setTableName(tableName);
				
				if(usingLCSMOATable){
					ccColumn.setTableIndex(att.getAttKey());
				}else{
					ccColumn.setTableIndex(tableName + "." + att.getColumnName(level));
				}
				
				return ccColumn;
			
		}
		
		// Care-wash columns always use a table-qualified index, ignoring usingLCSMOATable.
		if("careWashImages".equals(att.getAttVariableType())){

			CareWashTableColumn cwColumn = new CareWashTableColumn(att.getAttributeName());

			cwColumn.setDisplayed(true);
			cwColumn.setHeaderAlign("left");
			cwColumn.setHeaderLabel(att.getAttDisplay());
			cwColumn.setTableIndex(tableName + "." + att.getColumnName(level));
			
			return cwColumn;
	
		}
		
		if ("object_ref".equals(att.getAttVariableType()) || "object_ref_list".equals(att.getAttVariableType())) { // need to get the ref class's display and then link to it
			
			ForiegnKeyDefinition fkDef = att.getRefDefinition();
			String resortColumn = att.getColumnName(level);

			// When the referenced class names a display attribute, the shown and sorted column
			// comes from that attribute on the referenced root type. Otherwise the foreign key's
			// own display column is used.
			if(fkDef.getFlexTypedDisplay() != null){

				FlexType fkType = FlexTypeCache.getFlexTypeRootByClass(fkDef.getFlexTypeClass());
				FlexTypeAttribute fkAtt = fkType.getAttribute(fkDef.getFlexTypedDisplay());

				column.setTableIndex(tableName + "." + fkAtt.getColumnName(level));
				resortColumn = tableName + "." + fkAtt.getColumnName(level);
				
				// An explicit reference type overrides the root type only for the revisable check.
				// The display column above is already resolved from the root.
				if (att.getRefType() != null) {
						fkType = att.getRefType();
				}
				if (ReviseLogic.isFlexTypeRevisable(fkType)) {
					String versionColumn = IntrospectionHelper.getColumn(fkDef.getRefClass(), "versionInfo.identifier.versionId");
					String versionIndex = tableName + "." + versionColumn;
						column.setVersionTableIndex(versionIndex);
				}
			} else {

				column.setTableIndex(tableName + "." + att.getRefDefinition().getRefDisplayColumn());
				resortColumn = tableName + "." + att.getRefDefinition().getRefDisplayColumn();
			}
			column.setLinkTableIndex(tableName + "." + att.getRefDefinition().getRefColumn());
			column.setLinkMethodPrefix(att.getRefDefinition().getIdPrefix());
			// References to masters link to a "view" method built from the chooser module in
			// CASE_FORMAT. Everything else uses the generic viewers.
			if ("master".equals(fkDef.getRefType())) {
				column.setLinkMethod("view" + FormatHelper.applyFormat(att.getRefDefinition().getChooserModule(), "CASE_FORMAT"));
			} else { 
				if(att.getRefDefinition().getRefClass().equals("com.calrinor.wc.material.LCSMaterial")) {
					
					column.setLinkMethod("viewObjectDetailsTab");
				}else{
					
					column.setLinkMethod("viewObject");
				}
			}	
			
			// show user references in a user column
			if(att.getRefDefinition().getRefClass().equals("wt.org.WTUser") && !update){

				UserTableColumn userColumn = new UserTableColumn();

				userColumn.setDisplayed(true);
				userColumn.setHeaderLabel(column.getHeaderLabel());
				userColumn.setHeaderAlign("left");
				userColumn.setTableIndex(tableName + "." + "idA2A2");
				userColumn.setFlexTypeAttribute(column.getFlexTypeAttribute());
				userColumn.setTableName(tableName);
				userColumn.setAttributeType(column.getAttributeType());
				column = userColumn;
					
			}else{
				
				column.setUseQuickInfo(true);

			}
				
			column.setHeaderLink("javascript:resort('" + resortColumn + "')");
		} else if ("image".equals(att.getAttVariableType())) {
			column.setLinkMethod("launchImageViewer");
			column.setLinkTableIndex(tableName + "." + att.getColumnName(level));
			column.setTableIndex(tableName + "." + att.getColumnName(level));
			column.setColumnWidth("1%");
			column.setLinkMethodPrefix("");
			column.setImage(true);
			column.setImageWidth(75);
			column.setHeaderLink("javascript:resort('" + tableName + "." + att.getColumnName(level) + "')");
		} else if ("textArea".equals(att.getAttVariableType()) || "moaEntry".equals(att.getAttVariableType())) {
			// In an LCSMOA table the value is looked up by attribute key. The resort link still
			// uses the table-qualified column.
			if (usingLCSMOATable) {
				column.setTableIndex(att.getAttKey());
			} else {
				column.setTableIndex(tableName + "." + att.getColumnName(level));
			}
			column.setHeaderLink("javascript:resort('" + tableName + "." + att.getColumnName(level) + "')");
		} else if ("choice".equals(att.getAttVariableType()) || "composite".equals(att.getAttVariableType())
				|| "moaList".equals(att.getAttVariableType()) || "driven".equals(att.getAttVariableType())) {
			if (usingLCSMOATable) {
				column.setTableIndex(att.getAttKey());
			} else {
				column.setTableIndex(tableName + "." + att.getColumnName(level));
			}
			column.setHeaderLink("javascript:resort('" + tableName + "." + att.getColumnName(level) + "')");
			column.setList(att.getAttValueList());
		} else {
			if (usingLCSMOATable) {
				column.setTableIndex(att.getAttKey());
			} else {
				column.setTableIndex(tableName + "." + att.getColumnName(level));
			}
			column.setHeaderLink("javascript:resort('" + tableName + "." + att.getColumnName(level) + "')");
		}
		// These formats replace MOA_FORMAT set earlier for complex attributes.
		if ("boolean".equals(att.getAttVariableType())) {
			column.setFormat("BOOLEAN_FORMAT");
		} else if ("date".equals(att.getAttVariableType())) {
			if (att.isDateIncludeTime()) {
				column.setFormat("GMT_TO_LOCAL_FORMAT");
			} else {
				column.setFormat("DATE_ONLY_IGNORE_TZ_STRING_FORMAT");
			}
		} else if ("currency".equals(att.getAttVariableType())) {
			column.setFormat("CURRENCY_FORMAT");
			column.setDecimalPrecision(att.getAttDecimalFigures());
			column.setCurrencyCode(att.getCurrencyCode());
		} else if ("float".equals(att.getAttVariableType())) {
			column.setFormat("FLOAT_FORMAT");
			column.setDecimalPrecision(att.getAttDecimalFigures());
		} else if ("integer".equals(att.getAttVariableType())) { 
			column.setFormat("INT_FORMAT");
		} else if ("url".equals(att.getAttVariableType())) {
			column.setFormat("URL_FORMAT");
			column.setFormatHTML(false);
		} 
		
		column.setAttributeType(att.getAttVariableType());
		column.setDisplayed(true);
		column.setHeaderLabel(att.getAttDisplay());
		column.setHeaderAlign("left");
		column.setWrapping(att.isAttTableWrapable());
		
		//set the min width only when wrapping
		if (column.isWrapping()) {
			column.setMinCharWidth(att.getAttTableMinWidth());
		}

		//textarea and moaEntry default to 100 when wrapping and the min width is below 10
		if((("textArea".equals(att.getAttVariableType())) || ("moaEntry".equals(att.getAttVariableType()))) 
				&& ((column.getMinCharWidth() < 10) && (column.isWrapping())) ) {
			column.setMinCharWidth(100);
		}
		
		// Numeric and date columns override the left alignment just set.
		if ("integer".equals(att.getAttVariableType()) || "currency".equals(att.getAttVariableType())	|| "date".equals(att.getAttVariableType())	|| "float".equals(att.getAttVariableType())) {
			column.setHeaderAlign("right");
			column.setAlign("right");
		}
				
		// This must run after the label is set above, or the asterisk would be overwritten.
		if (column instanceof com.calrinor.wc.client.web.UpdateTableColumn && att != null && att.isAttRequired()) { 
			column.setHeaderLabel("* " + column.getHeaderLabel());
		}                              

		// The owner reference stays empty for a top-level attribute when checkAccess is false, so
		// no owner index is set.
		if (FormatHelper.hasContent(ownerRefColumn)) {
			column.setOwnerRefIndex(ownerRefColumn);
			column.setOwnerIdPrefix(ownerIdPrefix);
		}
				
		return column;		
	}
	
	/**
	 * This constructs the JavaScript form validation string that will validate the required
	 * fields on the update columns, as well as the image and composite update columns.
	 * 
	 * @param columns Collection of TableColumns to build the validation for
	 * @return JavaScript validation string
	 */
	public String generateFormValidation(Collection columns) throws WTException {
		StringBuffer buffer = new StringBuffer();
		
		// When the flag is off, this returns an empty string and no validation is emitted.
		if (UPDATE_TABLE_COLUMN_VALIDATION) {
			buffer.append("var reqAtt = new Array();\n");
			buffer.append("var imageAtt = new Array();\n");
			buffer.append("var compositeAtt = new Array();\n");
			buffer.append("var attType = new Array();\n");
			buffer.append("var attDisplayName = new Array();\n");
			
			Iterator it = columns.iterator();
			
			while (it.hasNext()) {
				
				TableColumn column = (TableColumn) it.next();
				
				if (!column.isDisplayed()) {
					continue;
				}

				// File columns are tested first so image attributes land in imageAtt, not reqAtt.
				if (column instanceof UpdateFileTableColumn) {
					String attKey = "";
					UpdateFileTableColumn fcolumn = (UpdateFileTableColumn) column;
					FlexTypeAttribute att = fcolumn.getFlexTypeAttribute();
					if (att != null) {
						attKey = att.getAttKey();

						// Form keys are the attribute key, plus "_level" for multi-level
						// attributes with a level, plus the upper-cased table prefix. Example:
						// table "product", key "photo", level "SKU" gives "PRODUCT.photo_SKU".
						boolean multiLevel = att.getAttFlexType().getFlexTypeScopeDefinition().isAttributeMultiLevel(att);
						if (multiLevel && FormatHelper.hasContent(fcolumn.getLevel())) {
							attKey = attKey + "_" + fcolumn.getLevel();
						}
					} else {
						attKey = fcolumn.getFormElementName();
					}
					
					if (fcolumn.getTableName() != null) {
						attKey = fcolumn.getTableName().toUpperCase() + "." + attKey;
					}
					
			
					buffer.append("imageAtt[imageAtt.length] = '" + FormatHelper.encodeForJavascript(attKey) + "';\n");
					
				} else if (column instanceof UpdateTableColumn) {
					UpdateTableColumn ucolumn = (UpdateTableColumn) column;
					FlexTypeAttribute att = ucolumn.getFlexTypeAttribute();
					if (att != null && att.isAttRequired()) {
						String attKey = att.getAttKey();
						FlexTypeScopeDefinition ftsd = att.getAttFlexType().getFlexTypeScopeDefinition();
						boolean multiLevel = ftsd.isAttributeMultiLevel(att);
						
						//If the system preference for required attributes is set, it removes all revision specific validation on
						//the required attribute.
						if (multiLevel && isSkipSecLevelRequiredAttValidation() && !ftsd.isPrimaryLevel(ucolumn.getLevel())) {
							continue;
						}
						
						if (multiLevel && FormatHelper.hasContent(ucolumn.getLevel())) {
							attKey = attKey + "_" + ucolumn.getLevel();
						}
						// Date inputs are validated through their string field. Key "launch" on
						// table "product" becomes "PRODUCT.launchDateString".
						if(att.getAttVariableType().equalsIgnoreCase("date")){
							attKey = attKey + "DateString";
						}
						if (ucolumn.getTableName() != null) {
							attKey = ucolumn.getTableName().toUpperCase() + "." + attKey;
						}
						buffer.append("reqAtt[reqAtt.length] = '" + FormatHelper.encodeForJavascript(attKey) + "';\n");
						buffer.append("attType['" + FormatHelper.encodeForJavascript(attKey) + "'] = '" + FormatHelper.encodeForJavascript(att.getAttVariableType()) + "';\n");
						buffer.append("attDisplayName['" + FormatHelper.encodeForJavascript(attKey) + "'] = '" + FormatHelper.encodeForJavascript(att.getAttDisplay()) + "';\n");
					}
					// A required composite attribute is listed in both reqAtt and compositeAtt.
					if (att != null && att.getAttVariableType().equalsIgnoreCase("composite")) {
						String attKey = att.getAttKey();
						FlexTypeScopeDefinition ftsd = att.getAttFlexType().getFlexTypeScopeDefinition();
						boolean multiLevel = ftsd.isAttributeMultiLevel(att);
						if (multiLevel && FormatHelper.hasContent(ucolumn.getLevel())) {
							attKey = attKey + "_" + ucolumn.getLevel();
						}
						if (ucolumn.getTableName() != null) {
							attKey = ucolumn.getTableName().toUpperCase() + "." + attKey;
						}
						buffer.append("compositeAtt[compositeAtt.length] = '" + FormatHelper.encodeForJavascript(attKey) + "';\n");
						buffer.append("attType['" + FormatHelper.encodeForJavascript(attKey) + "'] = '" + FormatHelper.encodeForJavascript(att.getAttVariableType()) + "';\n");
						buffer.append("attDisplayName['" + FormatHelper.encodeForJavascript(attKey) + "'] = '" + FormatHelper.encodeForJavascript(att.getAttDisplay()) + "';\n");
					}
				}
			}
			
			// The emitted script returns false from its enclosing function, so it must be placed
			// inside a submit handler body.
			buffer.append("if(!RFAValidation.searchResultsValidate(reqAtt, imageAtt, attType, attDisplayName, compositeAtt)){");
			buffer.append("\treturn false;");
			buffer.append("}");

		}
		
		return buffer.toString();
	}
	
	/**
	 * This constructs the JavaScript form validation string that will validate required fields
	 * in the supplied Flex Typed object's Flex Type model.
	 * 
	 * @param typed Flex Typed object to use to construct validation
	 * 
	 * @return JavaScript validation string
	 */
	public String generateFormValidation(FlexTyped typed) throws WTException {

		return generateFormValidation(typed.getFlexType(), false);
		
	}
	
	/** Get the scope descriptor.
	 */
	public String getScope(){
		return scope;
	}

	/** Set the scope descriptor for this generator.
	 */
	public void setScope(String s){
		this.scope = s;
	}
	
	/** Get the scope's current level. 	  
	 *  
	 */
	public String getLevel(){
		return level;
	}

	/** Set the scope's level for this generator.
	 *  
	 */
	public void setLevel(String s){
		this.level = s;
	}
	
	/** Get the single-level flag. 
	 * 
	 */
	public boolean isSingleLevel(){
		return singleLevel;
	}

	public void setSingleLevel(boolean b){
		this.singleLevel = b;
	}
	
	/** Does nothing in this generator.
	 */
	public void setContext(ClientContext cc) {
    	
    }
	
	/**
	 * Set the name of the module hosting this UI.
	 */
    public void setModuleName(String name) {
    	moduleName = name;
    }

    /**
     * Get the name of the module hosting this UI.
     */
    public String getModuleName() {
    	return moduleName;
    }
    /**
     * Set whether data is being shown for creation.
     */
    public void setCreate(boolean create){
    	this.create = create;
    	
    }
    public void setUpdate(boolean update) {
        this.update = update;
    }
    
    /**
     * Set whether this is a table edit page.
     */
    public void setTableEdit(boolean tableEdit) {
        this.tableEdit = tableEdit;
    }
	
	/** Generate the form input validation javascript for the specified type scoped
	 *  by the current level and scope.
	 */
	public String generateFormValidation(FlexType type, boolean limitSearchable) throws WTException{
		StringBuffer buff = new StringBuffer();
		Iterator groupNames = type.getAttributeGroupNames(scope, level, false).iterator();
		String groupName = "";
		FlexTypeAttribute att = null;
		Iterator attributes = null;
		while(groupNames.hasNext()){
			groupName = (String)groupNames.next();
			AttributeGroup group = type.getAttributeGroupObject(groupName, false);
			
			 //Quick check to see if user can edit/create attributes in this group
		    if(update && !ACLHelper.hasEditAccess(group))
		    	continue;
		    
		    // Create and update are separate flags, so both checks apply when both are set.
		    if(create && !ACLHelper.hasCreateAccess(group))
		    	continue;
			
			// Checks are written in display-label order. The generated script returns false at the
			// first failure, so the earliest failing label is the one reported.
			attributes = SortHelper.sort(type.getAttributeGroup(groupName, scope, level), "attDisplay").iterator();
			while(attributes.hasNext()){
				att = (FlexTypeAttribute)attributes.next();
				if(att.isAttHidden())
					continue;
				if(!att.isAttEnabled())
					continue;
				
				// Mapped attributes are skipped only off the search page, and only while
				// disableMappedAttributes is set.
				if(!limitSearchable 
					&& disableMappedAttributes
					&& isMappedAttribute(type, att)){
					
					continue;
				}
					
				if(update && !att.isAttUpdateable())
					continue;
				
				if(create && !att.isAttSettable())
					continue;
				
				
				// The per-attribute method repeats the enabled, create/update and ACL checks, and
				// adds the attribute-level ACL.
				buff.append(drawFormValidation(att, limitSearchable));
			}
		}
		//Indicate if this is the search page
		if(limitSearchable){
			/* Add the create fields */ 
     		String createdFromPrefix   = "CREATESTAMPA2";
     		String lastUpdatePrefix   = "MODIFYSTAMPA2";

     		FlexTypeScopeDefinition ftsd = type.getFlexTypeScopeDefinition();
     		// The table name is upper-cased before use as a field prefix.
     		String TABLE = ftsd.getTableName(scope, level, type).toUpperCase();
     		
     		// With no table name the fields stay unprefixed. With table T1 the created field
     		// becomes T1_CREATESTAMPA2FromDateString.
     		if(FormatHelper.hasContent(TABLE)){
     			TABLE += "_";
     			createdFromPrefix   = TABLE + createdFromPrefix;
     			lastUpdatePrefix   = TABLE + lastUpdatePrefix;
     		}
     		
     		String createdLabel     = WTMessage.getLocalizedMessage( "com.calrinor.wc.resource.MainRB", "created_LBL", RB.objA);
     		String lastUpdatedLabel = WTMessage.getLocalizedMessage( "com.calrinor.wc.resource.MainRB", "lastUpdated_LBL", RB.objA);
     		
     		// Both date-range checks are emitted only for the search page, after all attribute
     		// checks.
     		buff.append("if(!validateDateRange(document.MAINFORM." + createdFromPrefix + "FromDateString, document.MAINFORM." + createdFromPrefix + "ToDateString, '" + FormatHelper.encodeForJavascript(createdLabel) + "')) { return false; }\n");
     		buff.append("if(!validateDateRange(document.MAINFORM." + lastUpdatePrefix + "FromDateString, document.MAINFORM." + lastUpdatePrefix + "ToDateString, '" + FormatHelper.encodeForJavascript(lastUpdatedLabel) + "')) { return false; }\n");

		}
		return buff.toString();
	}
	
	/** Generate the javascript form input validation for the given attribute.
	 */
	public String drawFormValidation(FlexTypeAttribute att) throws WTException {
		return drawFormValidation(att, false, false);
	}
	/** Generate the javascript form input validation for the given attribute.
	 */
	public String drawFormValidation(FlexTypeAttribute att, boolean isSearchFormat) throws WTException {
		return drawFormValidation(att, isSearchFormat, false);
	}
	/** Generate the javascript form input validation for the given attribute. When isMatchedWithGrid
	 *  is set, the required check is always written against the attribute's search criteria field.
	 */
	public String drawFormValidation(FlexTypeAttribute att, boolean isSearchFormat, boolean isMatchedWithGrid)throws WTException {
		StringBuffer buff = new StringBuffer();
		if (!att.isAttEnabled()){
			// Disabled and skipped attributes return "\n", but derived strings and sequences
			// return "", so callers see a blank line only for the former.
			return "\n";
		}
		if("derivedString".equals(att.getAttVariableType()) || "sequence".equals(att.getAttVariableType()))
			 return "";

		// Besides the attribute's own settable and updateable flags, the user needs create or edit
		// access to the attribute itself.
		if (create && (!att.isAttSettable() || !ACLHelper.hasCreateAccess(att))){
			return "\n";
		}
    	
    	if (update && (!att.isAttUpdateable() || !ACLHelper.hasEditAccess(att)))
    		return "\n";

    	//check to see if this attribute is mapped to an attribute in the table layout
    	//if it is then we don't write the validation for it
    	if (disableMappedAttributes && isMappedAttribute(att.getFlexTypeViaCache(), att))
    		return "\n";
    	
    	String attDisplay = FormatHelper.encodeForJavascript(att.getAttDisplay());
    	String attributeName = att.getAttributeName();
    	
    	// On multi-class forms the field name gets the table prefix, e.g. T1_ plus the attribute
    	// name, unless the table lookup returns UNDEFINED_TABLE_REQUEST.
    	if(isMultiClassForm()){
    		FlexType type = att.getAttFlexType();
    		FlexTypeScopeDefinition ftsd = type.getFlexTypeScopeDefinition();
    		String TABLE = ftsd.getTableName(scope, level, type).toUpperCase();
    		if(!TABLE.equals("UNDEFINED_TABLE_REQUEST")){
    			attributeName = TABLE + "_" + attributeName;
    		}
    	}
	// This replaces any table prefix set above, so grid-matched fields are always named by their
	// search criteria index.
	if (isMatchedWithGrid) {
	    attributeName = att.getSearchCriteriaIndex(this.scope, this.level);
	}
    	// Because && binds tighter than ||, this reads as (required and not a search) or matched
    	// with grid. A grid match therefore always writes a required check, even for optional
    	// attributes and on search pages.
    	if (att.isAttRequired() && !isSearchFormat || isMatchedWithGrid) {
    		//validate that required fields are filled
    		if (att.getAttVariableType().equals("choice")) {
    			// With a grid, choice attributes are checked as a Chosen/Options pair, the same
    			// way as moaList.
    			if(isMatchedWithGrid){
                    buff.append("if(!valRequiredMOAInput(document.MAINFORM."+attributeName+"Chosen, document.MAINFORM."+attributeName+"Options, '" + attDisplay + "')){ return false; }\n");
                }
                else{
    			    buff.append("if(!valRequiredSingleSelect(document.MAINFORM."+attributeName+", '" + attDisplay + "')){ return false; }\n");
    			}
    			
    		} else if (att.getAttVariableType().equals("driven")) {
    			buff.append("if(!valRequiredSingleSelect(document.MAINFORM."+attributeName+"select, '" + attDisplay + "')){ return false; }\n");
    			
    		} else if (att.getAttVariableType().equals("object_ref_list")) {
    			//if required then ignore if disabled
    			buff.append("if(!valRequiredSingleSelect(document.MAINFORM."+attributeName+", '" + attDisplay + "', true)){ return false; }\n");
    			
    		} else if (att.getAttVariableType().equals("object_ref")){
    			//if required then ignore if disabled
    			buff.append("if(!valRequiredChooser(document.MAINFORM."+attributeName+", '" + attDisplay + "', true)){ return false; }\n");
    			
    		} else if (att.getAttVariableType().equals("date")){
    			buff.append("if(!valRequiredStandardInput(document.MAINFORM."+attributeName+"DateString" + ", '" + attDisplay + "')){ return false; }\n");
    			
    		} else if (att.getAttVariableType().equals("moaList")){
    			
    			buff.append("if(!valRequiredMOAInput(document.MAINFORM."+attributeName+"Chosen, document.MAINFORM."+attributeName+"Options, '" + attDisplay + "')){ return false; }\n");
    			
    		} else if (att.getAttVariableType().equals("userList")){
    			//this is a user list box
    			buff.append("if(!valRequiredSingleSelect(document.MAINFORM."+attributeName+", '" + attDisplay + "', true)){ return false; }\n");
    			
    		} else if ((att.getAttVariableType().equals("float") ||
    				att.getAttVariableType().equals("integer") ||
					att.getAttVariableType().equals("currency")) &&
					FormatHelper.hasContent(att.getAttDerivedFrom())){

				//If the field is derived from then we can skip the validation
    			
    			
    		} else {
    			
    			//if required then ignore if disabled
    			buff.append("if(!valRequiredStandardInput(document.MAINFORM."+attributeName+
    					", '" + attDisplay + "')){ return false; }\n");
    		}
    	}
    	
    	
    	// Composite values are always validated off the search page; only the helper chosen
    	// depends on whether the attribute is required.
    	if (att.getAttVariableType().equals("composite") && !isSearchFormat) {
    		
    		//validate the composite value
    		if (att.isAttRequired()) {
    			buff.append("if(!valCompositeValue(document.MAINFORM."+attributeName+", '" + attDisplay + "')){ return false; }\n");
    		} else {
    			buff.append("if(!valCompositeValueNotRequired(document.MAINFORM."+attributeName+", '" + attDisplay + "')){ return false; }\n");
    		}
    	}
    	
    	
    	//Range Validation range if it contains a value or is required
		if (att.getAttVariableType().equals("float") &&
			!isSearchFormat &&	
			!FormatHelper.hasContentAllowZero(att.getAttDerivedFrom())){

			int numOfSignificantDigits = att.getAttDecimalFigures();
			// Spaces are turned into zero before the range check runs, so a blank entry is checked
			// as 0.
			buff.append("convertSpaceToZero(document.MAINFORM."+attributeName+");");
			// The limits are passed lower then upper, and the flags upper then lower. The script
			// function's parameters must follow that same order.
			buff.append("if(!isValidFloatRange(document.MAINFORM."+attributeName+", \"" + attDisplay + "\", " + numOfSignificantDigits + ", " +
					att.getAttLowerLimit() + "," + att.getAttUpperLimit() +
					", " + att.isAttUseUpperLimit() + ", " + att.isAttUseLowerLimit() +
					")) { return false; }\n");
    	} else if (att.getAttVariableType().equals("integer") &&
				   !isSearchFormat &&
				   !FormatHelper.hasContentAllowZero(att.getAttDerivedFrom())){
			buff.append("convertSpaceToZero(document.MAINFORM."+attributeName+");");
			buff.append("if(!isValidIntegerRange(document.MAINFORM."+attributeName+", \"" + attDisplay + "\", " +
					att.getAttLowerLimit() + "," + att.getAttUpperLimit() +
					", " + att.isAttUseUpperLimit() + ", " + att.isAttUseLowerLimit() +
					")) { return false; }\n");
    	} else if (att.getAttVariableType().equals("currency") &&
				   !isSearchFormat &&
				   !FormatHelper.hasContentAllowZero(att.getAttDerivedFrom())){
    		
			int numOfSignificantDigits = att.getAttDecimalFigures();
			buff.append("convertSpaceToZero(document.MAINFORM."+attributeName+");");
			buff.append("if(!isValidCurrencyRange(document.MAINFORM."+attributeName+", \"" + attDisplay + "\", " + numOfSignificantDigits + ", " +
					att.getAttLowerLimit() + "," + att.getAttUpperLimit() +
					", " + att.isAttUseUpperLimit() + ", " + att.isAttUseLowerLimit() +
					")) { return false; }\n");
		} else if (att.getAttVariableType().equals("date") && !isSearchFormat){
			// The guard on the field's existence and content lets an absent or empty date pass.
			// Only a filled-in value is checked against the format.
			buff.append("if(document." + "MAINFORM." + attributeName + "DateString" +
							" && ");

            // Only the input format is encoded for JavaScript; the calendar format is written as
            // it stands.
            String format = WTMessage.getLocalizedMessage( "com.calrinor.wc.resource.DateTimeFormatRB", "jsCalendarFormat", RB.objA);
            String inputFormat = WTMessage.getLocalizedMessage( "com.calrinor.wc.resource.DateTimeFormatRB", "jsCalendarInputFormat", RB.objA);

			buff.append("hasContent(document.MAINFORM."+attributeName+
					"DateString" +
					".value) &&" +
					"!isValidDate(document.MAINFORM."+attributeName+"DateString" +
					", \"" + attDisplay + "\", \"" +FormatHelper.encodeForJavascript(inputFormat) +"\", \"" + format +"\")){ return false;}\n");
		}
    	
    	//on search pages we need to validate the date range
        if (att.getAttVariableType().equals("date") && isSearchFormat && att.isAttSearchable()){
		    
            // Search date fields are named by the search criteria index, not attributeName. The
            // typeof guards skip the check when either field isn't on the form.
            String searchAlias = att.getSearchCriteriaIndex(scope, level);
            
			buff.append("if(typeof(document."+"MAINFORM." + searchAlias + "FromDateString) != 'undefined' && typeof(document."+"MAINFORM." + searchAlias + "ToDateString) != 'undefined' && !validateDateRange(document."+"MAINFORM." + searchAlias + "FromDateString, document.MAINFORM." + searchAlias + "ToDateString, '" + attDisplay + "')) { return false; }\n");
			
    	}
    	
		// A trailing newline is always added, even when no check was written.
		return buff.toString() + "\n";
		
	}
		
	/** Generate details as a fragment. This is intended for use in an included JSP page.
	 */
	public String generateDetails(FlexTyped typed) throws WTException{
		
        // This resets editMode on the generator as a side effect, and it stays false for later
        // calls.
        this.editMode = false;
		
		FlexType type = typed.getFlexType();
		StringBuffer buff = new StringBuffer();
		StringBuffer scriptBuff = new StringBuffer();

		String list = "";
		// The navigation list starts with an empty entry, then TOP_OF_PAGE, then each displayed
		// group in drawn order, then BOTTOM_OF_PAGE.
		list = MOAHelper.addValue(list, "");
		
		Vector groupsDisplayed = new Vector();
		Map groupMap = new HashMap();
		Map groupTypeMap = new HashMap();
		list = MOAHelper.addValue(list, WTMessage.getLocalizedMessage( "com.calrinor.wc.resource.FlexGeneratorRB", "TOP_OF_PAGE", RB.objA));
		String groupName = "";
		String groupNameDisplay = "";
		String selectId = "";
		
		   
		//Collect the attribute groups of this type and of the other scope levels
		HashMap gMap = new HashMap();
		Iterator groups= type.getAttributeGroups(scope, level).iterator();
		while(groups.hasNext()){
			AttributeGroup g = (AttributeGroup)groups.next();
			// Groups are keyed by object id, so a group reached through both the type and a scope
			// level is drawn once. The later put wins, and the type stored for it is the last one
			// that supplied it.
			gMap.put(FormatHelper.getObjectId(g), g);
			groupTypeMap.put(FormatHelper.getObjectId(g), type);
			
		}
		if(scopeLevelList != null){
			Iterator it = scopeLevelList.iterator();
			Map table = null;
			while(it.hasNext()){
				table = (Map)it.next();
				FlexTyped scopetyped = (FlexTyped)table.get("typed");
				FlexType ft = scopetyped.getFlexType();
				groups= ft.getAttributeGroups(scope, level).iterator();
				while(groups.hasNext()){
					AttributeGroup g = (AttributeGroup)groups.next();
					gMap.put(FormatHelper.getObjectId(g), g);
					groupTypeMap.put(FormatHelper.getObjectId(g), ft);

				}
			}
		}
		Vector v = new Vector();
		Iterator ids = gMap.keySet().iterator();
		String oid = null;
		while(ids.hasNext()){
			oid = (String)ids.next();
			v.add(gMap.get(oid));
		}
		// HashMap key order is arbitrary, so the merged list must be sorted here before drawing.
		type.sortPartialGroupList(v);
		groups = v.iterator();
		
         while(groups.hasNext()){
        	AttributeGroup group = (AttributeGroup)groups.next();
        	// If the numeric part of the group's object id is 4512, this gives Group_4512. The
        	// navigation select is then Group_4512_Select.
        	selectId = "Group_" + FormatHelper.getNumericFromOid(FormatHelper.getObjectId(group));
			groupName = group.getGroupName(false);
			groupNameDisplay = group.getGroupName();
			// Verbose output prints each group's sort number beside its display name.
			if(DEBUG)
				System.out.println(type.getGroupSortingNumber(group) + "|" + groupNameDisplay);
			
			
			// The view check uses the type that supplied the group, which may be a scope-level
			// type rather than the page's own type.
			FlexType groupType = (FlexType)groupTypeMap.get(FormatHelper.getObjectId(group));
			
			 //Quick check to see if user can view this group
            if(ACLHelper.hasViewAccess(groupType.getAttributeGroupObject(groupName, false))){
            	// Separator groups are left out on create pages.
            	if(group != null && "separator".equals(group.getGroupType())){
            		if(!create){
                		buff.append(drawSeparatorGroup(groupName, typed));
            		}
            		
            	}else if(group != null && "multiobject".equals(group.getGroupType())){
            		Collection attributes = type.getAttributeGroup(group.getGroupName(false), scope, level);
            		// The group's first attribute alone decides whether the whole group is shown.
            		FlexTypeAttribute attribute = ((FlexTypeAttribute)attributes.iterator().next());
            		if(attribute != null && !attribute.isAttHidden()){
            			
            			//Will hold the returned HTML for each multi-object table generation.
            			String tempString = "";
            			
            			// An iteration that isn't the latest passes its update stamp as the
            			// effective date. Latest iterations and non-iterated objects pass null.
            			if(typed instanceof Iterated){
            				if(VersionHelper.isLatestIteration((Iterated)typed))
            					tempString = drawMultiObjectGroup(groupName, groupNameDisplay, typed, selectId, null, true, null);
            				else{
            					Date effectiveDate = ((WTObject)typed).getPersistInfo().getUpdateStamp();
            					tempString = drawMultiObjectGroup(groupName, groupNameDisplay, typed, selectId, effectiveDate, true, null);
            				}
            			}
            			else
            				tempString = drawMultiObjectGroup(groupName, groupNameDisplay, typed, selectId, null, true, null);
            			
            			// Only groups that produced output join the navigation list and get a
            			// select loaded.
            			if(FormatHelper.hasContent(tempString)){
            				buff.append(tempString);
            				groupsDisplayed.add(groupName);
            				list = MOAHelper.addValue(list, groupName);
            				groupMap.put(groupName, selectId);
            			}
            		}
            	}else if(group != null && "image".equals(group.getGroupType())){
            		Collection attributes = type.getAttributeGroup(group.getGroupName(false), scope, level);
            		FlexTypeAttribute attribute = ((FlexTypeAttribute)attributes.iterator().next());
            		// Image groups are left out on create pages.
            		if(!create && attribute != null && !attribute.isAttHidden()){
	        			String tempString = "";
            			
    					tempString = drawImageGroup(groupName, groupNameDisplay, typed, selectId);	            				
            			
            			if(FormatHelper.hasContent(tempString)){
            				buff.append(tempString);
        					groupsDisplayed.add(groupName);
            				list = MOAHelper.addValue(list, groupName);
	            			groupMap.put(groupName, selectId);            				
            			}
            		}
            	}else if(group != null && "discussion".equals(group.getGroupType())){
            		Collection attributes = type.getAttributeGroup(group.getGroupName(false), scope, level);
            		FlexTypeAttribute attribute = ((FlexTypeAttribute)attributes.iterator().next());
            		if(attribute != null && !attribute.isAttHidden()){
            			
            			//Will hold the returned HTML for the discussion group generation.
            			String tempString = "";
            			tempString = drawDiscussionGroup(groupName, groupNameDisplay, typed, selectId, true);
            			if(FormatHelper.hasContent(tempString)){
            				buff.append(tempString);
        					groupsDisplayed.add(groupName);
            				list = MOAHelper.addValue(list, groupName);
	            			groupMap.put(groupName, selectId);            				
            			}
            		}
            	}else{
        			//Will hold the returned HTML for each group generation.
        			String tempString = drawGroup(groupName, groupNameDisplay, typed, selectId);
        			if(FormatHelper.hasContent(tempString)){
        				buff.append(tempString);
    					groupsDisplayed.add(groupName);
        				list = MOAHelper.addValue(list, groupName);
            			groupMap.put(groupName, selectId);        				
        			}
            	}
            }
        }   
          
      list = MOAHelper.addValue(list, WTMessage.getLocalizedMessage( "com.calrinor.wc.resource.FlexGeneratorRB", "BOTTOM_OF_PAGE", RB.objA));
      
	  // Every displayed group's select is loaded with the same full list, encoded for a JavaScript
	  // string literal.
	  if (this.attGroupNavigation) {
	       scriptBuff.append("\n<script>\n");
           
            Iterator groupNames = groupsDisplayed.iterator();
            while(groupNames.hasNext()){
            	groupName = (String)groupNames.next();
            	selectId = (String)groupMap.get(groupName);
                    scriptBuff.append("loadList(document.MAINFORM." + selectId + "_Select, '"
                        + FormatHelper.encodeForJavascript(list.toString()) + "');\n");
            }
                
		   scriptBuff.append("</script>\n");
	  }
	  
	  return buff.toString() + scriptBuff.toString();
	}
	/**
	 * Lists every attribute group of the type with its sort number. Groups defined on another type
	 * name show a read-only number marked inherited; the type's own groups get an editable input.
	 */
	public String generateAttributeGroupSort(FlexTyped typed) throws WTException {

		FlexType type = typed.getFlexType();
		StringBuffer buff = new StringBuffer();
	    for(AttributeGroup group:type.getAllAttributeGroups()){
			buff.append("<tr>");
			String groupName =group.getGroupName(false);
			String groupNameDisplay = group.getGroupName();
			int sortNumber = type.getGroupSortingNumber(group);
			String description = FormatHelper.format(group.getDescription());
			String goid = FormatHelper.getObjectId(group);
			if(!group.getGroupFlexType().getTypeName().equals(type.getTypeName())){
				String inherited_LBL = WTMessage.getLocalizedMessage( "com.calrinor.wc.resource.FlexGeneratorRB", "inherited_LBL", RB.objA);

				buff.append(FormGenerator.createLabel(groupNameDisplay, false));
				buff.append(FormGenerator.startFormElement());
				buff.append(sortNumber + "   " + FormatHelper.encodeForHTMLContent(inherited_LBL));
				buff.append(FormGenerator.endFormElement());
				buff.append(FormGenerator.startLabel());
				buff.append(description);
				buff.append(FormGenerator.endLabel());

			}else{
			
				// The input is named sort_number_ followed by the group's object id, and is 8 wide
				// with at most 8 characters.
				String input = FormGenerator.createIntegerInput("sort_number_"+goid,groupName,""+sortNumber, 8, 8, false);
				
				buff.append(input);
				buff.append(FormGenerator.startLabel());
				buff.append(description);
				buff.append(FormGenerator.endLabel());	
			}
			buff.append("</tr>");
	    }
	    return buff.toString();
	}
	
	/** Returns a map of FlexTypeAttributes using their keys as the map reference.
	 */
	public Map hashAttributesByKey(Collection attributes){
		return hashAttributesByKey(attributes, null);
	}
	/** Returns a map of FlexTypeAttributes using their keys as the map reference.
	 *  @param theColumnType prefix put in front of each key
	 */
	public Map hashAttributesByKey(Collection attributes, String theColumnType){
		FlexTypeAttribute att = null;
		Iterator atts = attributes.iterator();
		Map hash = new HashMap();
		while(atts.hasNext()){
			att = (FlexTypeAttribute)atts.next();
			// Keys are prefixed with the column type. Attributes sharing a prefixed key overwrite
			// earlier ones, so the last one wins.
			hash.put(FormatHelper.format(theColumnType) + att.getAttKey(), att);
		}
		return hash;
	}

    /**
     * Set the attribute so the component knows whether or not it is performing navigation
     */
    public void setAttGroupNavigation(boolean b) {
        attGroupNavigation = b;
    }

    /**
     * Set the flag for indicating if this generator draws in edit mode.
     */
    public void setEditMode(boolean b) {
        editMode = b;
    }

    /**
     * Set the flag for indicating if this generator is attempting to draw
     * a layout change in the UI with the results
     */
    public void setLayoutUpdate(boolean b) {
        layoutUpdate = b;
    }

    /**
     * Sets the list of scopes that are being used to group the attributes
     *
     * @param list A list of scopes
     */
    public void setScopeLevelList(Collection list) {
        scopeLevelList = list;
    }

    /**
     * Gets the list of scopes being used
     *
     * @return Scope list
     */
    public Collection getScopeLevelList() {
        return scopeLevelList;
    }

    /**
     * Sets the flag for displaying images
     *
     * @param value True if images are to be displayed
     */
    public void setDisplayImage(boolean value) {
        displayImage = value;
    }

    public void setMultiClassForm(boolean b) {
        this.multiClassForm = b;
    }

    public boolean isMultiClassForm() {
        return multiClassForm;
    }

    /**
     * Create an HTML <SELECT> tag with contents that contain a selection of driven attributes
     *
     * @param type The flex type for which to query for driven attributes
     * @return HTML code for the <SELECT> tag containing the specified driven attributes
     * @throws WTException
     */
    public String createDrivenSelect(FlexType type) throws WTException {
        FlexTypeQuery query = new FlexTypeQuery();
        Collection atts = query.findDrivenAttributes(type);
        StringBuffer buffer = new StringBuffer();
        buffer.append("<select name=\"parentSelect\" onChange=\"javascript:setParent()\">");
        // A leading empty option means no driven attribute is preselected.
        buffer.append("<option>");
        Iterator it = atts.iterator();
        String scope = "";
        String level = "";
        while (it.hasNext()) {
            FlexTypeAttribute att = (FlexTypeAttribute) it.next();
            String id = FormatHelper.getObjectId(att);
            String name = att.getAttDisplay();
            if (FormatHelper.hasContent(att.getAttScope())) {
                scope = att.getAttScope();
            }
            if (FormatHelper.hasContent(att.getAttObjectLevel())) {
                level = att.getAttObjectLevel();
            }
            // Each option value packs the attribute id, scope and level separated by "|~*~|";
            // scope and level are left blank when the attribute has none, e.g. "id|~*~||~*~|".
            buffer.append("<option value=\"" + id + "|~*~|" + scope + "|~*~|" + level + "\">" + FormatHelper.encodeForJavascript(name));
            // Reset after every option so an attribute without a scope or level does not carry
            // over the previous attribute's values.
            scope = "";
            level = "";
        }
        buffer.append(FormGenerator.endSelect());
        return buffer.toString();
    }

    /**
     * Returns a copy of the user table for the attribute's user list groups, so that
     * the cached map is not altered.
     *
     * @param att flex type attribute
     * @return a copy of the user map
     */
    protected Map getUserListTable(FlexTypeAttribute att) {
        Map<String, String> userList = null;
        if (userListCache == null) {
            userListCache = new HashMap<>();
        }
        // The cache is keyed by the user list groups value. Callers get a Hashtable copy so the
        // cached map is never changed; Hashtable throws NullPointerException on a null key or
        // value.
        if (userListCache.containsKey(att.getAttUserListGroups())) {
            userList = new Hashtable<>(userListCache.get(att.getAttUserListGroups()));
        } else {
            Map<String, String> userListTemp = UserCache.getUsersForGroupsMap(att.getAttUserListGroups());
            userListCache.put(att.getAttUserListGroups(), userListTemp);
            userList = new Hashtable<>(userListTemp);
        }
        return userList;
    }

    /**
     * Build a select list containing a table of object references
     *
     * @param att the foreign key attribute to lookup.
     * @return a HashMap containing all of the entries in the ref table
     * @throws WTException
     */
    public Map getObjectRefListTable(FlexTypeAttribute att) throws WTException {
        return getObjectRefListTable(att, null);
    }

    /**
     * Build a select list containing a table of object references
     *
     * @param att         the foreign key attribute to lookup.
     * @param stringValue The value of the attribute (used to ensure that the value is in the select list)
     * @return a HashMap containing all of the entries in the ref table
     * @throws WTException
     */
    public Map getObjectRefListTable(FlexTypeAttribute att, String stringValue) throws WTException {
        ForiegnKeyDefinition fkDef = att.getRefDefinition();
        if (objectReferenceListCache == null) {
            objectReferenceListCache = new HashMap();
        }
        Map table = null;
        // The cache is keyed by the attribute's object id, and the cached map itself is returned,
        // so callers share it and any entries they add persist in it.
        table = (Map) objectReferenceListCache.get(FormatHelper.getObjectId(att));
        if (table != null) {
            // A current value missing from the cached list is looked up by id prefix plus value
            // and added, so it still shows in the select list.
            if (FormatHelper.hasContent(stringValue) && !table.containsKey(stringValue)) {
                WTObject refobj = (WTObject) LCSQuery.findObjectById(fkDef.getIdPrefix() + stringValue);
                String disVal = (String) ((FlexTyped) refobj).getValue(fkDef.getFlexTypedDisplay());
                table.put(stringValue, disVal);
            }
            return table;
        } else {
            table = new HashMap();
        }

        String idIndex = "";
        String displayIndex = "";
        String versionIndex = "";
        boolean showVersions = false;
        FlexTyped refTyped = null;
        boolean isWTUser = false;

        // Only flex typed references and the three named classes get index columns; any other
        // class gets a null query below and an empty table that is not cached.
        if (fkDef.isFlexTyped()) {
            Class[] parameterTypes = null;
            try {
                // refTyped stays null if the class cannot be built, so it fails the
                // RevisionControlled checks and no version column is used.
                refTyped = (FlexTyped) Class.forName(fkDef.getRefClass()).getConstructor(parameterTypes).newInstance(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String versionColumn = (refTyped instanceof RevisionControlled) ? IntrospectionHelper.getColumn(fkDef.getRefClass(), "versionInfo.identifier.versionId") : "";
            FlexType fkType = FlexTypeCache.getFlexTypeRootByClass(fkDef.getFlexTypeClass());
            showVersions = ReviseLogic.isFlexTypeRevisable(fkType);
            // Index keys take the form "table.column", the same names used to read values from
            // each result row.
            displayIndex = fkDef.getRefTable() + "." + fkType.getAttribute(fkDef.getFlexTypedDisplay()).getColumnName(level);
            idIndex = fkDef.getRefTable() + "." + fkDef.getRefColumn();
            versionIndex = fkDef.getRefTable() + "." + versionColumn;
        } else if (fkDef.getRefClass().equals("wt.org.WTUser") || fkDef.getRefClass().equals("com.calrinor.wc.material.LCSMaterialSupplier") || fkDef.getRefClass().equals("com.calrinor.wc.material.LCSMaterialColor")) {
            displayIndex = fkDef.getRefTable() + "." + fkDef.getRefDisplayColumn();
            idIndex = fkDef.getRefTable() + "." + fkDef.getRefColumn();
            if (fkDef.getRefClass().equals("wt.org.WTUser")) {
                isWTUser = true;
            }
        }

        PreparedQueryStatement statement = getObjectRefListTableQuery(att, refTyped);
        if (statement == null) {
            return table;
        }

        SearchResults results = LCSQuery.runDirectQuery(statement);
        Iterator objs = results.getResults().iterator();
        FlexObject obj = null;

        while (objs.hasNext()) {
            obj = (FlexObject) objs.next();

            if (fkDef.getFlexTypedDisplay() != null) {
                // Revisable types show the version after the display value, e.g. "Shirt" at
                // version "A" becomes "Shirt (A)".
                if (showVersions) {
                    table.put(obj.getString(idIndex), obj.getString(displayIndex) + " (" + obj.getString(versionIndex) + ")");
                } else {
                    table.put(obj.getString(idIndex), obj.getString(displayIndex));
                }
            } else {
                if (isWTUser) {
                    // User references take their label from UserCache's name rather than the
                    // display column.
                    table.put(obj.getString(idIndex), UserCache.getUser(obj.getString(idIndex)).getData(UserCache.NAME));
                } else {
                    table.put(obj.getString(idIndex), obj.getString(displayIndex));
                }
            }
        }

        // The cached map is the same object as the one returned, so the entry for stringValue
        // added below also stays in the cache for later calls.
        objectReferenceListCache.put(FormatHelper.getObjectId(att), table);
        if (FormatHelper.hasContent(stringValue) && !table.containsKey(stringValue)) {
            WTObject refobj = (WTObject) LCSQuery.findObjectById(fkDef.getIdPrefix() + stringValue);
            String disVal = getObjRefDisplayValue(refobj, att);
            table.put(stringValue, disVal);
        }

        return table;
    }

    /**
     * Build a select list query as a PreparedQueryStatement
     *
     * @param att      the foreign key attribute to lookup.
     * @param refTyped an instance of the referenced class, if it is flex typed
     * @return the query statement, or null if the reference type is not supported
     * @throws WTException
     */
    protected PreparedQueryStatement getObjectRefListTableQuery(FlexTypeAttribute att, FlexTyped refTyped) throws WTException {
        ForiegnKeyDefinition fkDef = att.getRefDefinition();
        PreparedQueryStatement statement = null;

        if (fkDef.isFlexTyped()) {
            FlexType fkType = att.getRefType();
            if (fkType == null) {
                fkType = FlexTypeCache.getFlexTypeRootByClass(fkDef.getFlexTypeClass());
            }
            FlexTypeQueryStatement ftstatement = new FlexTypeQueryStatement();
            ftstatement.setPrimaryTable(fkDef.getRefTable());
            String versionColumn = (refTyped instanceof RevisionControlled) ? IntrospectionHelper.getColumn(fkDef.getRefClass(), "versionInfo.identifier.versionId") : "";
            // Scope and level come from the type's scope definition for refTyped, which may be
            // null here.
            ftstatement.setType(fkType, fkType.getFlexTypeScopeDefinition().getScopeUsed(refTyped), fkType.getFlexTypeScopeDefinition().getLevelUsed(refTyped));
            ftstatement.appendFlexSelectColumn(fkDef.getFlexTypedDisplay());
            ftstatement.appendSelectColumn(fkDef.getRefTable(), fkDef.getRefColumn());
            if (refTyped instanceof RevisionControlled) {
                ftstatement.appendSelectColumn(fkDef.getRefTable(), versionColumn);
            }
            statement = ftstatement;
            // Each filter appends its criteria to the same statement through appendAndIfNeeded, so
            // the placeholder, seasonal and instance conditions are all ANDed together.
            statement = filterOutPlaceholderObject(statement, fkDef);
            statement = filterOutSeasonalProductsAndSkus(fkDef, statement);
            statement = filterOutInstances(statement, fkDef);
        } else if (fkDef.getRefClass().equals("wt.org.WTUser") || fkDef.getRefClass().equals("com.calrinor.wc.material.LCSMaterialSupplier") || fkDef.getRefClass().equals("com.calrinor.wc.material.LCSMaterialColor")) {
            statement = new PreparedQueryStatement();
            statement.appendFromTable(fkDef.getRefTable());
            statement.appendSelectColumn(fkDef.getRefTable(), fkDef.getRefColumn());
            statement.appendSelectColumn(fkDef.getRefTable(), fkDef.getRefDisplayColumn());
            if (fkDef.getRefClass().equals("wt.org.WTUser")) {
                // Only enabled users, those with disabled equal to 0, are listed.
                statement.appendCriteria(new Criteria(new QueryColumn(WTUser.class, "disabled"), "0", "="));
            } else if (fkDef.getRefClass().equals("com.calrinor.wc.material.LCSMaterialSupplier")) {
                filterOutPlaceholderObject(statement, fkDef);
            }
        }

        if (statement != null) {
            // Distinct keeps each id and display pair once in the results.
            statement.setDistinct(true);

            Map params = new HashMap();
            params.put("fkRefTable", fkDef.getRefTable());
            // A registered plugin may replace the statement; it receives the reference table name
            // under "fkRefTable".
            statement = LCSQueryPluginManager.handleEvent("FlexTypeGenerator.getObjectRefListTable_VendorCriteria", statement, params);
        }

        // DEBUG is read from properties once, when the class loads.
        if (DEBUG) {
            {
                System.out.println("getObjectRefListTableQuery: \n");
                LCSQuery.printStatement(statement);
            }
        }

        return statement;
    }

    /**
     * Restrict product and SKU references to version "A".
     *
     * @param fkDef
     * @param statement
     * @return PreparedQueryStatement
     * @throws WTException
     */
    protected static PreparedQueryStatement filterOutSeasonalProductsAndSkus(ForiegnKeyDefinition fkDef, PreparedQueryStatement statement) throws WTException {
        try {
            if (fkDef.getRefClass().equals("com.calrinor.wc.product.LCSProduct")) {
                statement.appendAndIfNeeded();
                // The "?" is a bind placeholder and "A" is the value bound to it, so only version
                // A rows match.
                statement.appendCriteria(new Criteria(new QueryColumn((fkDef.getRefTable()), IntrospectionHelper.getColumn(Class.forName(fkDef.getRefClass()), "versionInfo.identifier.versionId")), "?", "="), "A");
            } else if (fkDef.getRefClass().equals("com.calrinor.wc.product.LCSSKU")) {
                statement.appendAndIfNeeded();
                statement.appendCriteria(new Criteria(new QueryColumn(fkDef.getRefTable(), IntrospectionHelper.getColumn(Class.forName(fkDef.getRefClass()), "versionInfo.identifier.versionId")), "?", "="), "A");
            } else if (fkDef.getRefClass().equals("com.calrinor.wc.product.LCSSKU")) {
                statement.appendAndIfNeeded();
                statement.appendCriteria(new Criteria(new QueryColumn(fkDef.getRefTable(), IntrospectionHelper.getColumn(Class.forName(fkDef.getRefClass()), "versionInfo.identifier.versionId")), "?", "="), "A");
            }

            return statement;
        } catch (Exception e) {
            // Any failure, including Class.forName not finding the class, reaches the caller as a
            // WTException.
            throw new WTException(e);
        }
    }

    /**
     * Filter out any placeholder objects
     *
     * @param fkDef
     * @param statement
     * @return PreparedQueryStatement
     * @throws WTException
     */
    public PreparedQueryStatement filterOutPlaceholderObject(PreparedQueryStatement statement, ForiegnKeyDefinition fkDef) throws WTException {
        // The supplier check compares the flex type class, while the material checks compare the
        // reference class.
        if ("com.calrinor.wc.supplier.LCSSupplier".equals(fkDef.getFlexTypeClass())) {
            statement.appendFromTable(LCSSupplierMaster.class);
            // Joining the reference table's master reference to the master id makes the master's
            // supplierName available to the criteria.
            statement.appendJoin(fkDef.getRefTable(), "idA3masterReference", "LCSSupplierMaster", "idA2A2");
            statement.appendAndIfNeeded();
            statement.appendCriteria(new Criteria(new QueryColumn(LCSSupplierMaster.class, "supplierName"), "placeholder", "<>"));
        } else if ("com.calrinor.wc.material.LCSMaterial".equals(fkDef.getRefClass())) {
            statement.appendAndIfNeeded();
            String nameColumn = FlexTypeCache.getFlexTypeRootByClass(fkDef.getFlexTypeClass()).getAttribute("name").getColumnName();
            statement.appendCriteria(new Criteria(fkDef.getRefTable(), nameColumn, "material_placeholder", "<>"));
        } else if ("com.calrinor.wc.material.LCSMaterialSupplier".equals(fkDef.getRefClass())) {
            statement.appendFromTable(LCSMaterialSupplierMaster.class);
            statement.appendJoin(fkDef.getRefTable(), "idA3masterReference", "LCSMaterialSupplierMaster", "idA2A2");
            statement.appendAndIfNeeded();
            // Material supplier rows are kept only where the master's placeholder flag is 0.
            statement.appendCriteria(new Criteria(new QueryColumn(LCSMaterialSupplierMaster.class, "placeholder"), "0", "="));
        }

        // This is a separate if, so the SKU placeholder condition is added whatever the branches
        // above did.
        if ("com.calrinor.wc.product.LCSSKU".equals(fkDef.getRefClass())) {
            statement.appendAndIfNeeded();
            statement.appendCriteria(new Criteria(new QueryColumn(fkDef.getRefTable(), "placeholder"), "0", "="));
        }

        return statement;
    }

    /**
     * Filter out any instances, keeping only templates
     *
     * @param fkDef
     * @param statement
     * @return PreparedQueryStatement
     * @throws WTException
     */
    public PreparedQueryStatement filterOutInstances(PreparedQueryStatement statement, ForiegnKeyDefinition fkDef) throws WTException {
        // Each branch joins the matching master table and keeps only rows whose type is TEMPLATE;
        // other classes leave the statement unchanged.
        if ("com.calrinor.wc.sizing.ProductSizeCategory".equals(fkDef.getFlexTypeClass())) {
            statement.appendFromTable(ProductSizeCategoryMaster.class);
            statement.appendJoin(fkDef.getRefTable(), "idA3masterReference", "ProductSizeCategoryMaster", "idA2A2");
            statement.appendAndIfNeeded();
            statement.appendCriteria(new Criteria(new QueryColumn(ProductSizeCategoryMaster.class, "sizeCategoryType"), "TEMPLATE", "="));
        } else if ("com.calrinor.wc.construction.LCSConstructionInfo".equals(fkDef.getFlexTypeClass())) {
            statement.appendFromTable(LCSConstructionInfoMaster.class);
            statement.appendJoin(fkDef.getRefTable(), "idA3masterReference", "LCSConstructionInfoMaster", "idA2A2");
            statement.appendAndIfNeeded();
            statement.appendCriteria(new Criteria(new QueryColumn(LCSConstructionInfoMaster.class, "constructionType"), "TEMPLATE", "="));
        } else if ("com.calrinor.wc.measurements.LCSMeasurements".equals(fkDef.getFlexTypeClass())) {
            statement.appendFromTable(LCSMeasurementsMaster.class);
            statement.appendJoin(fkDef.getRefTable(), "idA3masterReference", "LCSMeasurementsMaster", "idA2A2");
            statement.appendAndIfNeeded();
            statement.appendCriteria(new Criteria(new QueryColumn(LCSMeasurementsMaster.class, "measurementsType"), "TEMPLATE", "="));
        }

        return statement;
    }


    /**
     * Draws the auto fill link using the attribute's own key.
     */
    public String drawFormAutoFillLink(FlexTypeAttribute att, String formName, boolean checkAccess) throws WTException {
        // The attribute's own key is passed as the key argument of the four-argument overload.
        return drawFormAutoFillLink(att, formName, att.getAttKey(), checkAccess);
    }
	
	/**
	 * Draws a auto fill (drill down) link for typed attributes
	 */
	public String drawFormAutoFillLink( FlexTypeAttribute att, String formName, String usedKey, boolean checkAccess ) throws WTException {
		// Key and form name are escaped before they are spliced into single-quoted script and
		// element references below.
		usedKey = FormatHelper.encodeForJavascript(usedKey);
		formName = FormatHelper.encodeForJavascript(formName);
		String addSelectionsButton = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "addSelections_Btn", RB.objA);
		String removeSelectionsButton = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "removeSelections_Btn", RB.objA);
		String fillColumnBtn = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "fillColumn_Btn", RB.objA);
		String fillCellsWithNewValueTitle = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "fillCellsWithNewValue_TLE", RB.objA);
		String overwriteAllRecordswithSelectedOptionsTitle = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "overwriteAllRecordswithSelectedOptions_TLE", RB.objA);
		String appendSelectedOptionsToAllRecordsTitle = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "appendSelectedOptionsToAllRecords_TLE", RB.objA);
		String removeSelectedOptionsToAllRecordsTitle = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "removeSelectedOptionsToAllRecords_TLE", RB.objA);

		// && binds tighter than ||, so this reads (update and not updateable) or (create and not
		// settable). When neither update nor create is set, no early return happens here.
		if(update && !att.isAttUpdateable() || create && !att.isAttSettable()){
			// Even when no control is allowed, a line break is returned, so the caller always gets
			// a non-empty fragment.
			return "<br>\n";
		}

		// Edit access is consulted only in update mode and create access only in create mode. With
		// checkAccess false, ACL checks are skipped entirely.
		if(checkAccess && ((update && !ACLHelper.hasEditAccess(att)) || (create && !ACLHelper.hasCreateAccess(att)))){
			return "<br>\n";
		}

		StringBuffer buf = new StringBuffer();

		// The fallback applies only when formName is null; an empty string is kept as given.
		if (formName == null) formName = att.getAttributeName();

		if (att.getAttVariableType().equals("choice") ||
			att.getAttVariableType().equals("object_ref_list") ||
			att.getAttVariableType().equals("userList")) {
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(fillCellsWithNewValueTitle) + "' href=\"javascript:autoFillColumn('select', '" + usedKey + "', document.MAINFORM." + formName + ", '')\">"+fillColumnBtn+"</a>\n");
			buf.append("<br>\n");

		} else if (att.getAttVariableType().equals("boolean") ||
			att.getAttVariableType().equals("composite") ||
			att.getAttVariableType().equals("currency") ||
			att.getAttVariableType().equals("float") ||
			att.getAttVariableType().equals("constant") ||
			att.getAttVariableType().equals("integer") ) {
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(overwriteAllRecordswithSelectedOptionsTitle) + "' href=\"javascript:autoFillColumn('input', '" + usedKey + "', document.MAINFORM." + formName + ", '')\">"+fillColumnBtn+"</a>\n");

		} else if (att.getAttVariableType().equals("moaList") ||
				att.getAttVariableType().equals("moaEntry")){
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(overwriteAllRecordswithSelectedOptionsTitle) + "' href=\"javascript:autoFillColumn('input', '" + usedKey + "', document.MAINFORM." + formName + ", '')\">"+fillColumnBtn+"</a>\n");
			// The two trailing flags select the mode: (false, true) removes the chosen options
			// from every record, and (true, false) appends them. Without the flags the call
			// overwrites.
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(removeSelectedOptionsToAllRecordsTitle) + "' href=\"javascript:autoFillColumn('input', '" + usedKey + "', document.MAINFORM." + formName + ", '', false, true)\">"+removeSelectionsButton+"</a>\n");
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(appendSelectedOptionsToAllRecordsTitle) + "' href=\"javascript:autoFillColumn('input', '" + usedKey + "', document.MAINFORM." + formName + ", '', true, false)\">" +addSelectionsButton+ "</a>\n");
			buf.append("<br>\n");

		} else if (att.getAttVariableType().equals("date")) {
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(fillCellsWithNewValueTitle) + "' href=\"javascript:autoFillColumn('input', '" + usedKey + "', document.MAINFORM." + formName + "DateString, '')\">"+fillColumnBtn+"</a>\n");
			buf.append("<br>\n");

		} else if (att.getAttVariableType().equals("textArea")) {
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(fillCellsWithNewValueTitle) + "' href=\"javascript:autoFillColumn('textarea', '" + usedKey + "', document.MAINFORM." + formName + ", '')\">"+fillColumnBtn+"</a>\n");
			buf.append("<br>\n");

		} else if (att.getAttVariableType().equals("object_ref")) {
			// The display argument is emitted unquoted, so it is evaluated as a script expression.
			// For formName "vendor" the page must define vendorDisplay in scope when the link is
			// clicked.
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(fillCellsWithNewValueTitle) + "' href=\"javascript:autoFillColumn('input', '" + usedKey + "', document.MAINFORM." + formName + ", "+formName+"Display)\">"+fillColumnBtn+"</a>\n");
			buf.append("<br>\n");

		} else if (att.getAttVariableType().equals("image")) {
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("derivedString")) {
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("derived")) {			
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("sequence")) {			
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("driven")) {			
			buf.append("<br>");
		} else{ //catch any type not caught above
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(fillCellsWithNewValueTitle) + "' href=\"javascript:autoFillColumn('input', '" + usedKey + "', document.MAINFORM." + formName + ", '')\">"+fillColumnBtn+"</a>\n");
			buf.append("<br>\n");			
		}

		return buf.toString();

	}

	/**
	 * Draws a auto fill (drill down) link for menu item for typed attributes
	 */
	public String drawFormAutoFillLinkMenuItem( FlexTypeAttribute att, String formName, boolean checkAccess ) throws WTException {
		// Uses the attribute's own key as the script key.
		return drawFormAutoFillLinkMenuItem(att, formName, att.getAttKey(), checkAccess);
	}

	/**
	 * Draws a auto fill (drill down) link for menu item for typed attributes
	 */
	public String drawFormAutoFillLinkMenuItem( FlexTypeAttribute att, String formName, String usedKey, boolean checkAccess ) throws WTException {
		
		usedKey = FormatHelper.encodeForJavascript(usedKey);
		formName = FormatHelper.encodeForJavascript(formName);
		// Labels and titles are HTML-encoded once up front, so the appends below insert them
		// directly.
		String addSelectionsButton = FormatHelper.encodeAndFormatForHTMLContent(WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "addSelections_Btn", RB.objA));
		String removeSelectionsButton = FormatHelper.encodeAndFormatForHTMLContent(WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "removeSelections_Btn", RB.objA));
		String fillColumnBtn = FormatHelper.encodeAndFormatForHTMLContent(WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "fillColumn_Btn", RB.objA));
		String fillCellsWithNewValueTitle = FormatHelper.encodeAndFormatForHTMLContent(WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "fillCellsWithNewValue_TLE", RB.objA));
		String overwriteAllRecordswithSelectedOptionsTitle = FormatHelper.encodeAndFormatForHTMLContent(WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "overwriteAllRecordswithSelectedOptions_TLE", RB.objA));
		String appendSelectedOptionsToAllRecordsTitle = FormatHelper.encodeAndFormatForHTMLContent(WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "appendSelectedOptionsToAllRecords_TLE", RB.objA));
		String removeSelectedOptionsToAllRecordsTitle = FormatHelper.encodeAndFormatForHTMLContent(WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "removeSelectedOptionsToAllRecords_TLE", RB.objA));

		if(update && !att.isAttUpdateable() || create && !att.isAttSettable()){
			return "<br>";
		}

		if(checkAccess && ((update && !ACLHelper.hasEditAccess(att)) || (create && !ACLHelper.hasCreateAccess(att)))){
			return "<br>";
		}

		StringBuffer buf = new StringBuffer();

		if (formName == null) formName = att.getAttributeName();

		if (att.getAttVariableType().equals("choice") ||
			att.getAttVariableType().equals("object_ref_list") ||
			att.getAttVariableType().equals("userList")) {
			buf.append("<a class='button' title='"+ fillCellsWithNewValueTitle + "' onClick=\"javascript:autoFillColumn('select', '" + usedKey + "', document.getElementById('" + formName + "'), '')\">"+fillColumnBtn+"</a>");
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("currency") ||
			att.getAttVariableType().equals("float") ||
			att.getAttVariableType().equals("constant") ||
			att.getAttVariableType().equals("integer") ) {
			// Numeric types target the element whose id is formName plus "Input", while boolean
			// and composite below use the plain id. This is why the two groups are split here,
			// though they are merged in drawFormAutoFillLink.
			buf.append("<a class='button' title='"+ overwriteAllRecordswithSelectedOptionsTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "Input')" + ", '')\">"+fillColumnBtn+"</a>");
		} else if (att.getAttVariableType().equals("boolean") ||
			att.getAttVariableType().equals("composite") ) {
			buf.append("<a class='button' title='"+ overwriteAllRecordswithSelectedOptionsTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "'), '')\">"+fillColumnBtn+"</a>");
		} else if (att.getAttVariableType().equals("moaList") ||
			att.getAttVariableType().equals("moaEntry")){
				buf.append("<a class='button' title='"+ overwriteAllRecordswithSelectedOptionsTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "'), '')\">"+fillColumnBtn+"</a>");
				buf.append("<a class='button' title='"+ removeSelectedOptionsToAllRecordsTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "'), '', false, true)\">"+removeSelectionsButton+"</a>");
				buf.append("<a class='button' title='"+ appendSelectedOptionsToAllRecordsTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "'), '', true, false)\">" +addSelectionsButton+ "</a>");
				buf.append("<br>");
		} else if (att.getAttVariableType().equals("date")) {
			// Date fields are also addressed through the "Input" suffixed id, not "DateString" as
			// in the MAINFORM variants.
			buf.append("<a class='button' title='"+ fillCellsWithNewValueTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "Input')" + ", '')\">"+fillColumnBtn+"</a>");
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("textArea")) {
			buf.append("<a class='button' title='" + fillCellsWithNewValueTitle + "' onClick=\"javascript:autoFillColumn('textarea', '" + usedKey + "', document.getElementById('" + formName + "'), '')\">"+fillColumnBtn+"</a>");
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("object_ref")) {
			// As in the form variant, the display argument is a bare identifier built from
			// formName plus "Display".
			buf.append("<a class='button' title='"+ fillCellsWithNewValueTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "'), "+formName+"Display)\">"+fillColumnBtn+"</a>");
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("image")) {
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("derivedString")) {
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("derived")) {			
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("sequence")) {			
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("driven")) {			
			buf.append("<br>");
		} else{ //catch any type not caught above
			buf.append("<a class='button' title='"+ fillCellsWithNewValueTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "'), '')\">"+fillColumnBtn+"</a>");
			buf.append("<br>");			
		}

		return buf.toString();

	}

	/** @return whether images are displayed */
	public boolean getDisplayImage() {
		return this.displayImage;
	}

	/**
	 * Draws a search-replace element for an attribute
	 */
	public String drawSearchReplaceLink( FlexTypeAttribute att, String searchElementName, String replaceElementName, boolean checkAccess) throws WTException {
		// Uses the attribute's own key as the script key.
		return drawSearchReplaceLink(att, searchElementName, replaceElementName, att.getAttKey(), checkAccess);
	}

	/**
	 * Draws a search-replace element for an attribute
	 */
	public String drawSearchReplaceLink( FlexTypeAttribute att, String searchElementName, String replaceElementName, String usedKey, boolean checkAccess) throws WTException {
		
		usedKey = FormatHelper.encodeForJavascript(usedKey);
		searchElementName = FormatHelper.encodeForJavascript(searchElementName);
		replaceElementName = FormatHelper.encodeForJavascript(replaceElementName);
		
		String replaceButton = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "replace_Btn", RB.objA);
		String addSelectionsButton = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "addSelections_Btn", RB.objA);
		String removeSelectionsButton = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "removeSelections_Btn", RB.objA);

		if(update && !att.isAttUpdateable() || create && !att.isAttSettable()){
			return "<br>\n";
		}

		if(checkAccess && ((update && !ACLHelper.hasEditAccess(att)) || (create && !ACLHelper.hasCreateAccess(att)))){
			return "<br>\n";
		}

		StringBuffer buf = new StringBuffer();

		// Only the replace name falls back to the attribute name; the search name has no fallback.
		if (replaceElementName == null) {
			replaceElementName = att.getAttributeName();
		}
		// The display name is taken before the "document.MAINFORM." prefix is added, so it stays a
		// bare script identifier. For example, "vendor" becomes "vendorDisplay", not
		// "document.MAINFORM.vendorDisplay". Moving this line below the prefixing would change the
		// emitted script.
		String replaceElementDisplay = replaceElementName + "Display";

		replaceElementName = "document.MAINFORM." + replaceElementName;
		searchElementName = "document.MAINFORM." + searchElementName;

		if (att.getAttVariableType().equals("date")) {
			// The suffix is added after the prefix, so a date attribute named "start" targets
			// document.MAINFORM.startDateString for both search and replace.
			replaceElementName = replaceElementName + "DateString";
			searchElementName = searchElementName + "DateString";
		}

		if (att.getAttVariableType().equals("choice") ||
        	att.getAttVariableType().equals("object_ref_list")) {
        	buf.append("<a class=\"button\" href=\"javascript:searchReplace('select', '" + usedKey + "', " + searchElementName + ", " + replaceElementName + ", '')\">"+replaceButton+"</a>\n");
        } else if (att.getAttVariableType().equals("boolean") ||
			att.getAttVariableType().equals("moaEntry") ||
			att.getAttVariableType().equals("composite") ||
			att.getAttVariableType().equals("currency") ||
			att.getAttVariableType().equals("float") ||
			att.getAttVariableType().equals("constant") ||
			att.getAttVariableType().equals("integer") ||
			att.getAttVariableType().equals("date")) {
        		buf.append("<a class=\"button\" href=\"javascript:searchReplace('input', '" + usedKey + "', " + searchElementName + ", " + replaceElementName + ", '')\">"+replaceButton+"</a>\n");
        } else if (att.getAttVariableType().equals("moaList")) {
			String appendSelectedOptionsToAllRecordsTitle = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "appendSelectedOptionsToAllRecords_TLE", RB.objA);
			String removeSelectedOptionsToAllRecordsTitle = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "removeSelectedOptionsToAllRecords_TLE", RB.objA);

			buf.append("<a class=\"button\" href=\"javascript:searchReplace('input', '" + usedKey + "', " + searchElementName + ", " + replaceElementName + ", '')\">"+replaceButton+"</a>\n");
			// moaList gets the remove and append controls as auto-fill calls aimed at the replace
			// element. moaEntry is handled by the plain input branch above.
			buf.append("<a class=\"button\" title='"+FormatHelper.encodeAndFormatForHTMLContent(removeSelectedOptionsToAllRecordsTitle)+"' href=\"javascript:autoFillColumn('input', '" + usedKey + "', " + replaceElementName + ", '', false, true)\">"+removeSelectionsButton+"</a>\n");
			buf.append("<a class=\"button\" title='"+FormatHelper.encodeAndFormatForHTMLContent(appendSelectedOptionsToAllRecordsTitle)+"' href=\"javascript:autoFillColumn('input', '" + usedKey + "', " + replaceElementName + ", '', true, false)\">" +addSelectionsButton+ "</a>\n");
			buf.append("<br>\n");
		} else if (att.getAttVariableType().equals("textArea")) {
			buf.append("<a class=\"button\" href=\"javascript:searchReplace('textarea', '" + usedKey + "', " + searchElementName + ", " + replaceElementName + ", '')\">"+replaceButton+"</a>\n");
			buf.append("<br>\n");
        } else if (att.getAttVariableType().equals("object_ref")) {
        	buf.append("<a class=\"button\" href=\"javascript:searchReplace('input', '" + usedKey + "', " + searchElementName + ", " + replaceElementName + ", " + replaceElementDisplay + ")\">"+replaceButton+"</a>\n");
			buf.append("<br>\n");
		} else if (att.getAttVariableType().equals("image")) {
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("derivedString")) {
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("derived")) {
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("sequence")) {			
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("driven")) {			
			buf.append("<br>");
		} else{ //catch any type not caught above
			buf.append("<a class=\"button\" href=\"javascript:searchReplace('input', '" + usedKey + "', " + searchElementName + ", " + replaceElementName + ", '')\">"+replaceButton+"</a>\n");
			buf.append("<br>\n");
		}

		return buf.toString();

	}
	
	public String drawSearchReplaceMenuItem(FlexTypeAttribute att , String searchElementName , String replaceElementName , boolean checkAccess) throws WTException {
		return drawSearchReplaceMenuItem( att , searchElementName , replaceElementName , att.getAttKey() , checkAccess );
	}
	
	public String drawSearchReplaceMenuItem(FlexTypeAttribute att , String searchElementName , String replaceElementName , String usedKey , boolean checkAccess) throws WTException {
		
		String usedKeyEncoded = FormatHelper.encodeForJavascript( usedKey );
		searchElementName = FormatHelper.encodeForJavascript( searchElementName );
		replaceElementName = FormatHelper.encodeForJavascript( replaceElementName );
		String replaceButton = FormatHelper.encodeAndFormatForHTMLContent( WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "replace_Btn",  RB.objA) );
		String addSelectionsButton = FormatHelper.encodeAndFormatForHTMLContent( WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "addSelections_Btn",  RB.objA) );
		String removeSelectionsButton = FormatHelper.encodeAndFormatForHTMLContent( WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "removeSelections_Btn",  RB.objA) );
		String appendSelectedOptionsToAllRecordsTitle = FormatHelper.encodeAndFormatForHTMLContent( WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "appendSelectedOptionsToAllRecords_TLE" ,  RB.objA) );
		String removeSelectedOptionsToAllRecordsTitle = FormatHelper.encodeAndFormatForHTMLContent( WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.FlexGeneratorRB", "removeSelectedOptionsToAllRecords_TLE" ,  RB.objA) );
		

		// Attributes the current mode may not write get only a line break and no button. Update
		// mode checks updateable, create mode checks settable, and when neither flag is set this
		// check passes.
		if((update && !att.isAttUpdateable()) || (create && !att.isAttSettable())) {
			return "<br>";
		} else {
			// Access rights are checked only when checkAccess is true, and only after the
			// attribute itself allows the write.
			if (checkAccess && (((update && !ACLHelper.hasEditAccess(att)) || (create && !ACLHelper.hasCreateAccess(att))))) {
				return "<br>";
			} else {
				StringBuffer buffer = new StringBuffer();
						
				if (replaceElementName == null) replaceElementName = att.getAttributeName();
				String replaceElementDisplay = replaceElementName + "Display";
				
				// Date searches read a separate element. For example, "dueDate" becomes
				// "dueDateDateString". This runs before the type branches, so the date branch
				// below already sees the suffixed name.
				if (att.getAttVariableType().equals("date")) {
					searchElementName = searchElementName + "DateString";
				}
				
				// These first three branches add no trailing line break, while the later ones do.
				if (att.getAttVariableType().equals("choice") || att.getAttVariableType().equals("object_ref_list")) {
					buffer.append( "<a class='button' onClick=\"javascript:searchReplace('select', '" + usedKeyEncoded + "', document.getElementById('" + searchElementName + "'), document.getElementById('" + replaceElementName + "'), '')\">" + replaceButton + "</a>" );

				} else if (att.getAttVariableType().equals("boolean") ||
					att.getAttVariableType().equals("moaEntry") ||
					att.getAttVariableType().equals("composite") ||
					att.getAttVariableType().equals("constant")) {
					
						buffer.append( "<a class='button' onClick=\"javascript:searchReplace('input', '" + usedKeyEncoded + "', document.getElementById('" + searchElementName + "'), document.getElementById('" + replaceElementName + "'), '')\">" + replaceButton + "</a>" );
				
					} else if (att.getAttVariableType().equals("currency") ||
						att.getAttVariableType().equals("float") ||
						att.getAttVariableType().equals("integer") ||
						att.getAttVariableType().equals("date")) {
						
							// numeric and date replace values are read from the separate "Input" element
							buffer.append( "<a class='button' onClick=\"javascript:searchReplace('input', '" + usedKeyEncoded + "', document.getElementById('" + searchElementName + "'), document.getElementById('" + replaceElementName + "Input'), '')\">" + replaceButton + "</a>" );
					
						} else if (att.getAttVariableType().equals("moaList")) {
								
									buffer.append( "<a class='button' onClick=\"javascript:searchReplace('input', '" + usedKeyEncoded + "', document.getElementById('" + searchElementName + "'), document.getElementById('" + replaceElementName + "'), '')\">" + replaceButton + "</a>" );
									// For moaList, the flag pair false,true removes the selected
									// options from every record, and true,false appends them.
									buffer.append( "<a class='button' title='" + removeSelectedOptionsToAllRecordsTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKeyEncoded + "', document.getElementById('" + replaceElementName + "'), '', false, true)\">" + removeSelectionsButton + "</a>" );
									buffer.append( "<a class='button' title='" + appendSelectedOptionsToAllRecordsTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKeyEncoded + "', document.getElementById('" + replaceElementName + "'), '', true, false)\">" + addSelectionsButton + "</a>" );
									buffer.append("<br>");

							} else if(att.getAttVariableType().equals("textArea")) {
				
									buffer.append( "<a class='button' onClick=\"javascript:searchReplace('textarea', '" + usedKeyEncoded + "', document.getElementById('" + searchElementName + "'), document.getElementById('" + replaceElementName + "'), '')\">" + replaceButton + "</a>" );
									buffer.append("<br>");

							} else if (att.getAttVariableType().equals("object_ref")) {

									// replaceElementDisplay goes into the call unquoted, so the
									// browser reads it as a script expression rather than a string
									// literal.
									buffer.append( "<a class='button' onClick=\"javascript:searchReplace('input', '" + usedKeyEncoded + "',document.getElementById('" + searchElementName + "'), document.getElementById('" + replaceElementName + "'), " + replaceElementDisplay + ")\">" + replaceButton + "</a>" );
									buffer.append("<br>");

								} else if (att.getAttVariableType().equals("image") || 
									att.getAttVariableType().equals("derivedString") || 
									att.getAttVariableType().equals("derived") || 
									att.getAttVariableType().equals("sequence")  ||
									att.getAttVariableType().equals("driven")) {

									// Image, derived, sequence and driven values are not edited
									// here, so they get only a line break.
									buffer.append("<br>");

								} else {
									// Any type not listed above falls back to a plain input
									// replace.
									buffer.append( "<a class='button' onClick=\"javascript:searchReplace('input', '" + usedKeyEncoded + "', document.getElementById('" + searchElementName + "'), document.getElementById('" + replaceElementName + "'), '')\">" + replaceButton + "</a>" );
									buffer.append("<br>");
			}
			
			return buffer.toString();
		}
		}
	}
	
	/**
	 * For a reference attribute, collects "refKey.attKey" for every attribute of the referenced
	 * type at its scope and level. For example, "supplier" and "name" give "supplier.name".
	 * Nothing is added for a null reference, for "USER", or when the reference has no flex type
	 * class.
	 */
	protected void addAllPartnerAttributes(FlexTypeAttribute fta, Map hash) throws WTException {

		String scope = null;
		String level = null;
		FlexType refType = null;
		try {
			ForiegnKeyDefinition ref = fta.getRefDefinition();
			if (ref == null || "USER".equals(ref.getName()) || ref.getFlexTypeClass() == null) {
				return;
			}
			// A throwaway instance of the referenced class lets the scope definition work out its
			// scope and level. It needs a public no-argument constructor, and any reflection
			// failure is rethrown as a WTException.
			Class c = Class.forName(ref.getRefClass());
			FlexTyped typed = (FlexTyped)c.newInstance();
			refType = fta.getRefType();
			// When the attribute names no specific type, the root type of the referenced class is
			// used.
			if (refType == null) {
				refType = FlexTypeCache.getFlexTypeRootByClass(ref.getFlexTypeClass());
			}
			FlexTypeScopeDefinition def = refType.getFlexTypeScopeDefinition();	
			scope = def.getScopeUsed(typed);
			level = def.getLevelUsed(typed);
		} catch (Exception e) { 
			e.printStackTrace();
			throw new WTException(e);
		}

		// A blank scope or level is passed on as null instead of an empty string.
		if (!FormatHelper.hasContent(scope)) scope = null; 
		if (!FormatHelper.hasContent(level)) level = null;

		Collection attCollection = new ArrayList(refType.getAllAttributes(scope, level, false)); 
		Collection partnerObjAttributes = new ArrayList();

		FlexTypeAttribute ta = null;
		Iterator it = null; 
		String attKey = fta.getAttKey();	
		
		for (it = attCollection.iterator();it.hasNext();) {
			ta = (FlexTypeAttribute)it.next();
			partnerObjAttributes.add( attKey + "." + ta.getAttKey());
		}
		
		// The map gets an entry only when the referenced type has at least one attribute.
		if (partnerObjAttributes.size() > 0) {
			hash.put(fta, partnerObjAttributes);
		}
	}	
	
	/**
	 * Collects the used keys whose text before the first dot equals this attribute's key, so
	 * "supplier.name" matches "supplier". Keys without a dot are skipped, and a null or empty
	 * collection leaves the map unchanged.
	 */
	protected void checkAttributeExistsAsPartnerObject(FlexTypeAttribute fta, Collection usedAttKeys, Map hash) {

		
		String ftaKey = fta.getAttKey();						

		if (usedAttKeys == null || usedAttKeys.size() < 1) {
			return;
		}

		Iterator it = usedAttKeys.iterator();
		String name = null;
		Collection partnerObjAttributes = new Vector();
		while (it.hasNext()) {
			name = (String)it.next();
			
			if (name.indexOf(".") < 0) continue;

			String sName = name.substring(0, name.indexOf("."));
			
			if (sName.equals(ftaKey)) {
				partnerObjAttributes.add(name);
			}	
		}
		
		if (partnerObjAttributes.size() > 0) {
			hash.put(fta, partnerObjAttributes);
		}
	}	
	
	public void setUsingLCSMOATable( boolean usingLCSMOATable ) {
		this.usingLCSMOATable = usingLCSMOATable;
	} 

	public boolean getUsingLCSMOATable() {
		return usingLCSMOATable;
	}
	
	public String drawLayoutCell(String display, String id, int col, int row) {

	  StringBuffer buffer = new StringBuffer();

	  buffer.append("<td nowrap ");

	  buffer.append("class='TBLL' ");

	  // The "col,row" id is what the cell-selection script receives through this element.
	  buffer.append("id='" + col + "," + row + "' ");

	  buffer.append("onClick=\"selectCell(this)\">");

	  if (id != null) {
		buffer.append("<div id='" + FormatHelper.encodeForHTMLAttribute( id ) + "'>");
		buffer.append( "&nbsp;&nbsp;&nbsp;" + FormatHelper.encodeForHTMLContent( display ) + "&nbsp;&nbsp;&nbsp;" );
	  } else {
		String cols = col + "";
		String rows = row + "";
		buffer.append("<div id='blankElem"+cols+rows+"'>");
		buffer.append("&nbsp;");
	  }

	  buffer.append("</div>");

	  buffer.append("</td>\n");

	  return buffer.toString();

	}
	
	public String drawLayoutColumns(String tableName, Collection atts, Map displayMap) {

		StringBuffer buffer = new StringBuffer();

		TableGenerator tg = new TableGenerator();

		tg.startBorder();

		buffer.append( "<table id='"+FormatHelper.encodeForHTMLAttribute(tableName)+"' border='0' width='30%'>\n" );

		buffer.append( "<tr>\n" );

		// Every cell goes into a single row: row stays 0 and col counts up once per attribute.
		int col = 0;
		int row = 0;

		for (Iterator it = atts.iterator(); it.hasNext();) {

			String id = (String) it.next();

			String display = (String)displayMap.get( id );

			buffer.append(drawLayoutCell(display, id, col, row));

			col++;

		}

		buffer.append( "</tr>\n" );

		buffer.append( "</table>\n" );

		tg.endBorder();

		return buffer.toString();

	}

	public String drawLayoutColumnsControls(String tableName) {

		StringBuffer buffer = new StringBuffer();
		buffer.append( "<td><a title=\"Move Left\" href=\"javascript:moveCell('left','" + FormatHelper.encodeForJavascript(tableName) + "')\"><img src=\"" + WT_IMAGE_LOCATION + "/button_prev.png\" alt=\"Move Cell Left\"></a></td>" );
		
		buffer.append( "<td><a title=\"Move Right\" href=\"javascript:moveCell('right','" + FormatHelper.encodeForJavascript(tableName) + "')\"><img src=\"" + WT_IMAGE_LOCATION + "/button_next.png\" alt=\"Move Cell Right\"></a></td>" );
		return buffer.toString();

	}
	
	/**
	 * Only keys that have a column in columnMap are kept. columns and attList are appended
	 * together, so they stay in step. A key such as "product.name" adds "name" to attList. A dot
	 * at index 0 leaves the key whole.
	 */
	public void extractColumns(Collection colKeys, Map columnMap, Collection attList , Collection columns) {

		Iterator it = colKeys.iterator();
		String tempKey = "";
		TableColumn potentialColumn = null;
		
		while (it.hasNext()) {
			tempKey = (String)it.next();
			potentialColumn = (TableColumn)columnMap.get(tempKey);
			if (potentialColumn != null) {
				columns.add( potentialColumn );
				if (tempKey.indexOf(".") > 0) {
					tempKey = tempKey.substring(tempKey.indexOf(".") + 1, tempKey.length() );
				}
				attList.add( tempKey );
			}
		}
	}
	
	/**
	 * Takes one object id and writes the generated details HTML to a file. A product gets a single
	 * PRODUCT scope/level entry. Any other type uses its scope definition's scope and level, when
	 * it has one. The process always exits with status 0, even after an error.
	 */
	public static void main(String[] args) {
		if (args.length > 0) {
			try {
				String id = args[0];

				// find the object by object ID
				WTObject object = (WTObject)LCSQuery.findObjectById(id);

				if( object instanceof FlexTyped) {
					FlexTyped typed = (FlexTyped)object;

					FlexTypeGenerator pftg = new FlexTypeGenerator();

					if (typed instanceof LCSProduct) {
						Collection scopeLevelList = new Vector();

						HashMap table = new HashMap();
						table.put("scope", "PRODUCT");
						table.put("level", "PRODUCT");
						table.put("label", "Product");
						table.put("typed", typed);
						table.put("multiObject_typed", typed);
						table.put("moduleName", "PRODUCT");
						table.put("image_typed", typed);

						
						scopeLevelList.add(table);

						pftg.setScopeLevelList( scopeLevelList );
						pftg.setSingleLevel( true );
						pftg.setModuleName( "PRODUCT" );

					} else {

						FlexType type = typed.getFlexType();
						FlexTypeScopeDefinition def = type.getFlexTypeScopeDefinition();

						if (def != null) {
							pftg.setScope( def.getScopeUsed(typed) );
							pftg.setLevel( def.getLevelUsed(typed) );
						}

					}
					
					// generate the details HTML and write it to a file
					String results = pftg.generateDetails(typed);
					
					java.io.File file = new java.io.File(LCSProperties.get("wt.home", "."), "codebase/rfa/temp/pdfexport/files/test.html");
					file.getParentFile().mkdirs();
					BufferedWriter out = new BufferedWriter ( new FileWriter (file) );
					out.write( results );
					out.flush();
					out.close();
				}
				else {
					System.out.println("Not a FlexTyped object...can not be used with PDFFlexTypeGenerator");
				}


			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		else {
			System.out.println("USAGE: windchill com.calrinor.wc.client.web.FlexTypeGenerator [object id]");
		}
		System.exit(0);
	}

	public boolean isDisableMappedAttributes() {
		return disableMappedAttributes;
	}

	public void setDisableMappedAttributes(boolean disableMappedAttributes) {
		this.disableMappedAttributes = disableMappedAttributes;
	}
	
	public static final boolean isMappedAttribute(FlexTyped typed, FlexTypeAttribute att) throws WTException{
		return isMappedAttribute(typed.getFlexType(), att);
	}
	
	/**
	 * This delegates to the cache; the FlexTyped overload resolves the object's own type first.
	 */
	public static final boolean isMappedAttribute(FlexType type, FlexTypeAttribute att)throws WTException{
		boolean isMapped = false;
		isMapped = FlexTypeCache.isMappedAttribute(type, att);
		
		return isMapped;
	}

	public boolean isSkipSecLevelRequiredAttValidation() {
		return skipSecLevelRequiredAttValidation;
	}

	public void setSkipSecLevelRequiredAttValidation(
			boolean skipSecLevelRequiredAttValidation) {
		this.skipSecLevelRequiredAttValidation = skipSecLevelRequiredAttValidation;
	}

	public FlexType getFlexType() {
		return flexType;
	}

	public void setFlexType(FlexType flexType) {
		this.flexType = flexType;
	}

	
	/**
	 * This method determines if search criteria attribute should be hidden or not.
	 *
	 * @param att 					FlexTypeAttribute
	 * @param additionalAttributes	Collection<FlexTypeAttribute>
	 * @return 						true if the attribute should be hidden
	*/
	private boolean isSearchCriteriaHidden ( FlexTypeAttribute att , Collection<FlexTypeAttribute> additionalAttributes ) throws WTException {
		boolean returnVal = true;
		if (additionalAttributes.contains(att)) {
			returnVal = false;
		}
		else if ( ( att.getAttLayoutColumn("SEARCH_CRITERIA_SCOPE", level ) > 0 ) && ( att.getAttLayoutRow("SEARCH_CRITERIA_SCOPE", level ) > 0 ) ) {
			returnVal = false;
		}
		
		return returnVal;
	}
	
}
