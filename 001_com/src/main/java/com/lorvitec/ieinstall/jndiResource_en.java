/*
 * An empty English bundle, so every key falls back to the jndiResource texts.
 */
package com.lorvitec.ieinstall;

import java.util.ListResourceBundle;

public class jndiResource_en extends ListResourceBundle
{
    
    public Object[][] getContents()
    {
        return new Object[0][0];
    }

}
