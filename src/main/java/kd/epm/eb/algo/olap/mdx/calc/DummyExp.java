/*
 * Carries only a type, for calcs built during compilation that need an expression: a set type
 * reports the set category and every other type reports scalar.
 */
package kd.epm.eb.algo.olap.mdx.calc;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.ExpBase;
import kd.epm.eb.algo.olap.mdx.ExpResolver;
import kd.epm.eb.algo.olap.mdx.FunDefBase;
import kd.epm.eb.algo.olap.mdx.type.SetType;
import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * 只带类型的占位表达式，给编译时临时生成的计算用。
 */
public class DummyExp extends ExpBase implements Exp {
    private static final long serialVersionUID = 1L;

    private final Type type;

    public DummyExp(Type type) {
        this.type = type;
    }

    public int getCategory() {
        return type instanceof SetType ? FunDefBase.SET : FunDefBase.SCALAR;
    }

    public Type getType() {
        return type;
    }

    public Exp resolve(ExpResolver resolver) {
        return this;
    }

    public Calc compile(ExpCompiler compiler) {
        // Compiling throws, since the expression holds nothing to evaluate; resolving and cloning
        // return the same instance.
        throw new OlapException("A dummy expression cannot be compiled.");
    }

    public Object clone() {
        return this;
    }
}
