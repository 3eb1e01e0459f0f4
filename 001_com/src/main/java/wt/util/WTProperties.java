package wt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * The application's settings: a {@link Properties} whose values may refer to other settings as
 * <code>$(key)</code>. The local settings are read from <code>&lt;wt.home&gt;/codebase/wt.properties</code>,
 * where wt.home is the system property of that name (set, for example, through
 * {@link WTContext#init(String[])}) or else the working directory.
 */
public class WTProperties extends Properties {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogR.getLogger(WTProperties.class.getName());

    private static WTProperties localProperties;

    /** Settings that fall back to the given defaults. */
    public WTProperties(Properties defaults) {
        super(defaults);
    }

    /**
     * The settings of this virtual machine, read from <code>&lt;wt.home&gt;/codebase/wt.properties</code>
     * (none but wt.home when the file does not exist), with their <code>$(key)</code> references
     * resolved. They are read again when wt.home has changed.
     * @throws IOException if the file cannot be read
     */
    public static synchronized WTProperties getLocalProperties() throws IOException {
        String home = System.getProperty("wt.home", System.getProperty("user.dir"));
        if (localProperties == null || !home.equals(localProperties.getProperty("wt.home"))) {
            WTProperties props = new WTProperties(null);
            File file = new File(home, "codebase" + File.separator + "wt.properties");
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    props.load(in);
                }
            } else {
                logger.debug("No " + file + ", local properties hold wt.home only");
            }
            props.setProperty("wt.home", home);
            for (String key : props.stringPropertyNames())
                props.setProperty(key, props.substitute(props.getProperty(key)));
            localProperties = props;
        }
        return localProperties;
    }

    /**
     * The settings of the server. The server runs in this virtual machine, so these are the
     * local settings.
     * @throws IOException if they cannot be read
     */
    public static WTProperties getServerProperties() throws IOException {
        return getLocalProperties();
    }

    /**
     * The setting as a boolean ("true", in any case, is true), or the default when it is not set.
     */
    public boolean getProperty(String key, boolean defaultValue) {
        String value = getProperty(key);
        return (value == null) ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    /**
     * The text with every <code>$(key)</code> replaced by that setting's value, itself
     * substituted. References to settings that are not set stay as they are.
     * @return the substituted text; null for null
     */
    public String substitute(String text) {
        return substitute(text, 0);
    }

    private String substitute(String text, int depth) {
        if (text == null || depth > 32)
            return text;
        StringBuilder out = new StringBuilder();
        int pos = 0;
        int start;
        while ((start = text.indexOf("$(", pos)) >= 0) {
            int end = text.indexOf(')', start + 2);
            if (end < 0)
                break;
            String value = getProperty(text.substring(start + 2, end));
            out.append(text, pos, start);
            out.append(value == null ? text.substring(start, end + 1) : substitute(value, depth + 1));
            pos = end + 1;
        }
        return out.append(text.substring(pos)).toString();
    }
}
