package kd.epm.eb.algo.olap.mdx.calc;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.Evaluator;

/**
 * 编译后的表达式，在求值器的上下文中求值。
 */
public interface Calc {
    /**
     * Member and tuple expressions may give a Member or a Member[]. Callers cast the result by
     * category.
     */
    Object evaluate(Evaluator evaluator) throws OlapException;

    /** 子计算。 */
    Calc[] getCalcs();

    /**
     * A calc that gives the same results within the scope; this one by default.
     */
    default Calc optimize(Scope scope, Evaluator evaluator) {
        return this;
    }
}
