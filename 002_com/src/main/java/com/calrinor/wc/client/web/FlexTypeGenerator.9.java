package com.calrinor.wc.client.web;
import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.flextype.AttributeValueList;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.flextype.ForiegnKeyDefinition;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.report.FiltersList;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.PropertySortHelper;
import com.calrinor.wc.util.RB;
import com.calrinor.wc.util.RequestHelper;
import com.calrinor.wc.util.SortHelper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/**
 * Builds search-criteria HTML for flex type attributes. scope, level and singleLevel decide which
 * attributes count as searchable and which search index each one uses.
 */
public class FlexTypeGenerator {
    protected String scope;
    protected String level;
    protected boolean singleLevel;

    /* For Search Criteria Generators */
    protected boolean searchCriteriaLayout;
    protected boolean searchCriteriaInput;

    String accessDeniedLabel = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.ExceptionRB","accessToListValuesDenied_LBL",RB.objA);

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
}
