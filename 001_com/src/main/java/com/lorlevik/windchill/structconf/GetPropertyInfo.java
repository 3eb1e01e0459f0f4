package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import org.apache.log4j.Logger;

/**
 * StructConf Manager command - get information for property
 * 
 */
public class GetPropertyInfo extends StructConfManagerCommand {

    private static final Logger logger = Logger.getLogger(GetPropertyInfo.class);

    // the name of the property whose info to get
    private String propertyName;

    // the result of this command execution
    private PropertyInfo propertyInfo = null;

    public GetPropertyInfo(String propertyName) {

        this.propertyName = propertyName;
    }

    /**
     * Gets information about propertyName
     * 
     * @return PropertyInfo object for propertyName
     */
    public PropertyInfo getPropertyInfo() {
        // Null both before execute and when execute stored a null info, so the two cases are
        // indistinguishable here.
        if (propertyInfo == null) {
            throw new IllegalStateException(
                    LocaleUtilities.localize(structconfResource.class,
                            "248", null));
        } else {
            return propertyInfo;
        }
    }

    /**
     * Gets the property info
     */
    void execute() throws StructConfManagerException {

        logger.info(LocaleUtilities.localize(structconfResource.class,
                "249", null));

        // Whatever the collector returns is stored as is. The getter treats null as not executed.
        propertyInfo = getCollector().getPropertyInfo(this.propertyName);
    }
}
