/*
 * Read-only holder describing how a member is calculated. Depending on the constructor used, it
 * holds a calc with an aggregate-scope flag and a scoped calc, a calc alone, or a self-children
 * aggregation flag; unset fields stay null or false.
 */
package kd.epm.eb.algo.olap.impl;

import kd.epm.eb.algo.olap.mdx.calc.Calc;

public final class MemberCalcDecision {

	private Calc calc;
	private boolean aggScopeChildren;
	private boolean aggSelfChildren;
	private ScopedCalc scopedCalc;
	
	public MemberCalcDecision(Calc calc, boolean aggScopeChildren, ScopedCalc scopedCalc) {
		this.calc = calc;
		this.aggScopeChildren = aggScopeChildren;
		this.scopedCalc = scopedCalc;
	}
	
	public MemberCalcDecision(Calc calc) {
		this.calc = calc;
	}

	public MemberCalcDecision(boolean aggSelfChildren) {
		this.aggSelfChildren = aggSelfChildren;
	}

	/**
	 * Always returns null.
	 */
	public int[] getAggScopeDimOrdinals() {
		return null;
	}

	public Calc getCalc() {
		return calc;
	}

	public boolean isAggScopeChildren() {
		return aggScopeChildren;
	}

	public boolean isAggSelfChildren() {
		return aggSelfChildren;
	}

	public ScopedCalc getScopedCalc() {
		return scopedCalc;
	}
}
