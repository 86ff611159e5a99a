/*
 * Models one cube dimension with exactly one hierarchy, and hands most lookups and counts to that
 * hierarchy. Members are reached by a depth-first walk from the hierarchy's root members. That
 * walk feeds both the formula check and the building of one combined index over every scoped
 * formula. To build that index, the scopes are wrapped in a braces set, resolved with built-in
 * functions only, and then built with the evaluator the caller supplies.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.epm.eb.algo.olap.Cube;
import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.Hierarchy;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapElement;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.DelegatingExpResolver;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.FunCall;
import kd.epm.eb.algo.olap.mdx.SchemaReader;
import kd.epm.eb.algo.olap.mdx.Syntax;

/**
 * 维度。每个维度一个层次。
 */
public class DimensionImpl extends CubeElementBase implements Dimension {

	private static final long serialVersionUID = 1L;

	/**
	 * Position given at construction; getOrdinal does not use it and asks the cube by name
	 * instead.
	 */
	int ordinal;
	/**
	 * Compared against MEASURE and TIME to classify the dimension.
	 */
	byte type;
	HierarchyImpl hierarchy;
	boolean parentChild;
	private boolean hasWeight;
	private boolean disableAgg;
	/** 全局序号到成员 */
	Map<Integer, MemberImpl> mapOrderToMember = new HashMap<Integer, MemberImpl>();

	DimensionImpl(String name, byte type, int ordinal) {
		this.name = name;
		this.type = type;
		this.ordinal = ordinal;
	}

	public String getUniqueName() {
		// The name is wrapped as it is, with no doubling of closing brackets, unlike member unique
		// names.
		return "[" + name + "]";
	}

	public Hierarchy[] getHierarchies() {
		return new Hierarchy[] {hierarchy};
	}

	public Hierarchy getHierarchy(String name) {
		// A null name, or one that matches the hierarchy's name ignoring case, yields the single
		// hierarchy; any other name yields null.
		return name == null || name.equalsIgnoreCase(hierarchy.getName()) ? hierarchy : null;
	}

	public Hierarchy getDefaultHierarchy() {
		return hierarchy;
	}

	public byte getDimensionType() {
		return type;
	}

	public boolean isMeasureDimension() {
		return type == MEASURE;
	}

	public boolean isTimeDimension() {
		return type == TIME;
	}

	public boolean isParentChildrenDimension() {
		return parentChild;
	}

	public int getOrdinal(Cube cube) throws OlapException {
		return cube.getDimensionOrdinal(name);
	}

	public Dimension getDependOnDimension() {
		return null;
	}

	public boolean hasWeight() {
		return hasWeight;
	}

	public void setHasWeight(boolean hasWeight) {
		this.hasWeight = hasWeight;
	}

	public boolean hasDisableAgg() {
		return disableAgg;
	}

	public void setHasDisableAgg(boolean disableAgg) {
		this.disableAgg = disableAgg;
	}

	public int getMemberCount() {
		return hierarchy.getMemberCount();
	}

	/**
	 * Every member of the hierarchy, each followed by its descendants.
	 */
	public Iterator<Member> memberIterator() {
		List<Member> list = new ArrayList<Member>();
		// Pre-order: roots A and B, where A has children A1 and A2 and A1 has A11, give A, A1,
		// A11, A2, B. The whole list is built before the iterator is returned.
		addMembers(list, hierarchy.getRootMembers());
		return list.iterator();
	}

	private static void addMembers(List<Member> list, MemberImpl[] members) {
		for (int i = 0; members != null && i < members.length; i++) {
			list.add(members[i]);
			addMembers(list, members[i].getChildren());
		}
	}

	/**
	 * Whether a member of this dimension carries a formula.
	 */
	public boolean hasCalcMembers() {
		for (Iterator<Member> it = memberIterator(); it.hasNext();) {
			MemberImpl m = (MemberImpl) it.next();
			// Either a default formula or a scoped formula list is enough to count.
			if (m.exp != null || m.scopedCalcList != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One index over the scopes of all scoped formulas on this dimension's members; null when there
	 * are none.
	 */
	public BBFilterIndexes buildScopeIndexes(Evaluator evaluator) {
		List<Exp> scopes = new ArrayList<Exp>();
		for (Iterator<Member> it = memberIterator(); it.hasNext();) {
			List<ScopedCalc> list = ((MemberImpl) it.next()).scopedCalcList;
			for (int i = 0; list != null && i < list.size(); i++) {
				scopes.add(list.get(i).scopeIndex.getScope());
			}
		}
		if (scopes.isEmpty()) {
			return null;
		}
		// The built-in-only resolver is enough here because each scope is already bound to
		// elements; the braces call merges all of them into one set.
		Exp scope = new FunCall("{}", scopes.toArray(new Exp[scopes.size()]), Syntax.Braces).resolve(new DelegatingExpResolver());
		BBFilterIndexes indexes = new BBFilterIndexes(scope);
		indexes.build(evaluator);
		return indexes;
	}

	public OlapElement lookupChild(SchemaReader schemaReader, String name) throws OlapException {
		return hierarchy.lookupChild(schemaReader, name);
	}
}
