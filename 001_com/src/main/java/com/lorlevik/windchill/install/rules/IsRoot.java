/*
 * Passes only for a root user on a UNIX-type platform; the && short-circuits, so
 * CheckPrivileges.isRoot() is not called elsewhere.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.PlatformType;
import com.lorlevik.windchill.install.util.CheckPrivileges;

import org.apache.log4j.Logger;

public class IsRoot extends InstallRule {

    static final Logger log = Logger.getLogger(IsRoot.class);

    public boolean evaluate() {
        return (PlatformType.getInstance().isTYPE(PlatformType.TYPE.UNIX)) && (CheckPrivileges.isRoot());
    }
}
