/*
 * Computes the irr function for a set. The set is evaluated first with the caller's evaluator,
 * then FuncUtil2.irr gets the evaluator returned by push together with the members, a value calc
 * built from this expression and the guess calc.
 */
package kd.epm.eb.algo.olap.mdx.func;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.calc.BigDecimalCalc;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ListCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.AbstractCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.ValueCalc;

/**
 * Calculator for <code>irr</code> function.
 * irr函数计算。
 *
 *
 */
public class IrrCalc extends AbstractCalc {
	ValueCalc valueCalc;
	ListCalc listCalc;
    BigDecimalCalc guessValue;
	
	public IrrCalc(Exp exp, ListCalc listCalc, BigDecimalCalc guessValue) {
		super(exp);
		// Built from the same expression this calc represents; FuncUtil2.irr uses it to read a
		// value per member.
		this.valueCalc=new ValueCalc(exp);
		this.listCalc = listCalc;
        this.guessValue = guessValue;
	}
	
	public Object evaluate(Evaluator evaluator) throws OlapException {
        IList memberList = listCalc.evaluateList(evaluator);
        return FuncUtil2.irr(evaluator.push(), memberList, valueCalc, guessValue);
    }

    public Calc[] getCalcs() {
        // Lists only the list and guess calcs; valueCalc is created internally and not reported as
        // a child.
        return new Calc[] { listCalc, guessValue};
    }

}
