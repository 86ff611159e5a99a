/*
 * Stateless type for scalars, used through its one shared instance; it names no hierarchy.
 */
package kd.epm.eb.algo.olap.mdx.type;

import kd.epm.eb.algo.olap.Hierarchy;

/**
 * 数值、字符串等标量的类型。
 */
public class ScalarType implements Type {
    public static final ScalarType instance = new ScalarType();

    public Hierarchy getHierarchy() {
        return null;
    }
}
