/*
 * hasAll defaults to true and is read with Boolean.parseBoolean, so any value other than a
 * case-insensitive "true" turns it off. levels collects nested Level elements.
 */
package kd.epm.eb.algo.olap.def;

import java.io.Serializable;

/**
 * 层次定义，对应Hierarchy元素。table为空时用方体的事实表。
 */
public class HierarchyDef implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean hasAll = true;
    public String allMemberName;
    public String table;
    public LevelDef[] levels;
    // 内部成员的别名，为空时取引擎资源
    public String virtualAllMemberCaption;
    public String virtualAllNULLOTHERMemberCaption;
    public String virtualNullMemberCaption;
    public String virtualOtherMemberCaption;
}
