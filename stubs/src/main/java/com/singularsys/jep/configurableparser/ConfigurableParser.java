/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.configurableparser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.Jep;
import com.singularsys.jep.JepComponent;
import com.singularsys.jep.Node;
import com.singularsys.jep.Operator;
import com.singularsys.jep.ParseException;
import com.singularsys.jep.Parser;
import com.singularsys.jep.Variable;
import com.singularsys.jep.configurableparser.matchers.RegExTokenMatcher;
import com.singularsys.jep.configurableparser.matchers.Token;
import com.singularsys.jep.configurableparser.matchers.Token.Kind;
import com.singularsys.jep.configurableparser.matchers.TokenMatcher;
import com.singularsys.jep.functions.NaryFunction;
import com.singularsys.jep.functions.PostfixMathCommandI;
import com.singularsys.jep.standard.StandardOperatorTable2;

/**
 * A parser put together from parts: the token matchers (tried in the order added) cut the text
 * into tokens, and the grammar parts (brackets, function calls, lists, array access, implicit
 * multiplication) are switched on by the add methods. Operators and their precedence come from the
 * engine's operator table; numbers are made by its number factory.
 */
public class ConfigurableParser implements Parser {
    private static final long serialVersionUID = 1L;

    private final List<TokenMatcher> matchers = new ArrayList<TokenMatcher>();
    private final List<String> symbols = new ArrayList<String>();
    private List<String> implicitMulSymbols = new ArrayList<String>();
    private boolean filterWhiteSpaceAndComments;
    private String[] bracket;
    private String[] function;
    private String[] list;
    private String[] arrayAccess;
    private transient Jep jep;

    private transient List<Token> tokens;
    private transient int pos;

    public ConfigurableParser() {
    }

    public void addHashComments() {
        matchers.add(new RegExTokenMatcher("#[^\\n]*", Kind.COMMENT));
    }

    public void addSlashComments() {
        matchers.add(new RegExTokenMatcher("//[^\\n]*|/\\*.*?\\*/", Kind.COMMENT));
    }

    public void addDoubleQuoteStrings() {
        matchers.add(new RegExTokenMatcher("\"(\\\\.|[^\"\\\\])*\"", Kind.STRING) {
            protected Token makeToken(String s) {
                String v = s.substring(1, s.length() - 1).replace("\\n", "\n").replace("\\t", "\t")
                        .replace("\\\"", "\"").replace("\\\\", "\\");
                return new Token(Kind.STRING, s, v);
            }
        });
    }

    public void addWhiteSpace() {
        matchers.add(new RegExTokenMatcher("\\s+", Kind.WHITESPACE));
    }

    public void addExponentNumbers() {
        matchers.add(new RegExTokenMatcher("([0-9]+(\\.[0-9]*)?|\\.[0-9]+)([eE][+-]?[0-9]+)?", Kind.NUMBER));
    }

    /** Recognizes the symbols of the operators in the engine's operator table, longest first. */
    public void addOperatorTokenMatcher() {
        matchers.add(new TokenMatcher() {
            public Token match(String text, int p) {
                String best = null;
                for (List<Operator> level : jep.getOperatorTable().getLevels()) {
                    for (Operator op : level) {
                        best = longer(text, p, op.getSymbol(), best);
                        if (op instanceof TernaryOperator) {
                            best = longer(text, p, ((TernaryOperator) op).getRhsSymbol(), best);
                        }
                    }
                }
                return best == null ? null : new Token(Kind.OPERATOR, best, best);
            }
        });
    }

    public void addSymbols(String[] syms) {
        symbols.addAll(Arrays.asList(syms));
        matchers.add(new TokenMatcher() {
            public Token match(String text, int p) {
                String best = null;
                for (String s : symbols) {
                    best = longer(text, p, s, best);
                }
                return best == null ? null : new Token(Kind.SYMBOL, best, best);
            }
        });
    }

    /** After a value, these symbols (when not starting a call or index) mean multiplication: "2(3)". */
    public void setImplicitMultiplicationSymbols(String[] syms) {
        implicitMulSymbols = Arrays.asList(syms);
    }

    public void addTokenMatcher(TokenMatcher matcher) {
        matchers.add(matcher);
    }

    public void addSemiColonTerminator() {
        matchers.add(new RegExTokenMatcher(";", Kind.TERMINATOR));
    }

    public void addWhiteSpaceCommentFilter() {
        filterWhiteSpaceAndComments = true;
    }

    public void addBracketMatcher(String open, String close) {
        bracket = new String[] { open, close };
    }

    public void addFunctionMatcher(String open, String close, String separator) {
        function = new String[] { open, close, separator };
    }

    public void addListMatcher(String open, String close, String separator) {
        list = new String[] { open, close, separator };
    }

    public void addArrayAccessMatcher(String open, String close) {
        arrayAccess = new String[] { open, close };
    }

    public void init(Jep j) {
        this.jep = j;
    }

    public JepComponent getLightWeightInstance() {
        return this;
    }

    private static String longer(String text, int p, String s, String best) {
        return s != null && text.startsWith(s, p) && (best == null || s.length() > best.length()) ? s : best;
    }

    public synchronized Node parse(String text) throws ParseException {
        tokens = tokenize(text);
        pos = 0;
        Node node = parseLevel(0);
        Token t = peek();
        if (t != null && t.getKind() != Kind.TERMINATOR) {
            throw new ParseException("Unexpected \"" + t + "\" in \"" + text + "\"");
        }
        return node;
    }

    private List<Token> tokenize(String text) throws ParseException {
        List<Token> result = new ArrayList<Token>();
        int p = 0;
        while (p < text.length()) {
            Token token = null;
            for (TokenMatcher m : matchers) {
                token = m.match(text, p);
                if (token != null) {
                    break;
                }
            }
            if (token == null) {
                throw new ParseException("Unexpected character '" + text.charAt(p) + "' at " + p + " in \"" + text + "\"");
            }
            p += token.getText().length();
            if (token.getKind() == Kind.TERMINATOR) {
                result.add(token);
                // Tokenizing stops at the first terminator, and any text after it is dropped. This
                // stub cannot go on to parse the statements that follow, unlike Jep, whose
                // configurable parser can read several ";"-separated statements one after another.
                break;
            }
            if (!(filterWhiteSpaceAndComments && (token.getKind() == Kind.WHITESPACE || token.getKind() == Kind.COMMENT))) {
                result.add(token);
            }
        }
        return result;
    }

    private Token peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private boolean nextIs(Kind kind, String s) {
        Token t = peek();
        return t != null && t.is(kind, s);
    }

    private void expect(Kind kind, String s) throws ParseException {
        if (!nextIs(kind, s)) {
            throw new ParseException("Expected \"" + s + "\" but found " + (peek() == null ? "the end" : "\"" + peek() + "\""));
        }
        pos++;
    }

    private Operator find(List<Operator> level, String symbol, boolean prefix) {
        for (Operator op : level) {
            if (op.getSymbol().equals(symbol) && (op.isPrefix() == prefix)) {
                return op;
            }
        }
        return null;
    }

    private Node parseLevel(int i) throws ParseException {
        List<List<Operator>> levels = jep.getOperatorTable().getLevels();
        if (i >= levels.size()) {
            return parsePostfix(parsePrimary());
        }
        List<Operator> level = levels.get(i);
        Token t = peek();
        if (level.get(0).isTernary()) {
            TernaryOperator top = (TernaryOperator) level.get(0);
            Node cond = parseLevel(i + 1);
            if (!nextIs(Kind.OPERATOR, top.getSymbol())) {
                return cond;
            }
            pos++;
            Node a = parseLevel(i);
            expect(Kind.OPERATOR, top.getRhsSymbol());
            return Node.operator(top, cond, a, parseLevel(i));
        }
        if (level.get(0).isUnary()) {
            Operator op = t != null && t.getKind() == Kind.OPERATOR ? find(level, t.getValue(), true) : null;
            if (op == null) {
                return parseLevel(i + 1);
            }
            pos++;
            return Node.operator(op, parseLevel(i));
        }
        Node left = parseLevel(i + 1);
        Operator mul = jep.getOperatorTable() instanceof StandardOperatorTable2
                ? jep.getOperatorTable().getOperator(StandardOperatorTable2.BasicOperators.MUL) : null;
        while (true) {
            t = peek();
            Operator op = t != null && t.getKind() == Kind.OPERATOR ? find(level, t.getValue(), false) : null;
            if (op == null && mul != null && level.contains(mul) && t != null && t.getKind() == Kind.SYMBOL
                    && implicitMulSymbols.contains(t.getValue())) {
                left = Node.operator(mul, left, parseLevel(i + 1));
                continue;
            }
            if (op == null) {
                return left;
            }
            pos++;
            if (op.isRightAssociative()) {
                return Node.operator(op, left, parseLevel(i));
            }
            left = Node.operator(op, left, parseLevel(i + 1));
        }
    }

    private Node parsePrimary() throws ParseException {
        Token t = peek();
        if (t == null || t.getKind() == Kind.TERMINATOR) {
            throw new ParseException("Unexpected end of formula");
        }
        pos++;
        switch (t.getKind()) {
        case NUMBER:
            return Node.constant(jep.getNumberFactory().createNumber(t.getValue()));
        case STRING:
            return Node.constant(t.getValue());
        case IDENTIFIER:
            if (function != null && nextIs(Kind.SYMBOL, function[0])) {
                return parseFunction(t.getValue());
            }
            return Node.variable(variable(t.getValue()));
        case OPERATOR:
            List<List<Operator>> levels = jep.getOperatorTable().getLevels();
            for (int i = 0; i < levels.size(); i++) {
                Operator op = find(levels.get(i), t.getValue(), true);
                if (op != null) {
                    return Node.operator(op, parseLevel(i));
                }
            }
            break;
        case SYMBOL:
            if (bracket != null && t.getValue().equals(bracket[0])) {
                Node inner = parseLevel(0);
                expect(Kind.SYMBOL, bracket[1]);
                return inner;
            }
            if (list != null && t.getValue().equals(list[0])) {
                return Node.function(list[0] + list[1], LIST, arguments(list));
            }
            break;
        default:
            break;
        }
        throw new ParseException("Unexpected \"" + t + "\"");
    }

    private Node parsePostfix(Node node) throws ParseException {
        while (arrayAccess != null && nextIs(Kind.SYMBOL, arrayAccess[0])) {
            pos++;
            Node index = parseLevel(0);
            expect(Kind.SYMBOL, arrayAccess[1]);
            node = Node.function(arrayAccess[0] + arrayAccess[1], ELEMENT, node, index);
        }
        return node;
    }

    private Node parseFunction(String name) throws ParseException {
        PostfixMathCommandI pfmc = jep.getFunctionTable().getFunction(name);
        if (pfmc == null) {
            throw new ParseException("Unrecognised function \"" + name + "\"");
        }
        pos++;
        Node[] args = arguments(function);
        int n = pfmc.getNumberOfParameters();
        if (n != -1 && n != args.length) {
            throw new ParseException("Function \"" + name + "\" takes " + n + " arguments, not " + args.length);
        }
        return Node.function(name, pfmc, args);
    }

    /** Reads arguments up to the closing symbol; the opening one has been read. */
    private Node[] arguments(String[] syntax) throws ParseException {
        List<Node> args = new ArrayList<Node>();
        if (nextIs(Kind.SYMBOL, syntax[1])) {
            pos++;
            return new Node[0];
        }
        args.add(parseLevel(0));
        while (nextIs(Kind.SYMBOL, syntax[2])) {
            pos++;
            args.add(parseLevel(0));
        }
        expect(Kind.SYMBOL, syntax[1]);
        return args.toArray(new Node[args.size()]);
    }

    private Variable variable(String name) throws ParseException {
        Variable v = jep.getVariableTable().getVariable(name);
        if (v == null) {
            if (!jep.isAllowUndeclared()) {
                throw new ParseException("Unrecognised symbol \"" + name + "\"");
            }
            v = jep.getVariableTable().addVariable(name);
        }
        return v;
    }

    /** [a, b, ...]: the list of the values. */
    private static final NaryFunction LIST = new NaryFunction() {
        private static final long serialVersionUID = 1L;

        public Object eval(Object[] args) {
            return new Vector<Object>(Arrays.asList(args));
        }
    };

    /** x[i]: element i (counted from 1) of a list. */
    private static final NaryFunction ELEMENT = new NaryFunction() {
        private static final long serialVersionUID = 1L;

        public Object eval(Object[] args) throws EvaluationException {
            if (!(args[0] instanceof List) || !(args[1] instanceof Number)) {
                throw new EvaluationException("Cannot index " + args[0] + " with " + args[1]);
            }
            int i = ((Number) args[1]).intValue();
            List<?> l = (List<?>) args[0];
            if (i < 1 || i > l.size()) {
                throw new EvaluationException("Index " + i + " outside 1.." + l.size());
            }
            return l.get(i - 1);
        }
    };
}
