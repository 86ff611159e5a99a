/*
 * Gives the cube plus lookups by compound name and by member unique name; MdxQuery casts an
 * implementation to ExpResolver as well.
 */
package kd.epm.eb.algo.olap.mdx;

import kd.epm.eb.algo.olap.Cube;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapElement;

/**
 * 读取方案元素。
 */
public interface SchemaReader {
    Cube getCube();

    /** 按复合名查找元素，找不到时返回null。 */
    OlapElement lookupCompoundName(String[] names);

    /** 按唯一名（如 [Region].[China].[Beijing]）查找成员，找不到时返回null。 */
    Member getMemberByUniqueName(String uniqueName);
}
