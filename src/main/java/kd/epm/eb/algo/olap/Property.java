/*
 * A member property on a level, with its own named attributes read through getProperty.
 */
package kd.epm.eb.algo.olap;

/**
 * 级上定义的成员属性。
 */
public interface Property extends OlapElement {
    Object getProperty(String name);
}
