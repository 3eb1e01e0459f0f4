package com.calrinor.wc.client.web;

import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.flextype.AttributeGroup;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeScopeDefinition;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.MOAHelper;
import com.calrinor.wc.util.RB;
import com.calrinor.wc.util.SortHelper;
import com.calrinor.wc.util.VersionHelper;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.Iterated;

/**
 * Builds HTML fragments and JavaScript validation for flex type attributes. What gets written
 * depends on the scope, level and create/update/edit flags set on this generator.
 */
public class FlexTypeGenerator{

	protected String scope;
	protected String level;
	protected boolean singleLevel;
	protected boolean attGroupNavigation;
	protected boolean editMode;
	protected boolean update;
	protected boolean create;
	protected boolean tableEdit;
	protected boolean disableMappedAttributes;
	
    protected String moduleName;
	
    /** Maps of further scope levels; each holds its FlexTyped object under the key "typed".
     *  Their attribute groups are merged into the details page.
     */
    protected Collection<?> scopeLevelList;
	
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
    public void setModuleName(String the_moduleName_s) {
    	moduleName = the_moduleName_s;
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
	 * Verbose output flag.
	 */
    
	public static final boolean DEBUG = LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.verbose");

}
