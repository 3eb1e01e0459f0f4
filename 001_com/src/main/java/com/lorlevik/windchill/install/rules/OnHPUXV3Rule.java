/*
 * Install rule that is true exactly when Platform.onHPUXV3() returns true.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.Platform;

public class OnHPUXV3Rule extends InstallRule
{
    public boolean evaluate()
    {
        return Platform.onHPUXV3();
    }
}
