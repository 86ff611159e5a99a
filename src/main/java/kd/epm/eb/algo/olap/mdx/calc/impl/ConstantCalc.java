/*
 * Ignores the evaluator and returns the value it was built with. The two factories build one with
 * no source expression, so getExp is null for them, whereas LevelExpr passes itself.
 */
package kd.epm.eb.algo.olap.mdx.calc.impl;

import kd.epm.eb.algo.olap.Hierarchy;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.calc.Calc;

/**
 * 与上下文无关、总是返回同一个值的计算。
 */
public class ConstantCalc extends AbstractCalc {
    private final Object value;

    public ConstantCalc(Exp exp, Object value) {
        super(exp);
        this.value = value;
    }

    public static Calc constantHierarchy(Hierarchy hierarchy) {
        return new ConstantCalc(null, hierarchy);
    }

    public static Calc constantMember(Member member) {
        return new ConstantCalc(null, member);
    }

    public Object evaluate(Evaluator evaluator) {
        return value;
    }
}
