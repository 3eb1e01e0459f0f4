package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * StructConf Manager command - get property values
 * 
 */
public class GetPropertyValues extends StructConfManagerCommand {

    private static final Logger log = Logger.getLogger(GetPropertyValues.class);
    private HashMap propertyValues_ = null;	
    /**
     * Null means no names were given, so the superclass filter decides.
     */
    private Set<String> propertyNamesToGet;

    public GetPropertyValues() {
    }

    /**
     * Tells the xconf interpreter to parse only these properties.
     * 
     * @param propsToGet
     *            the set of property names to parse.
     */
    public GetPropertyValues(Set<String> propsToGet) {
        // TreeSet with natural ordering: a null set, or a null name inside it, throws
        // NullPointerException here.
        initPropFilterSet();
        this.propertyNamesToGet.addAll(propsToGet);
    }

    /**
     * Tells the xconf interpreter to parse only this property.
     * 
     * @param propToGet
     *            the unique property name to parse
     */
    public GetPropertyValues(String propToGet) {
        initPropFilterSet();
        this.propertyNamesToGet.add(propToGet);
    }

    private void initPropFilterSet(){
        this.propertyNamesToGet = new TreeSet<String>();
    }

    /**
     * Decides which properties are retained during parsing.
     * If no property names were given, the default filter of the command decides.
     * Otherwise it depends on the content of propertyNamesToGet.
     * <br>
     * @return the default filter's answer if no property names were given, else whether propertyNamesToGet contains the property
     */
    public boolean needsProperty(String propertyName) {

    	if (propertyNamesToGet ==null){
    		return super.needsProperty(propertyName);
    	}
        return propertyNamesToGet.contains(propertyName);
    }

    /**
     * Gets the property values at one shot
     * 
     * @return Map of <key, values> for the specified properties Individual values are separated by ','.
     */
    public Map getPropertyValues() {
        if (propertyValues_ == null) {
            throw new IllegalStateException(LocaleUtilities.localize(structconfResource.class,
                    "76", null));
        }
        else {
            return propertyValues_;
        }
    }

    /* (non-Javadoc)
     * @see com.lorlevik.windchill.structconf.StructConfManagerCommand#execute()
     */
    void execute() throws StructConfManagerException {

        log.info(LocaleUtilities.localize(structconfResource.class, "77", null));

        HashMap values = new HashMap();
        TargetFileContentsCollector collector = getCollector();

        // Every name listed by the collector must have a PropertyInfo. A null one would throw at
        // the next line.
        for (String propName : (Collection<String>) collector.getAllPropertyNames()) {

            PropertyInfo propertyInfo = collector.getPropertyInfo(propName);

            String[] valuesArray = propertyInfo.getValues();

            // Properties without values are left out of the map rather than mapped to null.
            if (valuesArray != null) {
            	//// Transforms the multi-value to single value separated by comma. 
                StringBuffer buffer = new StringBuffer();
                // Always joins with a comma, not the property's own delimiter. Example: {"x","y"}
                // gives "x,y", so a value that contains a comma cannot be split back.
                for (int i = 0; i < valuesArray.length; ++i) {
                    if (i > 0) {
                        buffer.append(',');
                    }
                    buffer.append(valuesArray[i]);
                }
                values.put(propName, buffer.toString());
            }
        }

        // Assigned only after the loop, so the getter keeps throwing if execute fails midway.
        this.propertyValues_ = values;
        log.info(LocaleUtilities.localize(structconfResource.class,
                "78", new Object[] { new Integer(values.size()) }));
    }

}
