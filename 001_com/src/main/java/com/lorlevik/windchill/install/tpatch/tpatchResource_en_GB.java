package com.lorlevik.windchill.install.tpatch;

import java.util.ListResourceBundle;

public class tpatchResource_en_GB extends ListResourceBundle {

    /**
     * Returns contents of this locale.
     *
     * @return Object[][] contents for this locale.
     */
    public Object[][] getContents() {
        return contents;
    }


    /**
     * Empty table, so every key is looked up in the parent bundle instead.
     */
    private static final Object[][] contents = new Object[][]{

};
}
