/*
 * Attributes map onto fields by name. maxDepth must be an integer string, and surrounding spaces
 * are trimmed. properties collects nested Property elements.
 */
package kd.epm.eb.algo.olap.def;

import java.io.Serializable;

/**
 * 级定义，对应Level元素。有parentColumn时为父子级：childColumn为成员键，parentColumn为父成员键。
 */
public class LevelDef implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String column;
    public String parentColumn;
    public String childColumn;
    public PropertyDef[] properties;
    public String orderBy;
    /** asc 或 desc */
    public String orderMethod;
    /** 父子级的最大深度，小于等于0表示不限 */
    public int maxDepth;
}
