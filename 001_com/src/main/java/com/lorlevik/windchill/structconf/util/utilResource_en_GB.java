package com.lorlevik.windchill.structconf.util;

import java.util.ListResourceBundle;

/**
* UK English resource (override) bundle
**/

public class utilResource_en_GB extends ListResourceBundle {

    /**
     * a 2-D array of of key-value pairs.
     * Both key and value are of type String.
    **/

    static final Object[][] contents = {
    };

    /**
     * Returns the contents of this ResourceBundle.
     * @return an Object array of resource String table item arrays.
    **/

    public Object[][] getContents() {
        // Empty, so lookups fall through to utilResource_en and then to utilResource.
        return(contents);
    }
}
