package com.calrinor.wc.flextype.guiHandlers;

import com.calrinor.wc.flextype.AttributeValueList;
import com.calrinor.wc.flextype.datatypes.FlexComposite;
import com.calrinor.wc.flextype.guicomponents.TDComponentArray;
import com.calrinor.wc.flextype.guicomponents.TRComponentArray;
import com.calrinor.wc.flextype.guicomponents.TableComponentArray;
import com.calrinor.wc.util.MOAHelper;
import com.calrinor.wc.util.RB;
import com.lorlevik.core.components.descriptor.ModelContext;
import com.lorlevik.core.components.rendering.guicomponents.ComboBox;
import com.lorlevik.core.components.rendering.guicomponents.GUIComponentArray;
import com.lorlevik.core.components.rendering.guicomponents.Label;
import com.lorlevik.core.components.rendering.guicomponents.PushButton;
import com.lorlevik.core.components.rendering.guicomponents.TextBox;
import com.lorlevik.core.components.rendering.guicomponents.TextDisplayComponent;
import com.lorlevik.core.lwc.client.rendering.guiHandlers.LWCDatatypeGuiHandler;
import com.lorlevik.core.lwc.common.view.AttributeDefaultValueReadView;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.ConstraintDefinitionReadView;
import com.lorlevik.netmarkets.util.beans.NmCommandBean;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * GUI handler for the composite attribute data type. It builds the
 * components used to enter the default value of a composite attribute
 * and reads that value back from the request.
 */
public final class CompositeDatatypeGuiHandler extends LWCDatatypeGuiHandler {

	
	 /**
	  * Builds a five-row table for entering the default: a content drop-down, a percentage box, a
	  * hidden decimal separator, Add/Remove buttons and a multi-select list holding the current
	  * default. The ids and names set here are the ones the JS actions refer to by name, so
	  * renaming any of them breaks those scripts.
	  */
	 @Override
	    public GUIComponentArray buildDefaultValueInputGUIComponents(AttributeDefinitionReadView attributeRV, AttributeDefaultValueReadView defaultValueRv, ModelContext context, boolean editable) throws WTException {
	        // Will access the needed resource file properties for the display
	        // text depending on the current locale
	        Locale locale = SessionHelper.getLocale();
			// This is the same session-locale separator that getDefaultValueToPersist swaps back
			// to '.', so both methods must resolve the locale the same way.
			DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
			char decimalChar = dfs.getDecimalSeparator();

	        // Get the enum constraint values as Map with Key to display
	        // depending on the locale.
	        Collection<ConstraintDefinitionReadView> constraints = attributeRV.getAllConstraints();
	        // Starts empty so that, if the helper throws, the drop-down still gets its blank entry
	        // and nothing else.
	        Map<String, String> enumerationVals = new HashMap<String,String>();
	        try {
	            // Get the enumerated constraint values for this attribute.
	            enumerationVals =  FlexEnumerationConstraintHelper.getEnumValuesFromConstraints(attributeRV,constraints);
	        } catch (WTException ex) {
	            // A failure to read the constraints is only logged at debug level and is treated
	            // as "no enumeration values".
	            LOGGER.debug("no enum constraints on this attribute",ex);
	        }

	        // Use attribute value list to set individual enumeration values.
	        // This will ensure that the enumeration constraint values that are stored in the
	        // database are kept in the format originally used.
	        // This is important when dealing with the Composites, MultiOwnedAttributes or
	        // Mappings datatypes
	        // in order that we can iterate through a composite attribute value and
	        // obtain the display values as originally stored in the database.
	        // (i.e. controlled by the enumerations)
	        AttributeValueList avl = AttributeValueList.newAttributeValueList();

	        // values for drop down: first value is always empty (no selected value
	        // for attribute)
	        ArrayList<String> enumKeys = new ArrayList<String>();
	        ArrayList<String> enumDispValues = new ArrayList<String>();
	        // Index 0 of both lists is the blank choice, and every later key and display value is
	        // added at the same index, so the lists stay paired by position.
	        enumKeys.add("");
	        enumDispValues.add("");
	        if(enumerationVals!=null){
	            // Iterate through the enumeration constraint values to:
	            //   Add them to the avl (for later decoding and parsing.
	            //   Add the values to the drop down list IDs.
	            for(String key : enumerationVals.keySet()){
	                String dispVal = enumerationVals.get(key);
	                enumKeys.add(key);
	                enumDispValues.add(dispVal);
	                // The avl maps each key to its display value; parseCompositeString uses it
	                // below to turn the stored keys into display text.
	                avl.setValue(key, dispVal, locale);
	            }
	        }

	        TableComponentArray tableComponent = new TableComponentArray();

	        TRComponentArray firstRow = new TRComponentArray();
	        tableComponent.addComponent(firstRow);

	        TRComponentArray secondRow = new TRComponentArray();
	        tableComponent.addComponent(secondRow);

	        TRComponentArray thirdRow = new TRComponentArray();
	        tableComponent.addComponent(thirdRow);
	        
	        TRComponentArray forthRow = new TRComponentArray();
	        tableComponent.addComponent(forthRow);
	        
	        // The leading empty cell shifts the Add and Remove buttons one column to the right.
	        forthRow.addEmptyTD();
	        
	        TRComponentArray fifthRow = new TRComponentArray();
	        tableComponent.addComponent(fifthRow);
	        
	        fifthRow.addEmptyTD();

	        firstRow.addComponent(new TDComponentArray(new Label(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FormGeneratorRB", "content_LBL", RB.objA))));

			// Hidden field carrying the locale's decimal character separator, used when parsing decimal numbers
	        TextBox localizedDecimalCharSeparator = new TextBox();
	        localizedDecimalCharSeparator.setId("localizedDecimalCharacterSeparator");
	        localizedDecimalCharSeparator.setName("localizedDecimalCharacterSeparator");
	        localizedDecimalCharSeparator.setEditable(false);
	        localizedDecimalCharSeparator.setValue(String.valueOf(decimalChar));
	        localizedDecimalCharSeparator.setEnabled(false);
	        localizedDecimalCharSeparator.setHidden(true);
	        localizedDecimalCharSeparator.setWidth(5);
			// Keeps the field in the rendered page even though it is hidden.
			localizedDecimalCharSeparator.setRenderWhileHidden(true);
	        thirdRow.addComponent(new TDComponentArray(localizedDecimalCharSeparator));

	        ComboBox comboBoxComponent = new ComboBox();
	        comboBoxComponent.setId("contentComboBox");
	        comboBoxComponent.setName("contentComboBox");
	        comboBoxComponent.setValues(enumDispValues);
	        comboBoxComponent.setInternalValues(enumKeys);
	        comboBoxComponent.setEditable(editable);
	        // Moves focus by the element name "percentageTextBox", so that text box must keep this
	        // name.
	        comboBoxComponent.addJsAction("onchange", "percentageTextBox.focus();");
	        firstRow.addComponent(new TDComponentArray(comboBoxComponent));

	        secondRow.addComponent(new TDComponentArray(new Label(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.FormGeneratorRB", "percentage_LBL", RB.objA))));

	        TextBox percentageTextBox = new TextBox();
	        percentageTextBox.setId("percentageTextBox");
	        percentageTextBox.setName("percentageTextBox");
	        percentageTextBox.setEditable(editable);
	        percentageTextBox.setValue("");
	        percentageTextBox.setEnabled(true);
	        percentageTextBox.setWidth(5);
	        // Pressing Enter in this box selects the element with id "addButton".
	        percentageTextBox.addJsAction("onkeydown", "PTC.flex.enterThenSelectById(event, 'addButton');");

	        TDComponentArray percentageTextBoxTD = new TDComponentArray(percentageTextBox);
	        percentageTextBoxTD.addComponent(new Label("%"));

	        secondRow.addComponent(percentageTextBoxTD);

	        PushButton addButton = new PushButton(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "add_LBL", RB.objA));
	        addButton.setName("addButton");
	        addButton.setId("addButton");
	        // Passes contentComboBox, percentageTextBox, defaultValueList and defaultValueStorage
	        // by name; all four must keep these ids and names.
	        addButton.addJsAction("onClick", "PTC.flex.defaultvalues.composite.addValue(contentComboBox, percentageTextBox, defaultValueList, defaultValueStorage, false)");

	        // This will get the button to drop below the Value ID.
	        fifthRow.addComponent(new TDComponentArray(addButton));

	        ComboBox defaultValueList = new ComboBox();
	        defaultValueList.setName("defaultValueList");
	        defaultValueList.setId("defaultValueList");
	        defaultValueList.setMultiSelect(true);
	        defaultValueList.setMultiValued(true);
	        defaultValueList.setSize(6);
	        defaultValueList.setEditable(editable);

	        // Get the default values from the rendered attribute definition.
	        
	        FlexComposite fcomp = (FlexComposite)(defaultValueRv.getValue());
	        // Stays "" when no composite is stored, which takes the else branch below.
	        String defaultValue = "";

	        if (fcomp != null) {
		        defaultValue = fcomp.getCompositeString();
	        }
	        
	        if(defaultValue != null && !defaultValue.isEmpty()){
	            // The hidden field holds the raw stored string unchanged, and
	            // getDefaultValueToPersist reads it back under this name.
	            defaultValueList.addHiddenField("defaultValueStorage", defaultValue);

	            // Internal values are split from the stored string before it is decoded; the
	            // display values below come from the decoded copy.
	            Collection<String> defaultInternalValueCollection = MOAHelper.getMOACollection(defaultValue);
	            ArrayList<String> internalValues = new ArrayList<String>(defaultInternalValueCollection);
	            defaultValueList.setInternalValues(internalValues);

	            // We must now parse the uncoded (true) values for display purposes.
	            defaultValue = MOAHelper.parseCompositeString(defaultValue, avl, locale, "|~*~|", false, 2);

	            Collection<String> defaultDisplayValueCollection = MOAHelper.getMOACollection(defaultValue);
	            ArrayList<String> displayValues = new ArrayList<String>(defaultDisplayValueCollection);
	            defaultValueList.setValues(displayValues);
	        }else{
	            // The hidden field is added in both branches, so defaultValueStorage is always
	            // present in the page, empty when there is no default.
	            defaultValueList.addHiddenField("defaultValueStorage", "");
	        }

	        TDComponentArray valueTD = new TDComponentArray(defaultValueList, 1, 4);
	        valueTD.addComponent(TextDisplayComponent.BR);

	        TextDisplayComponent totalChosenLabel = new TextDisplayComponent("","");
	        totalChosenLabel.setId("totalChosenLabel");
	        totalChosenLabel.setName("totalChosenLabel");

	        valueTD.addComponent(totalChosenLabel);
	        firstRow.addComponent(valueTD);
	    
	        PushButton removeButton = new PushButton(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "remove_Btn", RB.objA));
	        removeButton.setName("removeButton");
	        removeButton.setId("removeButton");
	        // Uses the same list and hidden field names as the Add action.
	        removeButton.addJsAction("onClick", "PTC.flex.defaultvalues.composite.removeValue(defaultValueList, defaultValueStorage)");

	        // This will put the button next to the Add button.
	        fifthRow.addComponent(new TDComponentArray(removeButton));

	        GUIComponentArray components = new GUIComponentArray();

	        components.addGUIComponent(tableComponent);

	        return components;
	    }

	   /**
	    * Reads the composite default value entered by the User from the request and
	    * replaces the locale's decimal separator in its percentages with '.'.
	    * @param attributeRV The attribute definition.
	    * @param cmdBean The command bean.
	    * @return The internal MOA string that is to be stored in the database.
	    */
	    @Override
	    public String getDefaultValueToPersist(AttributeDefinitionReadView attributeRV,NmCommandBean cmdBean) throws WTException {
	        // In each "key percent" part, the locale's decimal character after the part's last space
	        // becomes '.', e.g. with ',' as the separator "wool,silk 12,5" becomes "wool,silk 12.5";
	        // the keys stay as they are. When the parameter is absent, null is returned unchanged.
	        Locale locale = SessionHelper.getLocale();
			DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
			char decimalChar = dfs.getDecimalSeparator();
	        String value = cmdBean.getTextParameter("defaultValueStorage");
	    	if (value!=null) {
	    		String[] parts = value.split(Pattern.quote(MOAHelper.DELIM), -1);
	    		for (int i = 0; i < parts.length; i++) {
	    			int sp = parts[i].lastIndexOf(' ');
	    			if (sp >= 0) parts[i] = parts[i].substring(0, sp) + parts[i].substring(sp).replace(decimalChar, '.');
	    		}
	    		value = String.join(MOAHelper.DELIM, parts);
	    	}
	        return value;
	    }

	   /**
	    * Determines if an attribute type supports multiple default values. For the Composite attribute
	    * this will be false. Only one set of key-value pairs
	    * will be returned (or none).
	    *
	    * @return false
	    */
	    
	    public boolean allowsMultipleDefaultValues(AttributeDefinitionReadView attributeRV) throws WTException{
	        return false;
	    }
	    
	    @Override
	    public GUIComponentArray buildConstraintInputGUIComponents(AttributeDefinitionReadView attributeRV,ModelContext context,String elementValue,boolean editable,String componentId) throws WTException{
	    	// No constraint input components are built for this data type; callers get null.
	    	return null;
	    }

}
