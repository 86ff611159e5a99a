/*
 * The outcome of an MDX query: the axes and slicer that place each cell, access to cells by
 * per-axis position or by iteration, and overflow details the caller can attach.
 */
package kd.epm.eb.algo.olap;

import java.io.Serializable;
import java.util.Iterator;

import kd.epm.eb.algo.olap.mdx.MdxQuery;

/**
 * MDX查询结果。
 */
public interface MdxResult extends Serializable {
    MdxQuery getQuery();

    Axis[] getAxes();

    Axis getSlicerAxis();

    /**
     * @param pos 每个坐标轴上的位置序号
     */
    Cell getCell(int[] pos);

    Iterator<Cell> getCellIterator();

    int getCellCount();

    ResultOverflowInfo getOverflowInfo();

    void setOverflowInfo(ResultOverflowInfo overflowInfo);

    void close();
}
