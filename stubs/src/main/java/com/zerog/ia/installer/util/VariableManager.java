// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// the one store of installer variables, read by every proxy and by custom code that asks for all variables.
package com.zerog.ia.installer.util;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VariableManager {

    private static final VariableManager INSTANCE = new VariableManager();
    private static final Pattern REFERENCE = Pattern.compile("\\$([^$\\s]+)\\$");

    private final Map<String, Object> variables = new TreeMap<String, Object>();

    private VariableManager() {
    }

    public static VariableManager getInstance() {
        return INSTANCE;
    }

    /** A sorted copy of all variables. */
    public synchronized Map<String, Object> getSortedVariables() {
        return new TreeMap<String, Object>(variables);
    }

    public synchronized Object getVariable(String name) {
        return variables.get(strip(name));
    }

    /** Sets a variable; null removes it. */
    public synchronized void setVariable(String name, Object value) {
        if (value == null) {
            variables.remove(strip(name));
        } else {
            variables.put(strip(name), value);
        }
    }

    public synchronized void clear() {
        variables.clear();
    }

    /**
     * Replaces each $NAME$ by the variable's value, itself substituted; $/$ and $;$ are the
     * file and path separators. A variable that is not set gives the empty string.
     */
    public synchronized String substitute(String text) {
        return substitute(text, 0);
    }

    private String substitute(String text, int depth) {
        if (text == null || depth > 32) {
            return text;
        }
        Matcher m = REFERENCE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String value;
            if (name.equals("/")) {
                value = File.separator;
            } else if (name.equals(";")) {
                value = File.pathSeparator;
            } else {
                Object v = variables.get(name);
                value = v == null ? "" : substitute(v.toString(), depth + 1);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String strip(String name) {
        if (name != null && name.length() > 1 && name.startsWith("$") && name.endsWith("$")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }
}
