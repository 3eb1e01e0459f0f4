/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep;

/** A formula text that cannot be read. */
public class ParseException extends JepException {
    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
