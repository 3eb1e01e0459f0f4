package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Display texts of the hard attributes of the query definitions (their <code>ATT_DISPLAY</code> keys).
 */
@RBUUID("com.calrinor.wc.resource.QueryDefinitionRB")
public final class QueryDefinitionRB extends WTListResourceBundle {

    @RBEntry("Type")
    public static final String TYPE_LABEL = "typeLabel";

    @RBEntry("State")
    public static final String STATE_LABEL = "stateLabel";
}
