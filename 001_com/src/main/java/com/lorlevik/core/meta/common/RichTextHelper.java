package com.lorlevik.core.meta.common;

import wt.util.WTException;

/**
 * Access to rich text values, which the server defines.
 */
public interface RichTextHelper {

    boolean isRichTextObject(Object obj);

    String getRichTextString(Object richTextObject);

    boolean isAssignableFromRichText(Class clazz);

    Object createRichTextObject(String str) throws WTException;
}
