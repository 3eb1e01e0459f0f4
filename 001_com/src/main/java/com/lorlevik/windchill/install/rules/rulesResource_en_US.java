/*
 * US English bundle with no entries, so lookups fall through to rulesResource_en and then the base
 * bundle.
 */
package com.lorlevik.windchill.install.rules;

import java.util.ListResourceBundle;

public class rulesResource_en_US extends ListResourceBundle
{
    public rulesResource_en_US()
    {
    }

    public Object[][] getContents()
    {
        return contents_;
    }

    private static final Object contents_[][] = {
 
    };
}
