package com.lorlevik.core.lwc.server;

import com.lorlevik.core.meta.common.BigStringHelper;

import wt.util.WTException;

/**
 * The big string access of the datatype externalizer. This application defines no big string
 * datatype (long texts are plain Strings), so no object or class is one.
 */
public class BigStringHelperImplementation implements BigStringHelper {

    public boolean isBigStringObject(Object obj) {
        return false;
    }

    public String getBigStringString(Object bigStringObject) {
        throw new IllegalArgumentException("Not a big string object: " + bigStringObject);
    }

    public boolean isAssignableFromBigString(Class clazz) {
        return false;
    }

    public Object createBigStringObject(String str) throws WTException {
        throw new WTException("No big string datatype is defined");
    }
}
