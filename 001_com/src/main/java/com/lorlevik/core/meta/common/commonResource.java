/*
 * Maps resource keys to English display text through RBEntry annotations: each constant's value is
 * the key, and its annotation is the text shown. The keys of the datatype entries are fully
 * qualified class names, so a datatype's class name finds its label directly.
 */
package com.lorlevik.core.meta.common;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Labels of the common datatypes: the Boolean values ("0" is true, "1" is false, as
 * DataTypesUtility reads and writes them) and the display names of the datatype classes.
 */
@RBUUID("com.lorlevik.core.meta.common.commonResource")
public final class commonResource extends WTListResourceBundle {

    @RBEntry("Yes")
    public static final String TRUE_LABEL = "0";

    @RBEntry("No")
    public static final String FALSE_LABEL = "1";

    /**
     * TRUE and FALSE are separate entries from TRUE_LABEL and FALSE_LABEL; their keys equal their
     * own text.
     */
    @RBEntry("True")
    public static final String TRUE = "True";

    @RBEntry("False")
    public static final String FALSE = "False";

    @RBEntry("Boolean")
    public static final String BOOLEAN_TYPE = "java.lang.Boolean";

    @RBEntry("Integer Number")
    public static final String LONG_TYPE = "java.lang.Long";

    @RBEntry("Real Number")
    public static final String FLOATING_POINT_TYPE = "com.lorlevik.core.meta.common.FloatingPoint";

    @RBEntry("Real Number with Units")
    public static final String FLOATING_POINT_WITH_UNITS_TYPE = "wt.units.FloatingPointWithUnits";

    @RBEntry("String")
    public static final String STRING_TYPE = "java.lang.String";

    @RBEntry("Date and Time")
    public static final String TIMESTAMP_TYPE = "java.sql.Timestamp";

    @RBEntry("URL")
    public static final String HYPERLINK_TYPE = "com.lorlevik.core.meta.common.Hyperlink";

    @RBEntry("Ratio")
    public static final String RATIO_TYPE = "com.lorlevik.core.meta.common.Ratio";

    /**
     * StandardIdentifierFactory passes the rejected text as the only argument, which fills {0}.
     * The factory also reaches this error for a null external form, so the argument can be null.
     */
    @RBEntry("\"{0}\" is not the external form of an identifier.")
    public static final String ILLEGAL_EXTERNAL_FORM = "ILLEGAL_EXTERNAL_FORM";
}
