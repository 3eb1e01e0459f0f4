package com.lorvitec.webject.grp;

import com.lorvitec.object.IeGroup;
import com.lorvitec.object.IeNode;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Task;
import com.lorvitec.object.factory.Webject;
import com.lorvitec.procunit.webject.GroupWebjectException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A webject that works on groups of the task's virtual database and returns its output group
 * in a new task. Subclasses implement invoke; this class gives them the checks, sorting and
 * comparing of elements that they share.
 */
public abstract class GroupWebject {

    /** Comparison result: the elements are equal. */
    public static final int EQUAL = 2;
    /** Comparison result: the left element sorts before the right one. */
    public static final int LESS = 3;
    /** Comparison result: the right element sorts before the left one. */
    public static final int GREATER = 4;

    /**
     * Runs the webject on the task and returns a task whose virtual database holds the output.
     */
    public abstract Task invoke(Task task) throws GroupWebjectException;

    /**
     * Checks that the task has at least the given number of input groups (see
     * Task.getInputGroups).
     * @throws GroupWebjectException if it has fewer
     */
    protected void validateInputGroups(Task task, int count) throws GroupWebjectException {
        int found = 0;
        for (Enumeration e = task.getInputGroups(); e.hasMoreElements(); e.nextElement()) {
            found++;
        }
        if (found < count) {
            throw new GroupWebjectException(task.getWebject(), "com.lorvitec.util.IEResource", "5",
                                            new Object[] { Integer.valueOf(count) });
        }
    }

    /**
     * Builds the lists of attribute names to compare from the values of a parameter. Each value
     * names the attribute of both groups, or is "leftName,rightName".
     * @return a Vector holding the Vector of left names and the Vector of right names
     */
    protected Vector createCompareLists(String param, Webject webject) {
        Vector left = new Vector();
        Vector right = new Vector();
        for (Enumeration e = webject.paramValues(param); e.hasMoreElements(); ) {
            StringTokenizer st = new StringTokenizer((String)e.nextElement(), ",");
            String leftName = st.nextToken().trim();
            left.addElement(leftName);
            right.addElement(st.hasMoreTokens() ? st.nextToken().trim() : leftName);
        }
        Vector lists = new Vector(2);
        lists.addElement(left);
        lists.addElement(right);
        return lists;
    }

    /**
     * Sorts the elements from index lo to hi (inclusive) of the group by the first value of the
     * attribute, in place. Elements without a value sort as the undefined value. The sort is
     * stable.
     */
    protected void sortGroup(Group group, int lo, int hi, final String att, final String undefined,
                             final boolean caseSensitive, final boolean numeric, final boolean ascending) {
        if (hi <= lo) {
            return;
        }
        IeGroup ieGroup = group.getGroup();
        List<IeNode> nodes = new ArrayList<IeNode>(hi - lo + 1);
        for (int i = lo; i <= hi; i++) {
            nodes.add(ieGroup.getNodeAt(i));
        }
        Collections.sort(nodes, new Comparator<IeNode>() {
            public int compare(IeNode n1, IeNode n2) {
                int c = compareValues(valueOf(new Element(n1), att, undefined),
                                      valueOf(new Element(n2), att, undefined), numeric, caseSensitive);
                return ascending ? c : -c;
            }
        });
        for (int i = lo; i <= hi; i++) {
            ieGroup.setNodeAt(nodes.get(i - lo), i);
        }
    }

    /**
     * Compares two elements by the first values of the attributes named in the lists, pair by
     * pair: left's first list attribute against right's first list attribute and so on.
     * @return EQUAL (2), LESS (3) when left sorts first, or GREATER (4) when right sorts first
     */
    protected int compare(Element left, Element right, Vector leftList, Vector rightList,
                          boolean numeric, boolean caseSensitive) {
        for (int i = 0; i < leftList.size(); i++) {
            int c = compareValues(valueOf(left, (String)leftList.elementAt(i), ""),
                                  valueOf(right, (String)rightList.elementAt(i), ""), numeric, caseSensitive);
            if (c < 0) {
                return LESS;
            }
            if (c > 0) {
                return GREATER;
            }
        }
        return EQUAL;
    }

    private static Object valueOf(Element element, String att, String undefined) {
        Object value = element.getValue(att);
        return (value != null) ? value : undefined;
    }

    /**
     * Compares two values: as numbers when numeric is set and both read as numbers, else as
     * text, ignoring case unless caseSensitive is set.
     */
    private static int compareValues(Object v1, Object v2, boolean numeric, boolean caseSensitive) {
        String s1 = v1.toString();
        String s2 = v2.toString();
        if (numeric) {
            try {
                return Double.compare(Double.parseDouble(s1.trim()), Double.parseDouble(s2.trim()));
            }
            catch (NumberFormatException e) {
                // not both numbers: compare as text
            }
        }
        return caseSensitive ? s1.compareTo(s2) : s1.compareToIgnoreCase(s2);
    }
}
