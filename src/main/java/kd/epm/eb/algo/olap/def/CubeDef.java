/*
 * Holds a cube's parts. Each array field collects child elements of its type from the XML and
 * stays null when there are none.
 */
package kd.epm.eb.algo.olap.def;

import java.io.Serializable;

import kd.epm.eb.algo.olap.MemberExpression;

/**
 * 方体定义，对应Cube元素。table为事实表名。
 */
public class CubeDef implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String table;
    public DimensionDef[] dimensions;
    public MeasureDef[] measures;
    public CalculatedMemberDef[] calculatedMembers;
    public MemberExpression[] memberExpressions;
}
