/*
 * Declares the wt.util message bundle: each annotated constant's value is a key and its annotation
 * holds the text, which the list bundle superclass reads.
 */
package wt.util;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

@RBUUID("wt.util.utilResource")
public final class utilResource extends WTListResourceBundle {

    /**
     * Standard date-time format 25 (WTStandardDateFormat): date, time and time zone.
     */
    @RBEntry("yyyy-MM-dd HH:mm:ss z")
    public static final String DATE_TIME_25 = "25";

    @RBEntry("Could not create an XPath factory for {0}.")
    public static final String NO_XPATH_FACTORY = "100";
}
