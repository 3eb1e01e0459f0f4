package com.lorlevik.windchill.keystore;

import java.util.ListResourceBundle;

//this ResourceBundle is used to supply the UK locales
//it overrides no entries, so lookups fall back to the parent bundles
public class keystoreResource_en_GB extends ListResourceBundle {

    /**
     * Adding a row here would override the base text for en_GB only.
     */
    static final Object[][] contents = {
    };
    /**
     * {@inheritDoc}
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }


}
