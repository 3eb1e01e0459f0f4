package com.lorlevik.core.lwc.server;

import com.lorlevik.core.meta.common.RichTextHelper;

import wt.util.WTException;

/**
 * The rich text access of the datatype externalizer. This application defines no rich text
 * datatype, so no object or class is one.
 */
public class RichTextHelperImplementation implements RichTextHelper {

    public boolean isRichTextObject(Object obj) {
        return false;
    }

    public String getRichTextString(Object richTextObject) {
        throw new IllegalArgumentException("Not a rich text object: " + richTextObject);
    }

    public boolean isAssignableFromRichText(Class clazz) {
        return false;
    }

    public Object createRichTextObject(String str) throws WTException {
        throw new WTException("No rich text datatype is defined");
    }
}
