package kd.epm.eb.algo.olap.collection;

/**
 * 成员列表。
 */
public interface IMemberList extends IList {
}
