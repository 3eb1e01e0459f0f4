/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep;

/** Reads formula text into a tree of nodes. */
public interface Parser extends JepComponent {

    Node parse(String text) throws ParseException;
}
