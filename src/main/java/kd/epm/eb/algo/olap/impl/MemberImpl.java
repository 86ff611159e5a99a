/*
 * Represents one member in a hierarchy tree, with parent and child links, a level, a key and
 * optional formulas. A missing name falls back to the all member's name or to the key, and the
 * unique name is built from the parent chain and cached. The leaf test, the calculation check and
 * the aggregation calc all consult getExpression. It returns null here, so a member whose
 * getExpression returns an expression counts as a non-leaf and is computed from that expression
 * instead of from the aggregate of its children.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.Hierarchy;
import kd.epm.eb.algo.olap.LeafFeature;
import kd.epm.eb.algo.olap.Level;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapElement;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.DelegatingExpResolver;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.FunCall;
import kd.epm.eb.algo.olap.mdx.SchemaReader;
import kd.epm.eb.algo.olap.mdx.Syntax;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.elementexp.ExprUtil;

/**
 * 成员。
 */
public class MemberImpl extends CubeElementBase implements Member {

	private static final long serialVersionUID = 1L;

	/** 1 一般成员, 2 衡量, 8 全部成员, 16 空成员 */
	int memberType;
	LevelImpl level;
	int ordinal;
	int globalOrder;
	MemberImpl parent;
	/**
	 * Children as set; buildRealChildren fills realChildren with the same children minus the fake
	 * ones.
	 */
	private MemberImpl[] children;
	MemberImpl[] realChildren;
	HasData hasData = new HasData();
	private Object key;
	int dataType;

	/** 默认公式（MemberExpression，无scope），及其编译结果 */
	Exp exp;
	Calc calc;
	LeafFeature leafFeature;
	List<ScopedCalc> scopedCalcList;
	List<ScopedCalc> leafChildrenScopedCalcList;
	MemberCalcFeature feature;
	private transient Calc aggregationCalc;
	private transient String uniqueName;

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name if set, else the all member's name or the key as text.
	 */
	public String getName() {
		if (name != null) {
			return name;
		}
		// Key 5 with no name gives "5"; a null key gives "null".
		return memberType == 8 ? level.hie.getAllMemberName() : String.valueOf(key);
	}

	public String getUniqueName() {
		if (uniqueName == null) {
			// Cached on the first call. A root member, or a child of the all member, starts from
			// the hierarchy's unique name. A closing bracket is doubled, so a root member named
			// A]B becomes the hierarchy's unique name followed by .[A]]B].
			uniqueName = (parent == null || parent.isAll() ? getHierarchy().getUniqueName() : parent.getUniqueName())
					+ ".[" + getName().replace("]", "]]") + "]";
		}
		return uniqueName;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	public Object getKey() {
		return key;
	}

	public Dimension getDimension() {
		return level.getDimension();
	}

	public Hierarchy getHierarchy() {
		return level.hie;
	}

	public Level getLevel() {
		return level;
	}

	public Member getParentMember() {
		return parent;
	}

	public MemberImpl[] getChildren() {
		return children;
	}

	public void setChildren(MemberImpl[] children) {
		this.children = children;
	}

	/**
	 * A member with an expression of its own (V$ALL, V$ALL_WITH_OTHER) stands for other members, so
	 * it is not a leaf.
	 */
	public boolean isLeaf() {
		// A null or empty children array both count as having no children.
		return (children == null || children.length == 0) && getExpression() == null;
	}

	public boolean isMeasure() {
		return level.isMeasures();
	}

	public boolean isAll() {
		return memberType == 8;
	}

	public boolean isInner() {
		return false;
	}

	public boolean isCalculated() {
		return false;
	}

	public boolean isInnerCountMeasure() {
		return false;
	}

	public boolean isFake() {
		return false;
	}

	public boolean hasData() {
		return hasData.hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData.hasData = hasData;
	}

	public boolean maybeNeedCalc() {
		// True when any formula may apply: a default formula, scoped formulas, or an expression of
		// the member's own.
		return exp != null || scopedCalcList != null || getExpression() != null;
	}

	/**
	 * The expression that defines an inner member's value; null for other members.
	 */
	public Exp getExpression() throws OlapException {
		return null;
	}

	public LeafFeature getLeafFeature() {
		return leafFeature;
	}

	public List<ScopedCalc> getScopedCalcList() {
		return scopedCalcList;
	}

	public List<ScopedCalc> getLeafChildrenScopedCalcList() {
		return leafChildrenScopedCalcList;
	}

	/**
	 * Aggregate({children}).
	 */
	public Exp getAggregationExp() throws OlapException {
		// With no children this gives Aggregate over an empty set instead of failing.
		Exp set = new FunCall("{}", ExprUtil.toExp(children == null ? new Member[0] : children), Syntax.Braces);
		return new FunCall("Aggregate", new Exp[] {set}, Syntax.Function).resolve(new DelegatingExpResolver());
	}

	/**
	 * The compiled expression of an inner member, or else the aggregation over the children;
	 * compiled once.
	 */
	Calc getAggregationCalc() throws OlapException {
		if (aggregationCalc == null) {
			Exp e = getExpression();
			// The result is kept in a transient field, so it is compiled once per instance and
			// compiled again after deserialization.
			aggregationCalc = ExpCompiler.INSTANCE.compile(e != null ? e : getAggregationExp());
		}
		return aggregationCalc;
	}

	public void buildRealChildren() {
		// A built array means the whole subtree is built too, because the build recurses into
		// every child first.
		if (realChildren != null) {
			return;
		}
		ArrayList<MemberImpl> list = new ArrayList<MemberImpl>();
		for (int i = 0; children != null && i < children.length; i++) {
			children[i].buildRealChildren();
			if (!children[i].isFake()) {
				list.add(children[i]);
			}
		}
		realChildren = list.toArray(new MemberImpl[list.size()]);
	}

	public OlapElement lookupChild(SchemaReader schemaReader, String name) throws OlapException {
		for (int i = 0; children != null && i < children.length; i++) {
			// Case-sensitive; the first child with the name wins.
			if (children[i].getName().equals(name)) {
				return children[i];
			}
		}
		return null;
	}
}
