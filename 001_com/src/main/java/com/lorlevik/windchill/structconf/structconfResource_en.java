/*
 * Empty English bundle: it holds no keys, so every lookup falls through to its parent bundle.
 */
package com.lorlevik.windchill.structconf;

import java.util.ListResourceBundle;

public class structconfResource_en extends ListResourceBundle {
    
    static final Object[][] contents = {
    };
    
    public Object[][] getContents() {
        return contents;
    }
}
