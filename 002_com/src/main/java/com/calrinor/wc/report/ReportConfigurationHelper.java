package com.calrinor.wc.report;

import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;

/**
 * How report views are configured per activity.
 */
public class ReportConfigurationHelper {

	/**
	 * True for an activity whose search spans several types (a complex search): one of the
	 * comma separated setting <code>com.calrinor.wc.report.ReportConfigurationHelper.complexSearchActivities</code>.
	 */
	public static boolean isComplexSearch(String activity) {
		return activity != null && FormatHelper.commaSeparatedListToList(LCSProperties.get("com.calrinor.wc.report.ReportConfigurationHelper.complexSearchActivities", "FIND_ADVANCED_MATERIAL")).contains(activity);
	}
}
