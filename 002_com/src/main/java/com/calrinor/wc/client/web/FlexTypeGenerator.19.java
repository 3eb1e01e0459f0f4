package com.calrinor.wc.client.web;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.util.ACLHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.RB;
import wt.util.WTException;
import wt.util.WTMessage;

// Builds the HTML and JavaScript links for auto-fill and search-and-replace controls,
// chosen by attribute type and the user's access rights.
public class FlexTypeGenerator {

	/**
	 * Set when the page edits existing objects; enables the updateable and edit access checks.
	 */
	protected boolean update = false;

	/**
	 * Set when the page creates objects; enables the settable and create access checks.
	 */
	protected boolean create = false;

	/**
	 * In the shown code this is only read through getDisplayImage.
	 */
	protected boolean displayImage = false;
	
	/**
	 * Draws a auto fill (drill down) link for typed attributes
	 */
	public String drawFormAutoFillLink( FlexTypeAttribute att, String formName, String usedKey, boolean checkAccess ) throws WTException {
		// Key and form name are escaped before they are spliced into single-quoted script and
		// element references below.
		usedKey = FormatHelper.encodeForJavascript(usedKey);
		formName = FormatHelper.encodeForJavascript(formName);
		String addSelectionsButton = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "addSelections_Btn", RB.objA);
		String removeSelectionsButton = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "removeSelections_Btn", RB.objA);
		String fillColumnBtn = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "fillColumn_Btn", RB.objA);
		String fillCellsWithNewValueTitle = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "fillCellsWithNewValue_TLE", RB.objA);
		String overwriteAllRecordswithSelectedOptionsTitle = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "overwriteAllRecordswithSelectedOptions_TLE", RB.objA);
		String appendSelectedOptionsToAllRecordsTitle = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "appendSelectedOptionsToAllRecords_TLE", RB.objA);
		String removeSelectedOptionsToAllRecordsTitle = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "removeSelectedOptionsToAllRecords_TLE", RB.objA);

		// && binds tighter than ||, so this reads (update and not updateable) or (create and not
		// settable). When neither update nor create is set, no early return happens here.
		if(update && !att.isAttUpdateable() || create && !att.isAttSettable()){
			// Even when no control is allowed, a line break is returned, so the caller always gets
			// a non-empty fragment.
			return "<br>\n";
		}

		// Edit access is consulted only in update mode and create access only in create mode. With
		// checkAccess false, ACL checks are skipped entirely.
		if(checkAccess && ((update && !ACLHelper.hasEditAccess(att)) || (create && !ACLHelper.hasCreateAccess(att)))){
			return "<br>\n";
		}

		StringBuffer buf = new StringBuffer();

		// The fallback applies only when formName is null; an empty string is kept as given.
		if (formName == null) formName = att.getAttributeName();

		if (att.getAttVariableType().equals("choice") ||
			att.getAttVariableType().equals("object_ref_list") ||
			att.getAttVariableType().equals("userList")) {
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(fillCellsWithNewValueTitle) + "' href=\"javascript:autoFillColumn('select', '" + usedKey + "', document.MAINFORM." + formName + ", '')\">"+fillColumnBtn+"</a>\n");
			buf.append("<br>\n");

		} else if (att.getAttVariableType().equals("boolean") ||
			att.getAttVariableType().equals("composite") ||
			att.getAttVariableType().equals("currency") ||
			att.getAttVariableType().equals("float") ||
			att.getAttVariableType().equals("constant") ||
			att.getAttVariableType().equals("integer") ) {
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(overwriteAllRecordswithSelectedOptionsTitle) + "' href=\"javascript:autoFillColumn('input', '" + usedKey + "', document.MAINFORM." + formName + ", '')\">"+fillColumnBtn+"</a>\n");

		} else if (att.getAttVariableType().equals("moaList") ||
				att.getAttVariableType().equals("moaEntry")){
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(overwriteAllRecordswithSelectedOptionsTitle) + "' href=\"javascript:autoFillColumn('input', '" + usedKey + "', document.MAINFORM." + formName + ", '')\">"+fillColumnBtn+"</a>\n");
			// The two trailing flags select the mode: (false, true) removes the chosen options
			// from every record, and (true, false) appends them. Without the flags the call
			// overwrites.
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(removeSelectedOptionsToAllRecordsTitle) + "' href=\"javascript:autoFillColumn('input', '" + usedKey + "', document.MAINFORM." + formName + ", '', false, true)\">"+removeSelectionsButton+"</a>\n");
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(appendSelectedOptionsToAllRecordsTitle) + "' href=\"javascript:autoFillColumn('input', '" + usedKey + "', document.MAINFORM." + formName + ", '', true, false)\">" +addSelectionsButton+ "</a>\n");
			buf.append("<br>\n");

		} else if (att.getAttVariableType().equals("date")) {
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(fillCellsWithNewValueTitle) + "' href=\"javascript:autoFillColumn('input', '" + usedKey + "', document.MAINFORM." + formName + "DateString, '')\">"+fillColumnBtn+"</a>\n");
			buf.append("<br>\n");

		} else if (att.getAttVariableType().equals("textArea")) {
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(fillCellsWithNewValueTitle) + "' href=\"javascript:autoFillColumn('textarea', '" + usedKey + "', document.MAINFORM." + formName + ", '')\">"+fillColumnBtn+"</a>\n");
			buf.append("<br>\n");

		} else if (att.getAttVariableType().equals("object_ref")) {
			// The display argument is emitted unquoted, so it is evaluated as a script expression.
			// For formName "vendor" the page must define vendorDisplay in scope when the link is
			// clicked.
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(fillCellsWithNewValueTitle) + "' href=\"javascript:autoFillColumn('input', '" + usedKey + "', document.MAINFORM." + formName + ", "+formName+"Display)\">"+fillColumnBtn+"</a>\n");
			buf.append("<br>\n");

		} else if (att.getAttVariableType().equals("image")) {
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("derivedString")) {
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("derived")) {			
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("sequence")) {			
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("driven")) {			
			buf.append("<br>");
		} else{ //catch any type not caught above
			buf.append("<a class=\"button\" title='"+ FormatHelper.encodeAndFormatForHTMLContent(fillCellsWithNewValueTitle) + "' href=\"javascript:autoFillColumn('input', '" + usedKey + "', document.MAINFORM." + formName + ", '')\">"+fillColumnBtn+"</a>\n");
			buf.append("<br>\n");			
		}

		return buf.toString();

	}

	/**
	 * Draws a auto fill (drill down) link for menu item for typed attributes
	 */
	public String drawFormAutoFillLinkMenuItem( FlexTypeAttribute att, String formName, boolean checkAccess ) throws WTException {
		// Uses the attribute's own key as the script key.
		return drawFormAutoFillLinkMenuItem(att, formName, att.getAttKey(), checkAccess);
	}

	/**
	 * Draws a auto fill (drill down) link for menu item for typed attributes
	 */
	public String drawFormAutoFillLinkMenuItem( FlexTypeAttribute att, String formName, String usedKey, boolean checkAccess ) throws WTException {
		
		usedKey = FormatHelper.encodeForJavascript(usedKey);
		formName = FormatHelper.encodeForJavascript(formName);
		// Labels and titles are HTML-encoded once up front, so the appends below insert them
		// directly.
		String addSelectionsButton = FormatHelper.encodeAndFormatForHTMLContent(WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "addSelections_Btn", RB.objA));
		String removeSelectionsButton = FormatHelper.encodeAndFormatForHTMLContent(WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "removeSelections_Btn", RB.objA));
		String fillColumnBtn = FormatHelper.encodeAndFormatForHTMLContent(WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "fillColumn_Btn", RB.objA));
		String fillCellsWithNewValueTitle = FormatHelper.encodeAndFormatForHTMLContent(WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "fillCellsWithNewValue_TLE", RB.objA));
		String overwriteAllRecordswithSelectedOptionsTitle = FormatHelper.encodeAndFormatForHTMLContent(WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "overwriteAllRecordswithSelectedOptions_TLE", RB.objA));
		String appendSelectedOptionsToAllRecordsTitle = FormatHelper.encodeAndFormatForHTMLContent(WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "appendSelectedOptionsToAllRecords_TLE", RB.objA));
		String removeSelectedOptionsToAllRecordsTitle = FormatHelper.encodeAndFormatForHTMLContent(WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "removeSelectedOptionsToAllRecords_TLE", RB.objA));

		if(update && !att.isAttUpdateable() || create && !att.isAttSettable()){
			return "<br>";
		}

		if(checkAccess && ((update && !ACLHelper.hasEditAccess(att)) || (create && !ACLHelper.hasCreateAccess(att)))){
			return "<br>";
		}

		StringBuffer buf = new StringBuffer();

		if (formName == null) formName = att.getAttributeName();

		if (att.getAttVariableType().equals("choice") ||
			att.getAttVariableType().equals("object_ref_list") ||
			att.getAttVariableType().equals("userList")) {
			buf.append("<a class='button' title='"+ fillCellsWithNewValueTitle + "' onClick=\"javascript:autoFillColumn('select', '" + usedKey + "', document.getElementById('" + formName + "'), '')\">"+fillColumnBtn+"</a>");
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("currency") ||
			att.getAttVariableType().equals("float") ||
			att.getAttVariableType().equals("constant") ||
			att.getAttVariableType().equals("integer") ) {
			// Numeric types target the element whose id is formName plus "Input", while boolean
			// and composite below use the plain id. This is why the two groups are split here,
			// though they are merged in drawFormAutoFillLink.
			buf.append("<a class='button' title='"+ overwriteAllRecordswithSelectedOptionsTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "Input')" + ", '')\">"+fillColumnBtn+"</a>");
		} else if (att.getAttVariableType().equals("boolean") ||
			att.getAttVariableType().equals("composite") ) {
			buf.append("<a class='button' title='"+ overwriteAllRecordswithSelectedOptionsTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "'), '')\">"+fillColumnBtn+"</a>");
		} else if (att.getAttVariableType().equals("moaList") ||
			att.getAttVariableType().equals("moaEntry")){
				buf.append("<a class='button' title='"+ overwriteAllRecordswithSelectedOptionsTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "'), '')\">"+fillColumnBtn+"</a>");
				buf.append("<a class='button' title='"+ removeSelectedOptionsToAllRecordsTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "'), '', false, true)\">"+removeSelectionsButton+"</a>");
				buf.append("<a class='button' title='"+ appendSelectedOptionsToAllRecordsTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "'), '', true, false)\">" +addSelectionsButton+ "</a>");
				buf.append("<br>");
		} else if (att.getAttVariableType().equals("date")) {
			// Date fields are also addressed through the "Input" suffixed id, not "DateString" as
			// in the MAINFORM variants.
			buf.append("<a class='button' title='"+ fillCellsWithNewValueTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "Input')" + ", '')\">"+fillColumnBtn+"</a>");
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("textArea")) {
			buf.append("<a class='button' title='" + fillCellsWithNewValueTitle + "' onClick=\"javascript:autoFillColumn('textarea', '" + usedKey + "', document.getElementById('" + formName + "'), '')\">"+fillColumnBtn+"</a>");
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("object_ref")) {
			// As in the form variant, the display argument is a bare identifier built from
			// formName plus "Display".
			buf.append("<a class='button' title='"+ fillCellsWithNewValueTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "'), "+formName+"Display)\">"+fillColumnBtn+"</a>");
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("image")) {
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("derivedString")) {
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("derived")) {			
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("sequence")) {			
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("driven")) {			
			buf.append("<br>");
		} else{ //catch any type not caught above
			buf.append("<a class='button' title='"+ fillCellsWithNewValueTitle + "' onClick=\"javascript:autoFillColumn('input', '" + usedKey + "', document.getElementById('" + formName + "'), '')\">"+fillColumnBtn+"</a>");
			buf.append("<br>");			
		}

		return buf.toString();

	}

	/** @return whether images are displayed */
	public boolean getDisplayImage() {
		return this.displayImage;
	}

	/**
	 * Draws a search-replace element for an attribute
	 */
	public String drawSearchReplaceLink( FlexTypeAttribute att, String searchElementName, String replaceElementName, boolean checkAccess) throws WTException {
		// Uses the attribute's own key as the script key.
		return drawSearchReplaceLink(att, searchElementName, replaceElementName, att.getAttKey(), checkAccess);
	}

	/**
	 * Draws a search-replace element for an attribute
	 */
	public String drawSearchReplaceLink( FlexTypeAttribute att, String searchElementName, String replaceElementName, String usedKey, boolean checkAccess) throws WTException {
		
		usedKey = FormatHelper.encodeForJavascript(usedKey);
		searchElementName = FormatHelper.encodeForJavascript(searchElementName);
		replaceElementName = FormatHelper.encodeForJavascript(replaceElementName);
		
		String replaceButton = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "replace_Btn", RB.objA);
		String addSelectionsButton = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "addSelections_Btn", RB.objA);
		String removeSelectionsButton = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "removeSelections_Btn", RB.objA);

		if(update && !att.isAttUpdateable() || create && !att.isAttSettable()){
			return "<br>\n";
		}

		if(checkAccess && ((update && !ACLHelper.hasEditAccess(att)) || (create && !ACLHelper.hasCreateAccess(att)))){
			return "<br>\n";
		}

		StringBuffer buf = new StringBuffer();

		// Only the replace name falls back to the attribute name; the search name has no fallback.
		if (replaceElementName == null) {
			replaceElementName = att.getAttributeName();
		}
		// The display name is taken before the "document.MAINFORM." prefix is added, so it stays a
		// bare script identifier. For example, "vendor" becomes "vendorDisplay", not
		// "document.MAINFORM.vendorDisplay". Moving this line below the prefixing would change the
		// emitted script.
		String replaceElementDisplay = replaceElementName + "Display";

		replaceElementName = "document.MAINFORM." + replaceElementName;
		searchElementName = "document.MAINFORM." + searchElementName;

		if (att.getAttVariableType().equals("date")) {
			// The suffix is added after the prefix, so a date attribute named "start" targets
			// document.MAINFORM.startDateString for both search and replace.
			replaceElementName = replaceElementName + "DateString";
			searchElementName = searchElementName + "DateString";
		}

		if (att.getAttVariableType().equals("choice") ||
        	att.getAttVariableType().equals("object_ref_list")) {
        	buf.append("<a class=\"button\" href=\"javascript:searchReplace('select', '" + usedKey + "', " + searchElementName + ", " + replaceElementName + ", '')\">"+replaceButton+"</a>\n");
        } else if (att.getAttVariableType().equals("boolean") ||
			att.getAttVariableType().equals("moaEntry") ||
			att.getAttVariableType().equals("composite") ||
			att.getAttVariableType().equals("currency") ||
			att.getAttVariableType().equals("float") ||
			att.getAttVariableType().equals("constant") ||
			att.getAttVariableType().equals("integer") ||
			att.getAttVariableType().equals("date")) {
        		buf.append("<a class=\"button\" href=\"javascript:searchReplace('input', '" + usedKey + "', " + searchElementName + ", " + replaceElementName + ", '')\">"+replaceButton+"</a>\n");
        } else if (att.getAttVariableType().equals("moaList")) {
			String appendSelectedOptionsToAllRecordsTitle = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "appendSelectedOptionsToAllRecords_TLE", RB.objA);
			String removeSelectedOptionsToAllRecordsTitle = WTMessage.getLocalizedMessage ("com.calrinor.wc.resource.FlexGeneratorRB", "removeSelectedOptionsToAllRecords_TLE", RB.objA);

			buf.append("<a class=\"button\" href=\"javascript:searchReplace('input', '" + usedKey + "', " + searchElementName + ", " + replaceElementName + ", '')\">"+replaceButton+"</a>\n");
			// moaList gets the remove and append controls as auto-fill calls aimed at the replace
			// element. moaEntry is handled by the plain input branch above.
			buf.append("<a class=\"button\" title='"+FormatHelper.encodeAndFormatForHTMLContent(removeSelectedOptionsToAllRecordsTitle)+"' href=\"javascript:autoFillColumn('input', '" + usedKey + "', " + replaceElementName + ", '', false, true)\">"+removeSelectionsButton+"</a>\n");
			buf.append("<a class=\"button\" title='"+FormatHelper.encodeAndFormatForHTMLContent(appendSelectedOptionsToAllRecordsTitle)+"' href=\"javascript:autoFillColumn('input', '" + usedKey + "', " + replaceElementName + ", '', true, false)\">" +addSelectionsButton+ "</a>\n");
			buf.append("<br>\n");
		} else if (att.getAttVariableType().equals("textArea")) {
			buf.append("<a class=\"button\" href=\"javascript:searchReplace('textarea', '" + usedKey + "', " + searchElementName + ", " + replaceElementName + ", '')\">"+replaceButton+"</a>\n");
			buf.append("<br>\n");
        } else if (att.getAttVariableType().equals("object_ref")) {
        	buf.append("<a class=\"button\" href=\"javascript:searchReplace('input', '" + usedKey + "', " + searchElementName + ", " + replaceElementName + ", " + replaceElementDisplay + ")\">"+replaceButton+"</a>\n");
			buf.append("<br>\n");
		} else if (att.getAttVariableType().equals("image")) {
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("derivedString")) {
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("derived")) {
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("sequence")) {			
			buf.append("<br>");
		} else if (att.getAttVariableType().equals("driven")) {			
			buf.append("<br>");
		} else{ //catch any type not caught above
			buf.append("<a class=\"button\" href=\"javascript:searchReplace('input', '" + usedKey + "', " + searchElementName + ", " + replaceElementName + ", '')\">"+replaceButton+"</a>\n");
			buf.append("<br>\n");
		}

		return buf.toString();

	}

}
