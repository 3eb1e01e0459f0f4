/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.configurableparser.matchers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Recognizes a token by a regular expression. */
public class RegExTokenMatcher implements TokenMatcher {
    private final Pattern pattern;
    private final Token.Kind kind;

    public RegExTokenMatcher(String regex, Token.Kind kind) {
        this.pattern = Pattern.compile(regex, Pattern.DOTALL);
        this.kind = kind;
    }

    public Token match(String text, int pos) {
        Matcher m = pattern.matcher(text);
        m.region(pos, text.length());
        if (!m.lookingAt() || m.end() == pos) {
            return null;
        }
        return makeToken(m.group());
    }

    protected Token makeToken(String s) {
        return new Token(kind, s, s);
    }
}
