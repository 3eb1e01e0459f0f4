package com.lorlevik.windchill.keystore;

import java.util.ListResourceBundle;

//this ResourceBundle is used to supply the US locales by default
public class keystoreResource_en_US extends ListResourceBundle{

    /**
     * This is empty, so every lookup falls back to the parent bundles.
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
