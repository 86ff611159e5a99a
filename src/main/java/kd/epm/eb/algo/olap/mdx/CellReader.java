package kd.epm.eb.algo.olap.mdx;

import kd.epm.eb.algo.olap.Member;

/**
 * 读取格子的值。
 */
public interface CellReader {
    /**
     * The stored value at these members; dimensions without a member take their default member,
     * and no measure means the first measure. Util.nullValue when no fact lies there.
     */
    Object get(Member[] members);
}
