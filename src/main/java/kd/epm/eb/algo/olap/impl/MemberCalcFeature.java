/*
 * Decides, for each member, which calculation applies to a leaf or non-leaf cell. The constructor
 * compiles the member's default expression once and splits its scoped calcs by leaf feature,
 * keeping a scoped list only when no default covers that case. query returns a direct calc, or,
 * for non-leaf cells, the candidate scoped calcs whose filter matches, or an aggregation calc when
 * only leaf children carry scoped calcs; null means none applies.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.epm.eb.algo.olap.LeafFeature;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.calc.Calc;

public class MemberCalcFeature {
	private Calc leafDefaultCalc = null;
	private Calc notLeafDefaultCalc = null;

	private List<ScopedCalc> leafCalcList = null;
	private List<ScopedCalc> notLeafCalcList = null;

	private MemberImpl member;
	
	MemberCalcFeature(MemberImpl member, Evaluator evaluator) {
		this.member = member;
		
		if (member.exp != null) {
			// The compiled expression is cached on the member, so later features reuse it.
			if (member.calc == null) {
				// cached member default expression.
				member.calc = evaluator.getContext().compileExpression(member.exp, true);
			}
			LeafFeature lf = member.getLeafFeature();
			if (lf.contains(true)) {
				leafDefaultCalc = member.calc;
			}
			if (lf.contains(false)) {
				notLeafDefaultCalc = member.calc;
			}
		}
		
		List<ScopedCalc> calcList = member.getScopedCalcList();
		if (calcList == null || calcList.isEmpty()) {
			return;
		}
		List<ScopedCalc> leafCalcList = new ArrayList<>(2);
		List<ScopedCalc> notLeafCalcList = new ArrayList<>(2);
		for (ScopedCalc sc : calcList) {
			LeafFeature lf = sc.getLeafFeature();
			sc.scopeIndex.build(evaluator);
			// Scoped calcs whose index reports noScope are dropped; one calc can go into both
			// lists.
			if (lf.contains(true) && !sc.scopeIndex.noScope) {
				leafCalcList.add(sc);
			}
			if (lf.contains(false) && !sc.scopeIndex.noScope) {
				notLeafCalcList.add(sc);
			}
		}
		
		// A default calc overrides the scoped calcs for the same leaf case, and those scoped calcs
		// are then not kept.
		if (leafDefaultCalc == null && leafCalcList.size() > 0) {
			this.leafCalcList = leafCalcList;
		}
		if (notLeafDefaultCalc == null && notLeafCalcList.size() > 0) {
			this.notLeafCalcList = notLeafCalcList;
		}
	}

	public Calc getDefaultLeafCalc() {
		return leafDefaultCalc;
	}
	
	public List<ScopedCalc> getLeafCalcs() {
		return leafCalcList;
	}
	
	public MemberCalcResult query(Member[] members, boolean leaf, Evaluator evaluator) {
		MemberCalcResult result = new MemberCalcResult();
		if (leaf) {
			if (leafDefaultCalc != null) {
				result.calc = leafDefaultCalc;
				return result;
			}
			if (leafCalcList != null) {
				for (ScopedCalc sc : leafCalcList) {
					if (sc.validate(members)) {
						result.calc = sc.getCalc();
						return result;
					}
				}
			}
			// A leaf with no default and no validating scoped calc gets null.
			return null;
		}
		
		// not leaf
		
		if (notLeafDefaultCalc != null) {
			result.calc = notLeafDefaultCalc;
			return result;
		} 
		
		// A non-leaf member that has only a leaf default gets it back in leafDefaultCalc rather
		// than in calc.
		if (leafDefaultCalc != null) {
			result.leafDefaultCalc = leafDefaultCalc;
			return result;
		}
		
		if (notLeafCalcList != null) {
			for (ScopedCalc sc : notLeafCalcList) {
				if (sc.validate(members)) {
					result.calc = sc.getCalc();
					return result;
				}
			}
			
			// Reached only when no non-leaf scoped calc validates; those whose inBBFilter accepts
			// the members are returned as candidates.
			List<ScopedCalc> list = notLeafCalcList.stream().filter((sc) -> sc.scopeIndex.inBBFilter(members)).collect(Collectors.toList()); 
			if (!list.isEmpty()) {
				result.notLeafScopedCalcList = list ;
			}
		}
		
		if (leafCalcList != null) {
			ArrayList<ScopedCalc> list = new ArrayList<>(2);
			for (ScopedCalc sc : leafCalcList) {
				if (sc.scopeIndex.inBBFilter(members)) {
					list.add(sc);
				}
			}
			if (list.size() > 0) result.leafScopedCalcList = list;
		}
		
		// With no candidates, any leaf-children scoped calc whose filter accepts the members
		// selects the member's aggregation expression.
		if (result.notLeafScopedCalcList == null && result.leafScopedCalcList == null) {
			List<ScopedCalc> scs = member.getLeafChildrenScopedCalcList();
			if (scs != null) {
				for (ScopedCalc sc : scs) {
					sc.scopeIndex.build(evaluator);
					if (sc.scopeIndex.inBBFilter(members)) {
						result.calc = makeAggregationCalc(evaluator);
						return result;
					}
				}
			}
			return null;
		}
		
		return result;
	}
	
	private Calc aggregationCalc = null;
	
	/**
	 * Compiled on first use and cached for this feature.
	 */
	private Calc makeAggregationCalc(Evaluator evaluator) {
		if (aggregationCalc != null) {
			return aggregationCalc;
		}
		Exp exp = member.getAggregationExp();
		aggregationCalc = evaluator.getContext().compileExpression(exp, true);
		return aggregationCalc;
	}

	public void removeLeafCalcs() {
		// After this call, leaf queries return null and non-leaf queries no longer report a leaf
		// default.
		leafCalcList = null;
		leafDefaultCalc = null;
	}
}
