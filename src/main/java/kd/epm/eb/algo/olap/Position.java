/*
 * The members that make up one position on an axis.
 */
package kd.epm.eb.algo.olap;

/**
 * 坐标轴上的一个位置（一组成员）。
 */
public interface Position {
    Member[] getMembers();
}
