// Stand-in for the application server's MBean helper methods (string lists, messages, stack
// traces, notification sequence numbers).
package wt.jmx.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class MBeanUtilities {

    private static final AtomicLong notificationSequence = new AtomicLong();

    public static <T> HashSet<T> newHashSet(int expectedSize, float loadFactor) {
        return new HashSet<T>(Math.max((int) (expectedSize / loadFactor) + 1, 16), loadFactor);
    }

    /** The string trimmed; the default when it is null or blank. */
    public static String cleanupString(String s, String dflt) {
        if (s == null)
            return dflt;
        s = s.trim();
        return s.length() == 0 ? dflt : s;
    }

    public static String formatMessage(String pattern, Object[] args) {
        return MessageFormat.format(pattern, args);
    }

    /** The lines of the throwable's stack trace, or null for no throwable. */
    public static String[] getExceptionStackTrace(Throwable t) {
        if (t == null)
            return null;
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString().split("\\r?\\n");
    }

    public static long getNotificationSequenceNumber() {
        return notificationSequence.incrementAndGet();
    }

    /** One string per line. */
    public static String getStringArrayAsString(String[] strings) {
        return strings == null ? null : String.join("\n", strings);
    }

    /** The items of a string separated by line ends, commas or blanks; the default when none. */
    public static String[] getStringArrayFromString(String s, String[] dflt) {
        List<String> items = new ArrayList<String>();
        if (s != null)
            for (String item : s.split("[\\s,]+"))
                if (item.length() > 0)
                    items.add(item);
        return items.isEmpty() ? dflt : items.toArray(new String[items.size()]);
    }
}
