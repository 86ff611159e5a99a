/*
 * Base for set-valued calculations: evaluate simply delegates to evaluateList, so a set
 * calculation can stand wherever a plain Calc is expected. getCalcs returns the very child array
 * given at construction.
 */
package kd.epm.eb.algo.olap.mdx.calc.impl;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ListCalc;

/**
 * 集合计算的基类：evaluate即evaluateList。
 */
public abstract class AbstractListCalc extends AbstractCalc implements ListCalc {
    private final Calc[] calcs;

    protected AbstractListCalc(Exp exp, Calc[] calcs) {
        super(exp);
        this.calcs = calcs;
    }

    public Object evaluate(Evaluator evaluator) throws OlapException {
        return evaluateList(evaluator);
    }

    public abstract IList evaluateList(Evaluator evaluator) throws OlapException;

    public Calc[] getCalcs() {
        return calcs;
    }
}
