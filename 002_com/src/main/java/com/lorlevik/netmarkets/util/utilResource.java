/*
 * A resource bundle of localized messages: each public constant is a key, and its RBEntry
 * annotation holds the English text for that key.
 */
package com.lorlevik.netmarkets.util;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

@RBUUID("com.lorlevik.netmarkets.util.utilResource")
public final class utilResource extends WTListResourceBundle {

    @RBEntry("The value contains text that is not allowed.")
    public static final String MALICIOUS_DATA = "98";
}
