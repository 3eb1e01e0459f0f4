/*
 * US English bundle with no entries; every key resolves through parent bundles.
 */
package com.lorlevik.windchill.install.examples;

import java.util.ListResourceBundle;

public class examplesResource_en_US extends ListResourceBundle {
    public Object[][] getContents() {
       return new Object[0][0];
    }
}
