/*
 * Lists the button, title and label texts of the generated forms by key. None of these texts has
 * an insert, so each formats without arguments. The key strings are what lookups match, so a text
 * can be reworded freely but a key cannot be renamed.
 */
package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Texts of the generated forms. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.FlexGeneratorRB")
public final class FlexGeneratorRB extends WTListResourceBundle
{
	/**
	 * The three page navigation keys are upper case, the same as their constant names, unlike the
	 * camel-case keys below.
	 */
	@RBEntry("Bottom of Page")
	public static final String BOTTOM_OF_PAGE = "BOTTOM_OF_PAGE";
	@RBEntry("Go To")
	public static final String GO_TO = "GO_TO";
	@RBEntry("Top of Page")
	public static final String TOP_OF_PAGE = "TOP_OF_PAGE";
	@RBEntry("Add Selections")
	public static final String ADD_SELECTIONS_BTN = "addSelections_Btn";
	@RBEntry("Append the selected options to all records")
	public static final String APPEND_SELECTED_OPTIONS_TO_ALL_RECORDS_TLE = "appendSelectedOptionsToAllRecords_TLE";
	/**
	 * The parentheses are part of the displayed text.
	 */
	@RBEntry("(clear value)")
	public static final String CLEAR_VALUE_PAREN = "clearValueParen";
	@RBEntry("Currency Symbol")
	public static final String CURRENCY_SYMBOL_LBL = "currencySymbol_LBL";
	@RBEntry("Default to current date")
	public static final String DEFAULT_TO_CURRENT_DATE_LBL = "defaultToCurrentDate_LBL";
	@RBEntry("Derived from other attributes")
	public static final String DERIVED_FROM_OTHER_ATTRIBUTES_LBL = "derivedFromOtherAttributes_LBL";
	@RBEntry("Derived")
	public static final String DERIVED_LBL = "derived_LBL";
	/**
	 * The constant name and the text differ; only the key string "effectedIn_LBL" matters to
	 * lookups.
	 */
	@RBEntry("Effective In")
	public static final String EFFECTED_IN_LBL = "effectedIn_LBL";
	@RBEntry("Enter a comment")
	public static final String ENTER_COMMENT_LBL = "enterComment_LBL";
	@RBEntry("Fill the cells with the new value")
	public static final String FILL_CELLS_WITH_NEW_VALUE_TLE = "fillCellsWithNewValue_TLE";
	@RBEntry("Fill Column")
	public static final String FILL_COLUMN_BTN = "fillColumn_Btn";
	/**
	 * FlexTypeRB uses the same key; each bundle resolves it separately, so the two texts can
	 * differ.
	 */
	@RBEntry("Inherited")
	public static final String INHERITED_LBL = "inherited_LBL";
	@RBEntry("Next sequence value")
	public static final String NEXT_SEQUENCE_VALUE_LBL = "nextSequenceValue_LBL";
	@RBEntry("Not set to current")
	public static final String NOT_SETTING_TO_CURRENT_LBL = "notSettingToCurrent_LBL";
	/**
	 * The key is spelled "Recordswith", and a lookup must use exactly that spelling.
	 */
	@RBEntry("Overwrite all records with the selected options")
	public static final String OVERWRITE_ALL_RECORDSWITH_SELECTED_OPTIONS_TLE = "overwriteAllRecordswithSelectedOptions_TLE";
	@RBEntry("Post a new comment")
	public static final String POST_NEW_COMMENT_LBL = "postNewComment_LBL";
	@RBEntry("Post")
	public static final String POST_BTN = "post_BTN";
	@RBEntry("Record")
	public static final String RECORD_LBL = "record_LBL";
	/**
	 * The displayed text is just "Refresh", despite the "Message" in the key.
	 */
	@RBEntry("Refresh")
	public static final String REFRESH_MESSAGE_LBL = "refreshMessage_LBL";
	/**
	 * The key says "To" while the text says "from"; only the key string needs to match.
	 */
	@RBEntry("Remove the selected options from all records")
	public static final String REMOVE_SELECTED_OPTIONS_TO_ALL_RECORDS_TLE = "removeSelectedOptionsToAllRecords_TLE";
	@RBEntry("Remove Selections")
	public static final String REMOVE_SELECTIONS_BTN = "removeSelections_Btn";
	/**
	 * MainRB has a separate Remove entry under the key "remove_Btn".
	 */
	@RBEntry("Remove")
	public static final String REMOVE_LBL = "remove_LBL";
	@RBEntry("Replace")
	public static final String REPLACE_BTN = "replace_Btn";
	@RBEntry("Used by a child type")
	public static final String USED_BY_CHILD_TYPE_LBL = "usedByChildType_LBL";
}
