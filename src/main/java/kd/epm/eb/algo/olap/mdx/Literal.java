/*
 * Wraps a constant value, either plain or a keyword symbol, that resolves to itself and compiles
 * to a constant calc; the symbol flag picks the category and whether toString quotes the value.
 */
package kd.epm.eb.algo.olap.mdx;

import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.calc.impl.ConstantCalc;
import kd.epm.eb.algo.olap.mdx.type.ScalarType;
import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * 常量：数值、字符串，或关键字（如 ALL）。
 */
public class Literal extends ExpBase implements Exp {
    private static final long serialVersionUID = 1L;

    private final Object value;
    private final boolean symbol;

    private Literal(Object value, boolean symbol) {
        this.value = value;
        this.symbol = symbol;
    }

    public static Literal create(Object value) {
        return new Literal(value, false);
    }

    public static Literal createSymbol(String name) {
        return new Literal(name, true);
    }

    public Object getValue() {
        return value;
    }

    public int getCategory() {
        return symbol ? FunDefBase.SYMBOL : FunDefBase.SCALAR;
    }

    public Type getType() {
        return ScalarType.instance;
    }

    public Exp resolve(ExpResolver resolver) {
        return this;
    }

    public Calc compile(ExpCompiler compiler) {
        return new ConstantCalc(this, value);
    }

    public Object clone() {
        // Returns the same instance, since both fields are final and nothing here changes them
        // after creation.
        return this;
    }

    public String toString() {
        // Only plain strings are quoted, with inner quotes doubled, so it's prints as 'it''s';
        // numbers and symbols such as ALL print bare.
        return value instanceof String && !symbol ? "'" + ((String) value).replace("'", "''") + "'" : String.valueOf(value);
    }
}
