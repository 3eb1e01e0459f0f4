package com.lorlevik.windchill.structconf;

import java.util.Collection;

/**
 * Provides PropertyInfo objects to the StructConfAnalyzer
 * for all relevant property names.
 */
public interface CollectedProperties {

    /**
     * Retrieve a PropertyInfo object for the named property.  The property
     * name is expected to be the full name of the property as it appears in
     * the w.p.s file.
     *
     * If there if no property available with the given name, this method must
     * return null.
     */
    public PropertyInfo getPropertyInfo( final String propertyName );
	
	
	
	/**
	 * Obtain an Collection of String objects, each of which will be
	 * treated as a property name.
	 */
	public Collection getAllPropertyNames();
	
}
