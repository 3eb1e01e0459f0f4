package com.lorlevik.windchill.structconf.util;

import java.util.ListResourceBundle;

/**
* USA-specific English resource bundle.
**/

public class utilResource_en_US extends ListResourceBundle {

    /**
    * a 2-D array of of key-value pairs.
    * Both key and value are of type String.
    **/

    static final Object[][] contents = {
    };

    /**
    * @return an Object array of resource String table item arrays.
    **/

    public Object[][] getContents() { return(contents); }
}
