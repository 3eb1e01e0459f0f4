/*
 * Holds URLs in a TreeSet keyed by URLComparator rather than by equals, so two URLs that
 * URL.sameFile treats as the same file (they differ only in their "#" reference) count as one
 * entry, and add returns false for the second. toArray returns the entries sorted by their text
 * without the reference.
 */
package com.lorlevik.windchill.structconf.util;

import java.net.URL;
import java.util.Comparator;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/** Contains a non-redundant set of URL's.
**/

public class URLSet
{
    /*************************************************************************
    ** Public Methods
    *************************************************************************/

    public boolean add(URL url)
    { return set_.add(url); }

    public boolean contains(URL url)
    { return set_.contains(url); }

    public URL[] toArray()
    { return (URL[])set_.toArray(new URL[0]); }

    /*************************************************************************
    ** Implementation
    *************************************************************************/

    private class URLComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            URL left = (URL)o1;
            URL right = (URL)o2;

            // Only URLs that sameFile rejects fall through to the text comparison.
            boolean identical = left.sameFile(right);
            if (identical) return 0;

            // order different files consistently by their text without the reference part
            return withoutRef(left).compareTo(withoutRef(right));
        }

        private String withoutRef(URL url)
        {
            String text = url.toExternalForm();
            // The text is cut at the first '#', the same part that sameFile ignores, so the
            // ordering stays consistent with the equality test above.
            int idx = text.indexOf('#');
            return (idx < 0 ? text : text.substring(0, idx));
        }
    }

    /*************************************************************************
    ** Members
    *************************************************************************/

    private TreeSet set_ = new TreeSet(new URLComparator());

    static final Logger log = Logger.getLogger(URLSet.class);
}
