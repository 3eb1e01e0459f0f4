/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.configurableparser.matchers;

/** Recognizes names (of variables and functions) by a regular expression. */
public class IdentifierTokenMatcher extends RegExTokenMatcher {

    public IdentifierTokenMatcher(String regex) {
        super(regex, Token.Kind.IDENTIFIER);
    }

    /** @return a matcher for names made of letters, digits and "_", with "." between parts: "a.b1" */
    public static IdentifierTokenMatcher dottedIndetifierMatcher() {
        return new IdentifierTokenMatcher("[a-zA-Z_][a-zA-Z0-9_]*(\\.[a-zA-Z_][a-zA-Z0-9_]*)*");
    }
}
