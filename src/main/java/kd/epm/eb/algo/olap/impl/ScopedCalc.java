/*
 * Pairs a formula's Calc and leaf feature with the index that decides where the formula applies;
 * validate hands the scope test for a cell's members to that index.
 */
package kd.epm.eb.algo.olap.impl;

import kd.epm.eb.algo.olap.LeafFeature;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.mdx.calc.Calc;

/**
 * 只在一个范围内生效的成员公式。
 */
public class ScopedCalc {
	private final LeafFeature leafFeature;
	private final Calc calc;
	/**
	 * Public so the dimension can gather every scope into one combined index.
	 */
	public final BBFilterIndexes scopeIndex;

	public ScopedCalc(LeafFeature leafFeature, Calc calc, BBFilterIndexes scopeIndex) {
		this.leafFeature = leafFeature;
		this.calc = calc;
		this.scopeIndex = scopeIndex;
	}

	public LeafFeature getLeafFeature() {
		return leafFeature;
	}

	public Calc getCalc() {
		return calc;
	}

	/**
	 * Whether the cell at these members lies inside the scope.
	 */
	public boolean validate(Member[] members) {
		return scopeIndex.validate(members);
	}
}
