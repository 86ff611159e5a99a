/*
 * Groups the members of a formula's scope set by dimension so that a coordinate can be tested
 * against the scope. build evaluates the scope expression once and fills the per-dimension lists;
 * validate and inBBFilter then read those lists through test. A dimension with no member in the
 * scope does not restrict anything. build must run before either test, because the lists stay null
 * until then.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;

/**
 * 公式范围的索引：范围集合中的成员按维度分组。维度不在范围中的成员不受限制。
 */
public class BBFilterIndexes {
	private final Exp scope;
	/**
	 * Scope members keyed by their dimension; null until build runs, which is also how build knows
	 * it has already run.
	 */
	private Map<Dimension, List<Member>> scopeMembers;
	/** 范围集合为空 */
	public boolean noScope;

	public BBFilterIndexes(Exp scope) {
		this.scope = scope;
	}

	public Exp getScope() {
		return scope;
	}

	/**
	 * Evaluates the scope set once; later calls do nothing.
	 */
	public void build(Evaluator evaluator) throws OlapException {
		if (scopeMembers != null) {
			return;
		}
		Map<Dimension, List<Member>> map = new HashMap<Dimension, List<Member>>();
		// The scope is compiled and evaluated as a set in the caller's evaluator context.
		IList list = ExpCompiler.INSTANCE.compileList(scope).evaluateList(evaluator);
		for (Object o : list) {
			// Each element of the set is either a single member or a tuple of members; both are
			// flattened, so a tuple adds one member to each of its dimensions.
			for (Member m : o instanceof Member ? new Member[] {(Member) o} : (Member[]) o) {
				map.computeIfAbsent(m.getDimension(), k -> new ArrayList<Member>()).add(m);
			}
		}
		// An empty set leaves the map empty, and test then returns true for any coordinate,
		// because every dimension is skipped.
		noScope = list.isEmpty();
		scopeMembers = map;
	}

	/**
	 * Every member lies at or under a scope member of its dimension.
	 */
	public boolean validate(Member[] members) {
		return test(members, false);
	}

	/**
	 * Every member lies at, under or above a scope member of its dimension (the bounding box).
	 */
	public boolean inBBFilter(Member[] members) {
		return test(members, true);
	}

	/**
	 * Returns false at the first member that matches no scope member of its dimension. Example:
	 * with scope member 2023 in Time, Q1 of 2023 passes both tests, because 2023 is its ancestor.
	 * The All member fails validate but passes inBBFilter, because it is an ancestor of 2023.
	 */
	private boolean test(Member[] members, boolean above) {
		for (Member m : members) {
			List<Member> list = scopeMembers.get(m.getDimension());
			// A dimension absent from the scope imposes no limit on this member.
			if (list == null) {
				continue;
			}
			boolean hit = false;
			for (int i = 0; i < list.size() && !hit; i++) {
				hit = isAncestorOrSelf(list.get(i), m) || (above && isAncestorOrSelf(m, list.get(i)));
			}
			if (!hit) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks up from m through its parents, comparing references rather than names, so both
	 * arguments must come from the same member tree.
	 */
	private static boolean isAncestorOrSelf(Member ancestor, Member m) {
		for (; m != null; m = m.getParentMember()) {
			if (m == ancestor) {
				return true;
			}
		}
		return false;
	}
}
