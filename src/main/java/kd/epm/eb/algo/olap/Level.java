/*
 * One level of a hierarchy: its neighbouring levels, its depth and type, the member properties
 * defined on it, and the members it holds.
 */
package kd.epm.eb.algo.olap;

import kd.epm.eb.algo.olap.collection.IMemberList;

/**
 * 级。
 */
public interface Level extends OlapElement {
    Hierarchy getHierarchy();

    Dimension getDimension();

    byte getDepth();

    byte getLevelType();

    Level getChildLevel();

    Level getParentLevel();

    Property[] getMemberProperties();

    /** 获取这个级上的所有成员。 */
    IMemberList getMemberList();

    boolean isAll();

    boolean isMeasures();
}
