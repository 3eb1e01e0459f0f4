package com.lorvitec.jndi;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Messages of the directory context monitor.
 */
@RBUUID("com.lorvitec.jndi.JNDIResource")
public final class JNDIResource extends WTListResourceBundle
{
    /**
     * Description of the notification the monitor sends.
     */
    @RBEntry("Sent when the average number of active directory contexts of a service exceeds the configured threshold over a summary interval")
    public static final String MAX_ACTIVE_CONTEXTS_NOTIF_DESCR = "38";

    /**
     * Text of that notification: {0} is the service, {1} its average number of active contexts.
     */
    @RBEntry("The average number of active directory contexts of service \"{0}\" was {1}, above the configured threshold")
    public static final String MAX_ACTIVE_CONTEXTS_EXCEEDED = "39";
}
