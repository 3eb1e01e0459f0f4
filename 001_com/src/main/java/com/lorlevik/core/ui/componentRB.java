package com.lorlevik.core.ui;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Display formats of the user interface components (SimpleDateFormat patterns).
 */
@RBUUID("com.lorlevik.core.ui.componentRB")
public final class componentRB extends WTListResourceBundle {

    /**
     * Date, time and time zone, as a formula shows a date variable.
     */
    @RBEntry("yyyy-MM-dd HH:mm z")
    public static final String STANDARD_DATE_TIME_ZONE_DISPLAY_FORMAT = "STANDARD_DATE_TIME_ZONE_DISPLAY_FORMAT";
}
