/*
 * Computes net present value for a set. The member list is evaluated with the caller's evaluator,
 * then FuncUtil2.npv receives the evaluator returned by push, the members, a value calc built from
 * this expression and the rate calc.
 */
package kd.epm.eb.algo.olap.mdx.func;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ListCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.AbstractCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.ValueCalc;

/**
 * 返回一个投资方案的净现值
 * 
 *
 */
public class NpvCalc extends AbstractCalc {
	ValueCalc valueCalc;
	ListCalc listCalc;
	Calc rateCalc;
	
	public NpvCalc(Exp exp, ListCalc listCalc, Calc rateCalc) {
		super(exp);
		this.valueCalc=new ValueCalc(exp);
		this.listCalc = listCalc;
		this.rateCalc = rateCalc;
	}
	
	public Object evaluate(Evaluator evaluator) throws OlapException {
		IList memberList = listCalc.evaluateList(evaluator);
		return FuncUtil2.npv(evaluator.push(),
				               memberList, valueCalc,rateCalc);
	}

	public Calc[] getCalcs() {
		// The internally built valueCalc is not reported as a child calc.
		return new Calc[] { listCalc,rateCalc };
	}

}
