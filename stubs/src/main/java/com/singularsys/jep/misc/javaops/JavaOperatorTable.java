/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.misc.javaops;

import com.singularsys.jep.OperatorKey;

/** Keys of the Java-style operators. */
public class JavaOperatorTable {

    public enum JavaOperators implements OperatorKey {
        TERNCOND
    }
}
