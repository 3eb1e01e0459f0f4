// Stand-in for the application server's AttributeListWrapper: renders MBean attribute values for
// a log line (long format "Name=value", short format values only, or a java.util.Formatter
// format string over the values).
package wt.jmx.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;

public class AttributeListWrapper {

    private static final String DEFAULT_SEPARATOR = ", ";

    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();
    private boolean shortFormat;
    private boolean multiLineFormat;
    private String separator = DEFAULT_SEPARATOR;
    private String formatString;

    public static AttributeListWrapper newInstance(AttributeList attributes) {
        AttributeListWrapper w = new AttributeListWrapper();
        for (Attribute a : attributes.asList()) {
            w.names.add(a.getName());
            w.values.add(a.getValue());
        }
        return w;
    }

    /** The values of the map named in the list, in its order. */
    public static AttributeListWrapper newInstance(Map attributes, String[] names) {
        AttributeListWrapper w = new AttributeListWrapper();
        for (String name : names)
            if (attributes.containsKey(name)) {
                w.names.add(name);
                w.values.add(attributes.get(name));
            }
        return w;
    }

    public static String getDefaultSeparator() {
        return DEFAULT_SEPARATOR;
    }

    /** The separator with the escapes \n, \r and \t resolved; the default when null or empty. */
    public static String getActualSeparator(String separator) {
        if (separator == null || separator.length() == 0)
            return DEFAULT_SEPARATOR;
        return separator.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t");
    }

    public static String[] getNamesOfReadableAttributes(MBeanInfo info) {
        List<String> readable = new ArrayList<String>();
        for (MBeanAttributeInfo a : info.getAttributes())
            if (a.isReadable())
                readable.add(a.getName());
        return readable.toArray(new String[readable.size()]);
    }

    public void setShortFormat(boolean shortFormat) {
        this.shortFormat = shortFormat;
    }

    public void setMultiLineFormat(boolean multiLineFormat) {
        this.multiLineFormat = multiLineFormat;
    }

    public void setSeparator(String separator) {
        this.separator = getActualSeparator(separator);
    }

    public void setFormatString(String formatString) {
        this.formatString = formatString;
    }

    @Override
    public String toString() {
        if (formatString != null)
            return String.format(formatString, values.toArray());
        String sep = multiLineFormat ? System.lineSeparator() : separator;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0)
                sb.append(sep);
            if (!shortFormat)
                sb.append(names.get(i)).append('=');
            sb.append(values.get(i));
        }
        return sb.toString();
    }
}
