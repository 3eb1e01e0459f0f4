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
 * Draws form widgets for flextype attributes. The scope, level and mode flags (update, create,
 * tableEdit) decide which widget is drawn and whether it is editable.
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
	 * Resolved once per instance and used as the entry text when object-reference values cannot be
	 * read.
	 */
	String accessDeniedLabel = WTMessage.getLocalizedMessage(
			"com.calrinor.wc.resource.ExceptionRB", "accessToListValuesDenied_LBL", RB.objA);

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
}
