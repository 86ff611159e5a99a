/*
 * Holds a dotted, bracketed name as parsed and stands in for it until resolution swaps it, through
 * the resolver's lookup, for the expression of the element it names. Category, type and compile
 * all throw, so an identifier must be resolved before any of them is called; toString rebuilds the
 * bracketed text used as the lookup key.
 */
package kd.epm.eb.algo.olap.mdx;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * 解析出的名字（如 [Region].[China]），resolve时换成它所指的元素的表达式。
 */
public class Identifier extends ExpBase implements Exp {
    private static final long serialVersionUID = 1L;

    private final String[] names;

    public Identifier(String[] names) {
        this.names = names;
    }

    public String[] getNames() {
        return names;
    }

    public Exp resolve(ExpResolver resolver) throws OlapException {
        return resolver.lookup(names);
    }

    public int getCategory() {
        throw new OlapException("MDX object '" + this + "' is not resolved.");
    }

    public Type getType() {
        throw new OlapException("MDX object '" + this + "' is not resolved.");
    }

    public Calc compile(ExpCompiler compiler) {
        throw new OlapException("MDX object '" + this + "' is not resolved.");
    }

    public Object clone() {
        return new Identifier(names.clone());
    }

    public String toString() {
        return toString(names);
    }

    public static String toString(String[] names) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            // Each part is bracketed and any ']' inside is doubled, so the names {"A]B", "C"} give
            // [A]]B].[C], the same escaping the tokenizer undoes.
            sb.append(i > 0 ? "." : "").append('[').append(names[i].replace("]", "]]")).append(']');
        }
        return sb.toString();
    }
}
