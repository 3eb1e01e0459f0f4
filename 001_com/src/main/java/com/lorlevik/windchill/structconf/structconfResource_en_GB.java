/*
 * Empty British English bundle; each lookup falls through to its parent, structconfResource_en.
 */
package com.lorlevik.windchill.structconf;

import java.util.ListResourceBundle;

public class structconfResource_en_GB extends ListResourceBundle {
    
    static final Object[][] contents = {
    };
    
    public Object[][] getContents() {
        return contents;
    }
}
