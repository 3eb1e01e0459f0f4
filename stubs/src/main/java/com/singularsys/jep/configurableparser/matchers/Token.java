/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.configurableparser.matchers;

/** A piece of formula text: its kind and text. */
public class Token {
    public enum Kind { NUMBER, STRING, IDENTIFIER, OPERATOR, SYMBOL, WHITESPACE, COMMENT, TERMINATOR }

    private final Kind kind;
    private final String text;
    private final String value;

    public Token(Kind kind, String text, String value) {
        this.kind = kind;
        this.text = text;
        this.value = value;
    }

    public Kind getKind() { return kind; }
    /** @return the text as written */
    public String getText() { return text; }
    /** @return the meaning: the text, or for a string literal its content */
    public String getValue() { return value; }
    public boolean is(Kind k, String s) { return kind == k && value.equals(s); }
    public String toString() { return text; }
}
