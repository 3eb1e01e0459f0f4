/*
 * Sets up a Jep configurable parser for formula expressions. The constructor registers token
 * matchers for comments, double-quoted strings, whitespace, exponent numbers, operators, bracket
 * and comma symbols, and identifiers, and then grammar matchers for brackets, function calls,
 * lists and array access.
 */
package com.lorlevik.core.meta.container.common.jep;

import com.singularsys.jep.configurableparser.ConfigurableParser;
import com.singularsys.jep.configurableparser.matchers.IdentifierTokenMatcher;

/**
 * A ConfigurableParser set up with the token matchers used for
 * formula expressions.
 */
public class LWCConfigurableParser extends ConfigurableParser {
    private static final long serialVersionUID = 1L;
    public LWCConfigurableParser(){
        super();

        addHashComments();
        addSlashComments();
        addDoubleQuoteStrings();
        addWhiteSpace();
        addExponentNumbers();
        addOperatorTokenMatcher();
        addSymbols(new String[] {"(", ")","[", "]", ","}); 
        setImplicitMultiplicationSymbols(new String[] {"(","["});
        addTokenMatcher(IdentifierTokenMatcher.dottedIndetifierMatcher());
        // Besides dotted identifiers, this accepts a Unicode letter or underscore followed by
        // letters, digits, underscores or dots.
        addTokenMatcher(new IdentifierTokenMatcher("[\\p{L}_][\\p{L}\\p{N}_\\.]*")); 

        addSemiColonTerminator();
        addWhiteSpaceCommentFilter();
        addBracketMatcher("(", ")");
        addFunctionMatcher("(", ")", ",");
        addListMatcher("[", "]", ",");
        addArrayAccessMatcher("[", "]");
        
    }
}
