package com.calrinor.wc.client.web;

import com.calrinor.wc.construction.LCSConstructionInfoMaster;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTypeQuery;
import com.calrinor.wc.flextype.FlexTypeQueryStatement;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.flextype.ForiegnKeyDefinition;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.foundation.LCSQueryPluginManager;
import com.calrinor.wc.material.LCSMaterialSupplierMaster;
import com.calrinor.wc.measurements.LCSMeasurementsMaster;
import com.calrinor.wc.revise.ReviseLogic;
import com.calrinor.wc.sizing.ProductSizeCategoryMaster;
import com.calrinor.wc.supplier.LCSSupplierMaster;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.IntrospectionHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.UserCache;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import wt.enterprise.RevisionControlled;
import wt.fc.WTObject;
import wt.org.WTUser;
import wt.util.WTException;

public class FlexTypeGenerator {
    /**
     * This is the value for the embedded object level that is currently being edited.
     */
    protected String level;
    /**
     * This is the flag for whether or not this component will be drawing a navigational link
     */
    protected boolean attGroupNavigation;
    /**
     * Draw the edit mode
     */
    protected boolean editMode;
    /**
     * A flag which can be set to indicate that we are generating a component that
     * will be used for updating the layout.
     */
    protected boolean layoutUpdate;
    /**
     * This is the list of scopes that the attributes are grouped by
     */
    protected Collection<?> scopeLevelList;
    /**
     * Set this to true to allow images to be displayed
     */
    protected boolean displayImage = false;
    /**
     * Set this flag to enable verbose logging.
     */
    public static final boolean DEBUG = LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.verbose");
    /**
     * A holding place for lists of object ref attributes
     */
    public Map objectReferenceListCache;
    /**
     * A holding place for lists of user attributes
     */
    protected Map<String, Map> userListCache;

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

    private boolean multiClassForm;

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

}
