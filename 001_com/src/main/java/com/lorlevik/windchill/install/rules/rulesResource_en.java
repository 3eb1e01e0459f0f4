/*
 * English bundle with no entries, so every lookup falls through to the parent rulesResource
 * bundle's text.
 */
package com.lorlevik.windchill.install.rules;

import java.util.ListResourceBundle;

public class rulesResource_en extends ListResourceBundle
{
    public rulesResource_en()
    {
    }

    public Object[][] getContents()
    {
        return contents_;
    }

    private static final Object contents_[][] = {

    };
}
