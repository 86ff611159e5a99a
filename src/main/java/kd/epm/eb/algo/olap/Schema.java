/*
 * A loaded schema, identified by name, that gives its single cube.
 */
package kd.epm.eb.algo.olap;

/**
 * 方案。每个方案含一个方体。
 */
public interface Schema {
    String getName();

    Cube getCube();
}
