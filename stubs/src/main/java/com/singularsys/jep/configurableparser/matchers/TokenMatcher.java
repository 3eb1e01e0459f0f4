/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.configurableparser.matchers;

/** Recognizes one kind of token at a position of the formula text. */
public interface TokenMatcher {

    /** @return the token starting at pos, or null */
    Token match(String text, int pos);
}
