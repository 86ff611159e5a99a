/*
 * Type of an expression that denotes a hierarchy, carrying that hierarchy. forHierarchy builds a
 * new instance on every call and is what DimensionExpr uses.
 */
package kd.epm.eb.algo.olap.mdx.type;

import kd.epm.eb.algo.olap.Hierarchy;

/**
 * 层次表达式的类型。
 */
public class HierarchyType implements Type {
    private final Hierarchy hierarchy;

    public HierarchyType(Hierarchy hierarchy) {
        this.hierarchy = hierarchy;
    }

    public static Type forHierarchy(Hierarchy hierarchy) {
        return new HierarchyType(hierarchy);
    }

    public Hierarchy getHierarchy() {
        return hierarchy;
    }
}
