/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.misc.bitwise;

import com.singularsys.jep.OperatorKey;

/** Keys of the bitwise operators. */
public class BitwiseOperatorTable {

    public enum BitwiseOperators implements OperatorKey {
        BITOR, BITXOR, BITAND, BITCOMP
    }
}
