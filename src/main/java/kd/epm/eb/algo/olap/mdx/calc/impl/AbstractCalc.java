/*
 * Base for calculations: it keeps the expression a calculation was compiled from, returned by
 * getExp. It reports no child calculations unless a subclass overrides getCalcs.
 */
package kd.epm.eb.algo.olap.mdx.calc.impl;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.calc.Calc;

/**
 * 计算的基类，记住编译它的表达式。
 */
public abstract class AbstractCalc implements Calc {
    protected final Exp exp;

    protected AbstractCalc(Exp exp) {
        this.exp = exp;
    }

    public Exp getExp() {
        return exp;
    }

    public abstract Object evaluate(Evaluator evaluator) throws OlapException;

    public Calc[] getCalcs() {
        return new Calc[0];
    }
}
