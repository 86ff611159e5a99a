package kd.epm.eb.algo.olap.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.CellReader;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.MdxQuery;

/**
 * 求值器。上下文为每个维度一个成员，顺序同方体的维度，衡量在最后。
 */
public class EvaluatorImpl implements Evaluator {
	private final MdxQuery query;
	private final CubeImpl cube;
	private final CellReader cellReader;
	CubeEvaluateContext context;
	/**
	 * One member per cube dimension, in cube order, with the measure last. It is indexed by
	 * DimensionImpl.ordinal.
	 */
	private final Member[] members;
	private Member[] slicerMembers;
	private boolean nonEmpty;
	private boolean nonFactEmpty;
	/** 公式算出的格子值，按上下文缓存；子求值器共用 */
	private final HashMap<List<Member>, Object> expResultCache;

	public EvaluatorImpl(MdxQuery query, CubeImpl cube, CellReader cellReader) {
		this.query = query;
		this.cube = cube;
		this.cellReader = cellReader;
		Dimension[] dims = cube.getDimensions();
		this.members = new Member[dims.length];
		for (int i = 0; i < dims.length; i++) {
			// Every dimension starts at its default member, so a cell is always fully addressed.
			members[i] = dims[i].getDefaultHierarchy().getDefaultMember();
		}
		this.expResultCache = new HashMap<List<Member>, Object>();
	}

	private EvaluatorImpl(EvaluatorImpl parent) {
		this.query = parent.query;
		this.cube = parent.cube;
		this.cellReader = parent.cellReader;
		this.context = parent.context;
		// Copied, so setContext on the child leaves the parent unchanged. The slicer array is
		// shared, not copied.
		this.members = parent.members.clone();
		this.slicerMembers = parent.slicerMembers;
		this.nonEmpty = parent.nonEmpty;
		this.nonFactEmpty = parent.nonFactEmpty;
		// Shared, so results a child computes are seen by the parent and by other children.
		this.expResultCache = parent.expResultCache;
	}

	public Evaluator push() {
		return new EvaluatorImpl(this);
	}

	public void setContext(Member member) {
		if (member != null) {
			members[((DimensionImpl) member.getDimension()).ordinal] = member;
		}
	}

	public void setContext(Member[] members) {
		for (Member m : members) {
			setContext(m);
		}
	}

	public void setSlicerMember(Member[] slicerMembers) {
		this.slicerMembers = slicerMembers;
	}

	public Member[] getSlicerMembers() {
		return slicerMembers;
	}

	public Member[] getCurrentMembers() {
		// Returns the live array, so changes made by the caller change this context.
		return members;
	}

	public Member getCurrentMeasure() {
		// Relies on the measure dimension being last.
		return members[members.length - 1];
	}

	public void setNonEmpty(boolean nonEmpty) {
		this.nonEmpty = nonEmpty;
	}

	public boolean isNonEmpty() {
		return nonEmpty;
	}

	public void setNonFactEmpty(boolean nonFactEmpty) {
		this.nonFactEmpty = nonFactEmpty;
	}

	public CubeEvaluateContext getContext() {
		if (context == null) {
			context = ((ConnectionImpl) query.getConnection()).getDatabase().getEvaluateContext();
		}
		return context;
	}

	/**
	 * @param all true at the end of a query, false between axes; both clear every cached result
	 */
	public void clearExpResultCache(boolean all) {
		expResultCache.clear();
	}

	/**
	 * In order: a calculated member in the context (highest solve order first) gives its formula's
	 * value; a member with a formula gives what its MemberCalcFeature decides; an inner member with
	 * an expression (V$ALL, V$ALL_WITH_OTHER) gives that expression's value; else the stored value.
	 */
	public Object evaluateCurrent() {
		CalculatedMemberImpl calculated = null;
		boolean leaf = true;
		boolean formula = false;
		for (Member m : members) {
			// Only a strictly higher solve order replaces the current choice, so on a tie the
			// first member met wins.
			if (m instanceof CalculatedMemberImpl
					&& (calculated == null || ((CalculatedMemberImpl) m).getSolveOrder() > calculated.getSolveOrder())) {
				calculated = (CalculatedMemberImpl) m;
			}
			leaf &= m.isLeaf();
			// One member needing a formula anywhere in the context is enough to take the formula
			// path.
			formula |= m.maybeNeedCalc() || (m instanceof MemberImpl && ((MemberImpl) m).feature != null);
		}
		if (!formula) {
			// With no formula anywhere, the stored value is read directly and the cache is not
			// touched.
			return cellReader.get(members);
		}
		// The key is a copy because setContext changes members in place. A view over the live
		// array would change under the map.
		List<Member> key = Arrays.asList(members.clone());
		Object value = expResultCache.get(key);
		if (value != null) {
			return value;
		}
		if (calculated != null) {
			value = calculated.getCalc().evaluate(this);
		} else {
			value = evaluateFormula(leaf);
		}
		// Null means no formula applied. The stored value is returned and nothing is cached, so
		// the formulas are tried again next time.
		if (value == null) {
			return cellReader.get(members);
		}
		expResultCache.put(key, value);
		return value;
	}

	/**
	 * The value from a member formula or an inner member's expression, or null when neither
	 * applies.
	 */
	private Object evaluateFormula(boolean leaf) throws OlapException {
		for (Member m : members) {
			MemberCalcFeature feature = m instanceof MemberImpl ? ((MemberImpl) m).feature : null;
			// The first member whose feature returns a result decides, and later members are not
			// asked.
			MemberCalcResult result = feature == null ? null : feature.query(members, leaf, this);
			if (result == null) {
				continue;
			}
			MemberCalcDecision decision;
			if (result.calc != null) {
				decision = new MemberCalcDecision(result.calc);
			} else if (result.leafDefaultCalc != null) {
				decision = new MemberCalcDecision(true);
			} else {
				// Here calc and leafDefaultCalc are both null, so one scoped list must be non-null
				// and non-empty, or get(0) fails.
				List<ScopedCalc> list = result.notLeafScopedCalcList != null ? result.notLeafScopedCalcList : result.leafScopedCalcList;
				decision = new MemberCalcDecision(list.get(0).getCalc(), true, list.get(0));
			}
			if (decision.isAggSelfChildren() || decision.isAggScopeChildren()) {
				return aggregateChildren();
			}
			return decision.getCalc().evaluate(this);
		}
		for (Member m : members) {
			if (m instanceof MemberImpl && ((MemberImpl) m).getExpression() != null) {
				// Without member formulas the stored facts give the exact roll-up (an average over all
				// the facts, not over the level's averages); with them the expression is needed, as
				// formulas may apply to the members it aggregates.
				if (cube.getMemberExpressions().length == 0) {
					return null;
				}
				return ((MemberImpl) m).getAggregationCalc().evaluate(this);
			}
		}
		return null;
	}

	/**
	 * The aggregate over the children of the first member that is not a leaf, each child computed
	 * by the same rules.
	 */
	private Object aggregateChildren() throws OlapException {
		for (Member m : members) {
			// Members are checked in context order, so the first dimension holding a non-leaf
			// member is the one aggregated.
			if (!m.isLeaf() && m instanceof MemberImpl) {
				return ((MemberImpl) m).getAggregationCalc().evaluate(this);
			}
		}
		// A context of leaves only falls back to the stored value.
		return cellReader.get(members);
	}
}
