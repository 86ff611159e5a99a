package kd.epm.eb.algo.olap.collection;

import java.util.List;

/**
 * 成员或元组（Member[]）的列表。
 */
public interface IList extends List {
    /** 第一个元素，列表为空时返回null。 */
    Object getFirst();
}
