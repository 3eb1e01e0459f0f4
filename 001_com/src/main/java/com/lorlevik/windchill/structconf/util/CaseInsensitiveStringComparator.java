package com.lorlevik.windchill.structconf.util;

import java.util.Comparator;

import org.apache.log4j.Logger;

/** Compares two strings according to the ignore-case String.compareToIgnoreCase
  * semantics, except that null values are treated as greater than any non-null
  * value (i.e. they are sorted to the end).
**/

public class CaseInsensitiveStringComparator implements Comparator
{
    /*************************************************************************
    ** Public Methods
    *************************************************************************/

    public int compare(Object left, Object right)
    {
        // The same reference, including two nulls, is equal before any cast, so the null checks
        // below only ever see one null.
        if (left == right) return 0;

        if (left == null) return 1;              // null thought to be greater
        if (right == null) return -1;            // than non-null

        // Non-null arguments must be Strings; any other type fails here with ClassCastException.
        String left_string = (String)left;
        String right_string = (String)right;

        return left_string.compareToIgnoreCase(right_string);
    }

    /*************************************************************************
    ** Members
    *************************************************************************/

    static final Logger log = Logger.getLogger(CaseInsensitiveStringComparator.class);
}
