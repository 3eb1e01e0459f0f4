package com.calrinor.wc.client.web;
import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.flextype.AttributeValueList;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeScopeDefinition;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.IntrospectionHelper;
import com.calrinor.wc.util.MOAHelper;
import com.calrinor.wc.util.RB;
import com.calrinor.wc.util.SortHelper;
import com.calrinor.wc.util.UserCache;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Renders FlexType attributes as HTML form widgets. The update, create and tableEdit flags choose
 * between editable, display-only and table-cell forms. Scope and level pick the table used for
 * multi-class field names.
 */
public class FlexTypeGenerator {

    protected String scope;
    protected String level;

    protected boolean update;
    protected boolean create;
    protected boolean tableEdit;
    protected boolean disableMappedAttributes;

    public static final String CLEAR_CELL_VALUE;

    /**
     * Resolved once when the generator is created, not per call.
     */
    String accessDeniedLabel = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.ExceptionRB", "accessToListValuesDenied_LBL", RB.objA);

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
}
