package kd.epm.eb.algo.olap.mdx.type;

import kd.epm.eb.algo.olap.Hierarchy;

/**
 * 表达式的类型。
 */
public interface Type {
    /** 类型所属的层次，没有单一层次时（元组、标量）返回null。 */
    Hierarchy getHierarchy();
}
