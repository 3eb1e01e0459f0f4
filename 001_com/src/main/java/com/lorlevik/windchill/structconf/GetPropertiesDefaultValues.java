package com.lorlevik.windchill.structconf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * StructConf Manager command - get the default values of structconf properties. If a property does not contain any
 * default value, the property is mapped to a null value.
 *
 */
public class GetPropertiesDefaultValues extends StructConfManagerCommand {

    static final Logger log = Logger.getLogger(GetPropertiesDefaultValues.class);

    /**
     * Both getters check this flag. It is set only after every property has been recorded, so a
     * failed execute leaves the getters throwing.
     */
    private boolean wasExecuted = false;

    // property names given at creation
    private Set<String> propNames;

    // the result of this command execution
    private Map<String, String> defaultValues;

    public GetPropertiesDefaultValues(Set<String> propNames) {
        this.propNames = propNames;
        this.defaultValues = new HashMap<String, String>();
    }

    public GetPropertiesDefaultValues() {
        this.defaultValues = new HashMap<String, String>();
    }

    /**
     * Return the result of the last execution
     * 
     * @return a map of the default values of all properties. Each value is mapped to its property name; if a property
     *         has no value, it's mapped to null. This object is always non null if this StructConfManagerCommand instance
     *         was executed before the value was queried.
     * @throws IllegalStateException
     *             if no execution was previously run.
     */
    public Map<String, String> getDefaultValues() throws IllegalStateException {
        if (wasExecuted) {
            return defaultValues;
        } else {
            throw new IllegalStateException("You must execute this command instance before the result value is set.");
        }
    }

    /**
     * Return the result of the last execution for the property names submitted. Each given property name is mapped to
     * its default value, or to null if no default value is known for it.
     * 
     * @param subSet
     *            a set of property names from which getting the default values (which should be already set by a previous
     *            execution)
     * @return a map of the default values corresponding to the property names given in argument. This object is always
     *         non null if this StructConfManagerCommand instance was executed before the value was queried.
     * @throws IllegalStateException
     *             if no execution was previously run.
     */
    public Map<String, String> getDefaultValues(Set<String> subSet) throws IllegalStateException {
        if (wasExecuted) {
            Map<String, String> returnMap = new HashMap<String, String>();
            // Names not seen in the last execution map to null, the same as properties without a
            // default. A null subSet throws NullPointerException.
            for (String key : subSet) {
                returnMap.put(key, defaultValues.get(key));
            }
            return returnMap;
        } else {
            throw new IllegalStateException("You must execute this command instance before the result value is set.");
        }
    }

    /**
     * Records every property the collector returns. A repeated execution overwrites entries but
     * never removes ones left from earlier runs.
     */
    void execute() throws StructConfManagerException {

        Iterator propertyInfos = getCollector().getPropertyInfos();
        while (propertyInfos.hasNext()) {
            PropertyInfo info = (PropertyInfo) propertyInfos.next();
            String propertyName = info.getPropertyName();
            String value = concatinateValues(info.getDefaultValues(), info.getMultiValuedDelimiter());
            defaultValues.put(propertyName, value);
        }

        wasExecuted = true;
    }

    /**
     * Examples: {"a","b","c"} with "," gives "a,b,c"; with a null delimiter it gives "abc". A
     * single value is returned as is, an empty array gives "", and null stays null.
     */
    private String concatinateValues(String[] values, String multiValuedDelimiter) {

        if (values == null) {
            return null;
        }

        int length = values.length;
        if (length == 1) {
            return values[0];
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < length; ++i) {
            stringBuilder.append(values[i]);
            if (i < length - 1 && multiValuedDelimiter != null) {
                stringBuilder.append(multiValuedDelimiter);
            }
        }

        return stringBuilder.toString();
    }

}
