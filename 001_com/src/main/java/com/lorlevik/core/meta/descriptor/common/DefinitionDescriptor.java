package com.lorlevik.core.meta.descriptor.common;

/**
 * The localized texts describing a definition.
 */
public interface DefinitionDescriptor {

    public String getDisplay();

    public String getFullDisplay();

    public String getAbbreviatedDisplay();

    public String getShortDescription();

    public String getLongDescription();

    /**
     * @return a further localized property of the definition, or null
     */
    public String getProperty(String key);
}
