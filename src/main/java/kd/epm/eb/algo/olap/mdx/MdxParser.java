/*
 * Turns MDX text into expression trees in two passes: the constructor tokenizes the whole text
 * into a list of (type, offset) pairs and a parallel list of token strings, then the
 * recursive-descent methods walk them through a shared cursor. parseQuery builds an MdxQuery,
 * whose constructor resolves and compiles, and records the elapsed time; parseExpression reads one
 * expression and requires end of text after it. Each token keeps its character offset so that
 * error can turn it into a line and column.
 */
package kd.epm.eb.algo.olap.mdx;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.algo.olap.Axis;
import kd.epm.eb.algo.olap.Connection;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.func.BuiltinFunTable;

/**
 * MDX解析器（递归下降）。
 * <pre>
 * query   := [WITH (MEMBER name AS formula [, SOLVE_ORDER = n] [, FORMAT_STRING = 'f'] | SET name AS formula)+]
 *            SELECT [axis (, axis)*] FROM cube [WHERE exp]
 * axis    := [NON [FACT] EMPTY] exp ON (COLUMNS | ROWS | PAGES | AXIS(n) | n)
 * exp     := term ((+ | -) term)*          term := unary ((* | /) unary)*
 * unary   := - unary | primary             primary := atom (. name | . f | . f(args))*
 * atom    := number | 'string' | (exp, ...) | {exp, ...} | f(args) | name
 * </pre>
 * 名字可以带方括号；公式可以写在引号中。错误为说明位置的OlapException。
 */
public class MdxParser {
    /**
     * Token kinds; their values are also indexes into the table of kind names in expect, so the
     * order must stay in step with it.
     */
    private static final int EOF = 0;
    private static final int IDENT = 1;
    private static final int NAME = 2;
    private static final int NUMBER = 3;
    private static final int STRING = 4;
    private static final int SYMBOL = 5;

    private final String text;
    /**
     * Each entry is {type, offset}; values holds the token text at the same index, and tokenize
     * always appends an EOF token last.
     */
    private final List<int[]> tokens = new ArrayList<int[]>();
    private final List<String> values = new ArrayList<String>();
    /**
     * Index of the current token; the lookahead in primary reads pos + 1, which stays in range
     * because it is only read when the current token is not the final EOF.
     */
    private int pos = 0;

    private MdxParser(String text) throws OlapException {
        this.text = text;
        tokenize();
    }

    /**
     * Parses, resolves and compiles a query; its useTime is the time all that took.
     */
    public static MdxQuery parseQuery(Connection connection, String text) throws OlapException {
        long start = System.currentTimeMillis();
        MdxQuery query = new MdxParser(text).query(connection);
        // The timing covers parsing plus the MdxQuery constructor, which does resolution and
        // compilation.
        query.useTime = System.currentTimeMillis() - start;
        return query;
    }

    public static Exp parseExpression(String text) throws OlapException {
        MdxParser parser = new MdxParser(text);
        Exp exp = parser.exp();
        // Rejects trailing tokens, so the text 1 2 fails instead of returning 1.
        parser.expect(EOF, null);
        return exp;
    }

    private void tokenize() throws OlapException {
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            // Bracketed name: a doubled ']]' stands for one ']' and the loop stops at a single
            // ']', so [a]]b] yields a]b; the text inside is kept verbatim, spaces included.
            if (c == '[') {
                StringBuilder sb = new StringBuilder();
                for (i++;; i++) {
                    if (i >= n) {
                        throw error(start, "unclosed '['");
                    }
                    if (text.charAt(i) == ']') {
                        // Skip the first bracket of the pair; the append below adds the second.
                        if (i + 1 < n && text.charAt(i + 1) == ']') {
                            i++;
                        } else {
                            break;
                        }
                    }
                    sb.append(text.charAt(i));
                }
                add(NAME, start, sb.toString());
                // Step past the closing bracket the loop stopped on.
                i++;
            } else if (c == '\'' || c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++;; i++) {
                    if (i >= n) {
                        throw error(start, "unclosed string");
                    }
                    if (text.charAt(i) == c) {
                        if (i + 1 < n && text.charAt(i + 1) == c) {
                            i++;
                        } else {
                            break;
                        }
                    }
                    sb.append(text.charAt(i));
                }
                add(STRING, start, sb.toString());
                i++;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
                while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                    i++;
                }
                add(NUMBER, start, text.substring(start, i));
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_' || text.charAt(i) == '$')) {
                    i++;
                }
                add(IDENT, start, text.substring(start, i));
            } else if ("(){},.+-*/=".indexOf(c) >= 0) {
                add(SYMBOL, start, String.valueOf(c));
                i++;
            } else {
                throw error(start, "unexpected character '" + c + "'");
            }
        }
        // The EOF token sits at the text's length, so errors at the end report the last position.
        add(EOF, n, "end of text");
    }

    private void add(int type, int position, String value) {
        tokens.add(new int[] {type, position});
        values.add(value);
    }

    private OlapException error(int position, String message) {
        int line = 1;
        int column = 1;
        for (int i = 0; i < position && i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                line++;
                column = 1;
            } else {
                column++;
            }
        }
        return new OlapException("Syntax error at line " + line + ", column " + column + ": " + message + ".");
    }

    private int type() {
        return tokens.get(pos)[0];
    }

    private String value() {
        return values.get(pos);
    }

    private boolean is(int type, String value) {
        // Keyword matching ignores case; a null value matches any token of the given kind.
        return type() == type && (value == null || value.equalsIgnoreCase(value()));
    }

    private boolean accept(int type, String value) {
        if (is(type, value)) {
            pos++;
            return true;
        }
        return false;
    }

    private String expect(int type, String value) throws OlapException {
        if (!is(type, value)) {
            // When no text is required, the message names the token kind by indexing with the
            // type, so NUMBER (3) gives 'number expected'.
            String wanted = value != null ? "'" + value + "'" : new String[] {"end of text", "identifier", "name", "number", "string", "symbol"}[type];
            throw error(tokens.get(pos)[1], wanted + " expected but '" + value() + "' found");
        }
        // Returns the consumed token's text and advances the cursor.
        return values.get(pos++);
    }

    private MdxQuery query(Connection connection) throws OlapException {
        List<Formula> formulas = new ArrayList<Formula>();
        // Formulas are read while the next word is MEMBER or SET, so WITH followed directly by
        // SELECT is accepted and gives no formulas.
        if (accept(IDENT, "WITH")) {
            while (is(IDENT, "MEMBER") || is(IDENT, "SET")) {
                formulas.add(formula());
            }
        }
        expect(IDENT, "SELECT");
        List<QueryAxis> axes = new ArrayList<QueryAxis>();
        // The axis list is optional: SELECT FROM cube yields no axes, and MdxQuery then fills in
        // two empty ones.
        if (!is(IDENT, "FROM")) {
            do {
                axes.add(axis());
            } while (accept(SYMBOL, ","));
        }
        expect(IDENT, "FROM");
        // The cube name may be bracketed or bare.
        String cube = type() == NAME ? expect(NAME, null) : expect(IDENT, null);
        Exp slicer = accept(IDENT, "WHERE") ? exp() : null;
        expect(EOF, null);
        return new MdxQuery(connection, formulas.toArray(new Formula[formulas.size()]),
                axes.toArray(new QueryAxis[axes.size()]), cube, slicer);
    }

    private Formula formula() throws OlapException {
        boolean member = accept(IDENT, "MEMBER");
        if (!member) {
            expect(IDENT, "SET");
        }
        // The name is parsed as a primary so dotted and bracketed parts work; anything that is not
        // a plain name, such as a function call, is rejected at the token after it.
        Exp name = primary();
        if (!(name instanceof Identifier)) {
            throw error(tokens.get(pos)[1], "name expected before AS");
        }
        expect(IDENT, "AS");
        // A quoted formula is parsed by a fresh parser, so its errors give positions within the
        // quoted text rather than the whole query.
        Formula formula = new Formula(((Identifier) name).getNames(), is(STRING, null) ? parseExpression(expect(STRING, null)) : exp(), member);
        // Properties are read only for members.
        while (member && accept(SYMBOL, ",")) {
            String property = expect(IDENT, null);
            expect(SYMBOL, "=");
            if ("SOLVE_ORDER".equalsIgnoreCase(property)) {
                formula.setSolveOrder(Integer.parseInt(expect(NUMBER, null)));
            } else if ("FORMAT_STRING".equalsIgnoreCase(property)) {
                formula.setFormatString(expect(STRING, null));
            } else {
                // pos - 2 points back at the property name, past the '=' just consumed.
                throw error(tokens.get(pos - 2)[1], "SOLVE_ORDER or FORMAT_STRING expected but '" + property + "' found");
            }
        }
        return formula;
    }

    private QueryAxis axis() throws OlapException {
        boolean nonEmpty = false;
        boolean nonFactEmpty = false;
        if (accept(IDENT, "NON")) {
            // NON FACT EMPTY sets both flags; QueryAxis also treats nonFactEmpty by itself as
            // non-empty.
            nonFactEmpty = accept(IDENT, "FACT");
            expect(IDENT, "EMPTY");
            nonEmpty = true;
        }
        Exp exp = exp();
        expect(IDENT, "ON");
        int ordinal;
        // The target can be a bare number, AXIS(n) or one of three names; 2, AXIS(2) and PAGES all
        // give ordinal 2.
        if (is(NUMBER, null)) {
            ordinal = Integer.parseInt(expect(NUMBER, null));
        } else if (accept(IDENT, "AXIS")) {
            expect(SYMBOL, "(");
            ordinal = Integer.parseInt(expect(NUMBER, null));
            expect(SYMBOL, ")");
        } else {
            String name = expect(IDENT, null).toUpperCase();
            ordinal = name.equals(Axis.COLUMNS) ? 0 : name.equals(Axis.ROWS) ? 1 : name.equals(Axis.PAGES) ? 2 : -1;
            if (ordinal < 0) {
                // pos - 1 is the word just consumed.
                throw error(tokens.get(pos - 1)[1], "COLUMNS, ROWS, PAGES or AXIS(n) expected but '" + name + "' found");
            }
        }
        return new QueryAxis(axisName(ordinal), ordinal, nonEmpty, nonFactEmpty, exp);
    }

    static String axisName(int ordinal) {
        // Ordinals 0 to 2 map to the three named axes and higher ones to AXIS(n), so 4 gives
        // AXIS(4); MdxQuery also uses this to name the axes it fills in.
        return ordinal == 0 ? Axis.COLUMNS : ordinal == 1 ? Axis.ROWS : ordinal == 2 ? Axis.PAGES : "AXIS(" + ordinal + ")";
    }

    /**
     * Left-associative: the loop folds each new term into the left side, so a - b - c becomes ((a
     * - b) - c).
     */
    private Exp exp() throws OlapException {
        Exp left = term();
        while (is(SYMBOL, "+") || is(SYMBOL, "-")) {
            String op = values.get(pos++);
            left = new FunCall(op, new Exp[] {left, term()}, Syntax.Infix);
        }
        return left;
    }

    /**
     * Binds tighter than exp, so 1 + 2 * 3 parses as 1 + (2 * 3).
     */
    private Exp term() throws OlapException {
        Exp left = unary();
        while (is(SYMBOL, "*") || is(SYMBOL, "/")) {
            String op = values.get(pos++);
            left = new FunCall(op, new Exp[] {left, unary()}, Syntax.Infix);
        }
        return left;
    }

    private Exp unary() throws OlapException {
        // Minus nests as a prefix call, so --a is two calls; a leading plus is just dropped.
        if (accept(SYMBOL, "-")) {
            return new FunCall("-", new Exp[] {unary()}, Syntax.Prefix);
        }
        accept(SYMBOL, "+");
        return primary();
    }

    private Exp primary() throws OlapException {
        Exp exp;
        List<String> names = null;
        int start = tokens.get(pos)[1];
        if (is(NUMBER, null)) {
            String s = expect(NUMBER, null);
            try {
                // Whole numbers under ten characters become Integer, which nine digits cannot
                // overflow; longer ones or any with a dot become BigDecimal, so 42 is an Integer
                // while 1234567890 and 1.5 are BigDecimal.
                exp = Literal.create(s.indexOf('.') < 0 && s.length() < 10 ? (Object) Integer.valueOf(s) : new BigDecimal(s));
            } catch (NumberFormatException e) {
                throw error(start, "bad number '" + s + "'");
            }
        } else if (is(STRING, null)) {
            exp = Literal.create(expect(STRING, null));
        } else if (accept(SYMBOL, "(")) {
            List<Exp> args = list(")");
            // A single parenthesised item is only grouping and returns the inner expression; zero
            // or several items form a call, so (a) is a but (a, b) is a tuple call.
            exp = args.size() == 1 ? args.get(0) : new FunCall("()", args.toArray(new Exp[args.size()]), Syntax.Parentheses);
        } else if (accept(SYMBOL, "{")) {
            List<Exp> args = list("}");
            exp = new FunCall("{}", args.toArray(new Exp[args.size()]), Syntax.Braces);
        } else if (is(IDENT, null) && tokens.get(pos + 1)[0] == SYMBOL && values.get(pos + 1).equals("(")) {
            String name = expect(IDENT, null);
            // Skips the '(' already checked by the lookahead.
            pos++;
            List<Exp> args = list(")");
            exp = new FunCall(name, args.toArray(new Exp[args.size()]), Syntax.Function);
        } else if (is(IDENT, "ALL") && !(tokens.get(pos + 1)[0] == SYMBOL && values.get(pos + 1).equals("."))) {
            exp = Literal.createSymbol(expect(IDENT, null).toUpperCase());
        } else if (is(IDENT, null) || is(NAME, null)) {
            names = new ArrayList<String>();
            names.add(values.get(pos++));
            exp = null;
        } else {
            throw error(start, "expression expected but '" + value() + "' found");
        }
        // After the atom, each '.' either adds a bracketed part or bare word to the name being
        // built, or applies a method or property call to what came before.
        while (accept(SYMBOL, ".")) {
            // A bracketed part only extends a name still being built; after a call, .[x] falls
            // through and expect(IDENT) fails on it.
            if (is(NAME, null) && names != null) {
                names.add(expect(NAME, null));
                continue;
            }
            String name = expect(IDENT, null);
            // A bare word extends the name unless a '(' follows or the built-in table lists it as
            // a property, so [A].B.C stays one name unless B or C is such a property or is
            // followed by '('.
            if (names != null && !is(SYMBOL, "(") && !BuiltinFunTable.instance.hasFunction(name, Syntax.Property)) {
                names.add(name);
                continue;
            }
            // The name built so far becomes the call's target; names is cleared so later dots
            // chain calls on the result.
            if (names != null) {
                exp = new Identifier(names.toArray(new String[names.size()]));
                names = null;
            }
            if (accept(SYMBOL, "(")) {
                List<Exp> args = list(")");
                // The target goes first in the argument array, which Syntax.toString prints before
                // the dot rather than in the list.
                args.add(0, exp);
                exp = new FunCall(name, args.toArray(new Exp[args.size()]), Syntax.Method);
            } else {
                exp = new FunCall(name, new Exp[] {exp}, Syntax.Property);
            }
        }
        // A pure name ends as an Identifier; anything that involved a call returns the call tree.
        return names != null ? new Identifier(names.toArray(new String[names.size()])) : exp;
    }

    private List<Exp> list(String close) throws OlapException {
        List<Exp> list = new ArrayList<Exp>();
        // An immediate closing token gives an empty list, so {} and f() have no arguments.
        if (!accept(SYMBOL, close)) {
            do {
                list.add(exp());
            } while (accept(SYMBOL, ","));
            expect(SYMBOL, close);
        }
        return list;
    }
}
