package com.calrinor.wc.client.web;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTypeScopeDefinition;
import com.calrinor.wc.flextype.FlexTypeScopeDefinitionFactory;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.flextype.ForiegnKeyDefinition;
import com.calrinor.wc.revise.ReviseLogic;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.IntrospectionHelper;
import java.util.Collection;
import java.util.Iterator;

import wt.enterprise.RevisionControlled;
import wt.util.WTException;

public class FlexTypeGenerator {
	
	protected String scope;
	protected String level;
	protected boolean usingLCSMOATable = false;
	
	/**
	 * This flag indicates whether the validation logic for Flex Type attributes in update columns
	 * should be generated.
	 */
	public static final boolean UPDATE_TABLE_COLUMN_VALIDATION;			 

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
			((TableColumn) column).setHeaderLabel("* " + ((TableColumn) column).getHeaderLabel());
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
}
