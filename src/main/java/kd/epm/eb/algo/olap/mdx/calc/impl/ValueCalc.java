/*
 * Evaluates to whatever the evaluator reports for the current context's cell, keeping no state
 * beyond its source expression.
 */
package kd.epm.eb.algo.olap.mdx.calc.impl;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;

/**
 * 当前上下文中格子的值。
 */
public class ValueCalc extends AbstractCalc {
    public ValueCalc(Exp exp) {
        super(exp);
    }

    public Object evaluate(Evaluator evaluator) throws OlapException {
        return evaluator.evaluateCurrent();
    }
}
