/*
 * A common naming contract for multidimensional elements, plus lookup of a named child through a
 * schema reader.
 */
package kd.epm.eb.algo.olap;

import kd.epm.eb.algo.olap.mdx.SchemaReader;

/**
 * 多维元素：方体、维度、层次、级、成员、属性的共同接口。
 */
public interface OlapElement {
    String getName();

    String getUniqueName();

    String getCaption();

    /**
     * 按名字查找子元素，找不到时返回null。
     */
    OlapElement lookupChild(SchemaReader schemaReader, String name) throws OlapException;
}
