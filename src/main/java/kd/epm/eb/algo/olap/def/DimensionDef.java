/*
 * Fields are filled from attributes by name; the single hierarchy field takes a nested Hierarchy
 * element.
 */
package kd.epm.eb.algo.olap.def;

import java.io.Serializable;

/**
 * 维度定义，对应Dimension元素。foreignKey为事实表中存放叶子成员键的列。
 */
public class DimensionDef implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String foreignKey;
    public HierarchyDef hierarchy;
}
