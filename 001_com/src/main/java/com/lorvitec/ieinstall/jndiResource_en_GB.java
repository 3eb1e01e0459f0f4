/*
 * An empty British English bundle; lookups fall back through jndiResource_en to jndiResource.
 */
package com.lorvitec.ieinstall;

import java.util.ListResourceBundle;

public class jndiResource_en_GB extends ListResourceBundle
{
    
    public Object[][] getContents()
    {
        return new Object[0][0];
    }

}
