package com.calrinor.wc.client.web;

import com.calrinor.wc.carewash.CareWashManager;
import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.construction.LCSConstructionInfo;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.document.LCSImage;
import com.calrinor.wc.flexbom.FlexBOMPart;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.flextype.ForiegnKeyDefinition;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.measurements.LCSMeasurements;
import com.calrinor.wc.revise.ReviseLogic;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.MOAHelper;
import com.calrinor.wc.util.RB;
import com.calrinor.wc.util.UserCache;
import com.calrinor.wc.util.VersionHelper;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import wt.enterprise.RevisionControlled;
import wt.fc.WTObject;
import wt.org.WTUser;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.Mastered;
import wt.vc.Versioned;
import wt.vc.wip.Workable;

/**
 * Builds the display markup for one typed attribute. The main method returns a JSON display
 * fragment chosen by the attribute's variable type. moduleName and displayImage only affect the
 * image and object reference branches.
 */
public class FlexTypeGenerator {

	/**
	 * Read once when the class loads. Every quick-info link built below starts with this value.
	 */
	public static final String URL_CONTEXT = LCSProperties.get("flexPLM.urlContext.override");

	protected String moduleName;

	protected boolean displayImage = false;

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

}
