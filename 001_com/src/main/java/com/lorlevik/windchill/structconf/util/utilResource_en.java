package com.lorlevik.windchill.structconf.util;

import java.util.ListResourceBundle;

/**
* English resource (override) bundle.
**/

public class utilResource_en extends ListResourceBundle {

    /**
     * a 2-D array of of key-value pairs.
     * Both key and value are of type String.
    **/

    static final Object[][] contents = {
    };

    /**
    * @return an Object array of resource String table item arrays.
    **/

    public Object[][] getContents() {
        // Empty, so every lookup falls back to the base utilResource.
        return(contents);
    }
}
