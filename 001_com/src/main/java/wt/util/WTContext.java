package wt.util;

import java.awt.Desktop;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * The context a program runs in: its locale and time zone, the settings it was started with, and
 * the showing of documents to the user. One context serves the whole virtual machine.
 */
public class WTContext {
    private static final Logger logger = LogR.getLogger(WTContext.class.getName());

    private static final WTContext GLOBAL = new WTContext();

    private WTContext() {
    }

    /**
     * Initializes the context from start arguments of the form <code>name=value</code>; each
     * becomes a system property (for example <code>wt.home=/opt/app</code>, which
     * {@link WTProperties#getLocalProperties()} reads). Arguments without "=" are ignored.
     */
    public static void init(String[] args) {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                logger.debug("init: " + arg);
                System.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
    }

    /** The current context; one serves the whole virtual machine. */
    public static WTContext getContext() {
        return GLOBAL;
    }

    /** True when this is the context shared by the whole virtual machine. */
    public boolean isGlobalContext() {
        return this == GLOBAL;
    }

    /** The locale in which messages are shown (the virtual machine's default). */
    public Locale getLocale() {
        return Locale.getDefault();
    }

    /** The time zone in which dates are shown (the virtual machine's default). */
    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * Shows the document at the given URL in the user's browser. A failure is logged.
     */
    public void showDocument(URL url) {
        try {
            Desktop.getDesktop().browse(url.toURI());
        } catch (Exception e) {
            logger.error("Cannot show document " + url, e);
        }
    }
}
