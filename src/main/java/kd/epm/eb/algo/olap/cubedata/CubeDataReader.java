package kd.epm.eb.algo.olap.cubedata;

import java.util.Iterator;

import kd.epm.eb.algo.olap.Cell;
import kd.epm.eb.algo.olap.Cube;
import kd.epm.eb.algo.olap.Member;

/**
 * 读取方体中存储的数据。
 */
public interface CubeDataReader {
    /**
     * The cube whose dimension order fixes the layout of getValue's context array.
     */
    Cube getCube();

    /**
     * The value at a full context: one member per dimension in cube order, the measure last. The
     * facts under every member are folded with the measure's aggregator; Util.nullValue when none.
     */
    Object getValue(Member[] context);

    /** 每条事实行、每个有值的衡量一个格子。 */
    Iterator<Cell> cellIterator();
}
