/*
 * Holds a member's calculation: a main Calc, a leaf default Calc, and scoped formulas split into
 * leaf and non-leaf lists.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.List;

import kd.epm.eb.algo.olap.mdx.calc.Calc;

/**
 * MemberCalcFeature.query 的结果，见该方法。
 */
public class MemberCalcResult {
	public Calc calc;
	public Calc leafDefaultCalc;
	public List<ScopedCalc> notLeafScopedCalcList;
	public List<ScopedCalc> leafScopedCalcList;
}
