/*
 * Holds shared short texts for column headers, labels and buttons by key. None takes an insert.
 */
package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Common texts. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.MainRB")
public final class MainRB extends WTListResourceBundle
{
	@RBEntry("Add")
	public static final String ADD_LBL = "add_LBL";
	/**
	 * The "_COL" keys are column headers; the "_LBL" keys near them are separate entries with
	 * their own texts.
	 */
	@RBEntry("Created On")
	public static final String CREATED_ON_COL = "createdOn_COL";
	@RBEntry("Created")
	public static final String CREATED_LBL = "created_LBL";
	@RBEntry("Creator")
	public static final String CREATOR_COL = "creator_COL";
	@RBEntry("Edit")
	public static final String EDIT_LBL = "edit_LBL";
	/**
	 * Lower case on purpose, so the word can be used inside a sentence.
	 */
	@RBEntry("empty")
	public static final String EMPTY_LOWER_CASE_LBL = "emptyLowerCase_LBL";
	@RBEntry("Last Updated")
	public static final String LAST_UPDATED_LBL = "lastUpdated_LBL";
	@RBEntry("Lifecycle State")
	public static final String LIFE_CYCLE_STATE_LBL = "lifeCycleState_LBL";
	@RBEntry("Modified On")
	public static final String MODIFIED_ON_COL = "modifiedOn_COL";
	@RBEntry("Modifier")
	public static final String MODIFIER_COL = "modifier_COL";
	/**
	 * Yes and No are separate keys, so each can be translated on its own.
	 */
	@RBEntry("No")
	public static final String NO_LBL = "no_LBL";
	/**
	 * A button key, distinct from the "remove_LBL" entries in other bundles.
	 */
	@RBEntry("Remove")
	public static final String REMOVE_BTN = "remove_Btn";
	@RBEntry("Type")
	public static final String TYPE_LBL = "type_LBL";
	@RBEntry("Version")
	public static final String VERSION_LBL = "version_LBL";
	@RBEntry("View")
	public static final String VIEW_LBL = "view_LBL";
	@RBEntry("Yes")
	public static final String YES_LBL = "yes_LBL";
}
