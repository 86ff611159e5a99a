/*
 * A member in a dimension's hierarchy. It gives its place in the tree (level, parent, children)
 * and flags that tell leaf, measure, all, inner and calculated members apart.
 */
package kd.epm.eb.algo.olap;

/**
 * 成员。
 */
public interface Member extends OlapElement {
    Dimension getDimension();

    Hierarchy getHierarchy();

    Level getLevel();

    /** 获取父成员，根成员返回null。 */
    Member getParentMember();

    Member[] getChildren();

    boolean isLeaf();

    boolean isMeasure();

    boolean isAll();

    boolean isInner();

    boolean isCalculated();

    /** 是否有事实数据落在这个成员（或其下级）上。 */
    boolean hasData();

    /** 是否可能需要计算（计算成员、带公式的成员）。 */
    boolean maybeNeedCalc();

    Object getProperty(String name);
}
