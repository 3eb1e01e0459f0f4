package com.calrinor.wc.client.web;

import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeDescriptorTableColumn;
import com.calrinor.wc.flextype.TypeDefinitionHelper;
import com.calrinor.wc.util.RB;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import wt.introspection.ClassInfo;
import wt.introspection.ColumnDescriptor;
import wt.introspection.WTIntrospector;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Builds table column definitions for flex types. The scope and level fields choose the persisted
 * class and the quick-info attributes.
 */
public class FlexTypeGenerator {

    protected String scope;
    protected String level;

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
}
