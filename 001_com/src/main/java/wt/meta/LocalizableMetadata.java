package wt.meta;

import java.util.Enumeration;

/**
 * Metadata whose display texts are held per locale as named properties.
 */
public interface LocalizableMetadata {

    public String getProperty(String key);

    public Enumeration getKeys();
}
