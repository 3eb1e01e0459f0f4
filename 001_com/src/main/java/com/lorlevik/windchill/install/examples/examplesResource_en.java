/*
 * English bundle with no entries; lookups fall back to parent bundles.
 */
package com.lorlevik.windchill.install.examples;

import java.util.ListResourceBundle;

public class examplesResource_en extends ListResourceBundle {

    public Object[][] getContents() {
       return new Object[0][0];
    }
}
