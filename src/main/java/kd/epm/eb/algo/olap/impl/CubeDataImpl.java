/*
 * Holds the fact rows in memory: one leaf member per standard dimension and one value per stored
 * measure. getValue aggregates the facts that fall under a coordinate using the measure's
 * aggregator, and caches the result under the members' global orders. afterBuild attaches the
 * schema's member expressions to members. release drops the facts, so reads that need them must
 * come before it.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.epm.eb.algo.olap.Aggregator;
import kd.epm.eb.algo.olap.Cell;
import kd.epm.eb.algo.olap.Cube;
import kd.epm.eb.algo.olap.InnerMember;
import kd.epm.eb.algo.olap.LeafFeature;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.MemberExpression;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.cubedata.CubeDataReader;
import kd.epm.eb.algo.olap.cubedata.ICubeData;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.MdxQuery;
import kd.epm.eb.algo.olap.mdx.elementexp.MemberExpr;
import kd.epm.eb.algo.olap.util.Util;

/**
 * 方体数据：事实行（每个维度的叶子成员，及各衡量的值）。格子的值是落在上下文成员下的事实按衡量的聚合器聚合，算过的格子缓存起来。
 */
public class CubeDataImpl implements ICubeData, CubeDataReader {
	private final CubeImpl cube;
	/** 存储的衡量，含V$COUNTMEASURE */
	private final MemberImpl[] measures;
	/**
	 * Parallel lists indexed by fact row; both are set to null by release.
	 */
	private List<MemberImpl[]> factMembers;
	private List<Object[]> factValues;
	/**
	 * Cached cell values keyed by the coordinate's global orders. Empty results are stored as
	 * Util.nullValue.
	 */
	private final Map<CellKey, Object> cache = new HashMap<CellKey, Object>();

	CubeDataImpl(CubeImpl cube, MemberImpl[] measures, List<MemberImpl[]> factMembers, List<Object[]> factValues) {
		this.cube = cube;
		this.measures = measures;
		this.factMembers = factMembers;
		this.factValues = factValues;
	}

	public Cube getCube() {
		return cube;
	}

	public Object getValue(Member[] context) {
		// The measure is the coordinate's last member.
		int measure = -1;
		for (int i = 0; i < measures.length; i++) {
			if (measures[i] == context[context.length - 1]) {
				measure = i;
			}
		}
		if (measure < 0) {
			// A measure that is not stored, such as a calculated one, has no fact value here.
			return Util.nullValue;
		}
		int[] orders = new int[context.length];
		for (int i = 0; i < context.length; i++) {
			// Members that are not MemberImpl contribute -1 to the cache key.
			orders[i] = context[i] instanceof MemberImpl ? ((MemberImpl) context[i]).globalOrder : -1;
		}
		CellKey key = new CellKey(orders);
		Object value = cache.get(key);
		if (value == null) {
			Object name = measures[measure].getProperty("aggregator");
			// Measures without an aggregator property are summed.
			Aggregator aggregator = Aggregator.getAggregator(name == null ? Aggregator.SUM : (String) name);
			Object acc = null;
			int[] modes = new int[context.length];
			for (int i = 0; i < context.length; i++) {
				// Mode 1 marks an inner V$ALL member and mode 2 an inner V$ALL_WITH_OTHER; every
				// other member gets mode 0 and is matched by ancestry.
				modes[i] = context[i] instanceof InnerMember ? ("V$ALL".equals(context[i].getName()) ? 1 : "V$ALL_WITH_OTHER".equals(context[i].getName()) ? 2 : 0) : 0;
			}
			// Each uncached cell scans every fact row, so its cost grows with the fact count.
			for (int f = 0; f < factMembers.size(); f++) {
				Object v = factValues.get(f)[measure];
				// Null fact values are skipped. For example, under SUM, rows under the context
				// holding 3, null and 5 give 8.
				if (v != null && under(factMembers.get(f), context, modes)) {
					acc = aggregator.appendValue(acc, v);
				}
			}
			value = aggregator.getValue(acc);
			cache.put(key, value == null ? Util.nullValue : value);
		}
		return value;
	}

	/**
	 * Whether each fact member is the context member or lies under it. V$ALL covers every fact but
	 * those under V$OTHER (mode 1), V$ALL_WITH_OTHER every fact (mode 2).
	 */
	private static boolean under(MemberImpl[] fact, Member[] context, int[] modes) {
		// fact has one entry per standard dimension, so the measure slot of the context is never
		// compared.
		for (int d = 0; d < fact.length; d++) {
			Member m = fact[d];
			if (modes[d] != 0) {
				// V$ALL skips only facts whose member is the inner V$OTHER; V$ALL_WITH_OTHER
				// accepts all facts.
				if (modes[d] == 1 && m instanceof InnerMember && "V$OTHER".equals(m.getName())) {
					return false;
				}
				continue;
			}
			// Climbs from the fact's leaf until it reaches the context member by reference or runs
			// off the root.
			while (m != null && m != context[d]) {
				m = m.getParentMember();
			}
			if (m == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Yields one cell per fact row and non-null measure, including V$COUNTMEASURE. Rows that share
	 * a coordinate are not merged.
	 */
	public Iterator<Cell> cellIterator() {
		List<Cell> cells = new ArrayList<Cell>();
		for (int f = 0; f < factMembers.size(); f++) {
			for (int i = 0; i < measures.length; i++) {
				Object v = factValues.get(f)[i];
				if (v != null) {
					Member[] context = new Member[factMembers.get(f).length + 1];
					System.arraycopy(factMembers.get(f), 0, context, 0, context.length - 1);
					context[context.length - 1] = measures[i];
					cells.add(new CellImpl(context, measures[i], v, null));
				}
			}
		}
		return cells.iterator();
	}

	/**
	 * Attaches the schema's member expressions to their members: a formula without scope becomes the
	 * member's default expression, one with a scope a scoped calc that the member's ancestors also
	 * know of; then each member concerned gets its MemberCalcFeature.
	 */
	public void afterBuild(CubeEvaluateContext context, MetadataAPIImpl metadataAPI, MdxQuery query,
			List<Map<String, Member>> allLinkMembers) {
		List<MemberImpl> members = new ArrayList<MemberImpl>();
		for (MemberExpression me : cube.getMemberExpressions()) {
			// Both the target and the formula are bound to the schema; a target that does not
			// resolve to a member is rejected.
			Exp target = context.parseExpression(me.member, true);
			if (!(target instanceof MemberExpr)) {
				throw new OlapException("MemberExpression " + me.member + " is not member.");
			}
			MemberImpl member = (MemberImpl) ((MemberExpr) target).getMember();
			Exp formula = context.parseExpression(me.formula, true);
			// A missing leaf setting means all; a name LeafFeature does not define makes valueOf
			// throw.
			LeafFeature leaf = LeafFeature.valueOf(me.leaf == null ? "all" : me.leaf);
			members.add(member);
			if (me.scope == null) {
				// Without a scope, the formula becomes the member's own expression, and a later
				// expression for the same member replaces it.
				member.exp = formula;
				member.leafFeature = leaf;
				continue;
			}
			ScopedCalc sc = new ScopedCalc(leaf, context.compileExpression(formula, true),
					new BBFilterIndexes(context.parseExpression(me.scope, true)));
			if (member.scopedCalcList == null) {
				member.scopedCalcList = new ArrayList<ScopedCalc>();
			}
			member.scopedCalcList.add(sc);
			// Every ancestor learns of the scoped calc through its leaf-children list, so
			// evaluation at a parent can reach it.
			for (MemberImpl p = member.parent; p != null; p = p.parent) {
				if (p.leafChildrenScopedCalcList == null) {
					p.leafChildrenScopedCalcList = new ArrayList<ScopedCalc>();
				}
				p.leafChildrenScopedCalcList.add(sc);
				// A member can be added more than once; it is then given a fresh feature once per
				// occurrence, and the last one remains.
				members.add(p);
			}
		}
		for (MemberImpl m : members) {
			// Runs after every expression has been attached, so each feature sees the member's
			// final lists.
			m.feature = new MemberCalcFeature(m, context.createEvaluator());
		}
	}

	public void printStatistics(Stats stats) {
		stats.appendMessage("Facts: " + (factMembers == null ? 0 : factMembers.size()) + ", cached cells: " + cache.size());
	}

	/**
	 * After this, getValue for an uncached cell and cellIterator would read null lists, so both
	 * must come before release.
	 */
	public void release() {
		factMembers = null;
		factValues = null;
		cache.clear();
	}
}
