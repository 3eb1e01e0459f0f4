package com.calrinor.wc.client.web;

import com.calrinor.wc.carewash.CareWashManager;
import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.flextype.AttributeValueList;
import com.calrinor.wc.flextype.AttributeValueTree;
import com.calrinor.wc.flextype.AttributeValueTreeRenderer;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.util.DefaultLocaleHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.IntrospectionHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.MOAHelper;
import com.calrinor.wc.util.RB;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/**
 * This class does the work of creating the actual HTML for form widgets for
 * display of FlexTyped objects.
 */
public class FlexTypeGenerator {

    /**
     * Whether to write debugging output to the standard output stream.
     */
    public static final boolean DEBUG = LCSProperties.getBoolean("com.calrinor.wc.client.web.FlexTypeGenerator.verbose");
    public static final String URL_CONTEXT = LCSProperties.get("flexPLM.urlContext.override");

    protected boolean update;
    protected boolean create;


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
    
    protected static final String CARE_WASH_SYMBOL_FILE;
    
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
}
