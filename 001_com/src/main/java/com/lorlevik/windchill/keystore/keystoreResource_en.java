package com.lorlevik.windchill.keystore;

import java.util.ListResourceBundle;

//this ResourceBundle is used to supply the default locales
public class keystoreResource_en extends ListResourceBundle{

    /**
     * This is empty, so every lookup falls back to the base keystoreResource text.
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
