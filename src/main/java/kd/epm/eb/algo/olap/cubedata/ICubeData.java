package kd.epm.eb.algo.olap.cubedata;

import java.util.List;
import java.util.Map;

import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.impl.CubeEvaluateContext;
import kd.epm.eb.algo.olap.impl.MetadataAPIImpl;
import kd.epm.eb.algo.olap.impl.Stats;
import kd.epm.eb.algo.olap.mdx.MdxQuery;

/**
 * 一个方体的数据。
 */
public interface ICubeData {
    /**
     * 数据建好之后调用：建立方案中的成员公式。
     */
    void afterBuild(CubeEvaluateContext context, MetadataAPIImpl metadataAPI, MdxQuery query,
            List<Map<String, Member>> allLinkMembers);

    /** 把事实行数、缓存的格子数写入统计。 */
    void printStatistics(Stats stats);

    /** 释放数据。 */
    void release();
}
