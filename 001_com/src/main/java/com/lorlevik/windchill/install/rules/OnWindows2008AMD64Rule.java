/*
 * Install rule that is true exactly when Platform.onWindows2008AMD64() returns true; it has no
 * fields.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.Platform;

public class OnWindows2008AMD64Rule extends InstallRule
{
    public boolean evaluate()
    {
        return Platform.onWindows2008AMD64();
    }
}
