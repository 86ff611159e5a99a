/*
 * A shared factory for the engine's list types. Every method returns a new ArrayList-backed list
 * that also serves as a member list, so plain lists and member lists share one implementation, and
 * the shared instance holds no state.
 */
package kd.epm.eb.algo.olap.collection;

import java.util.ArrayList;
import java.util.Arrays;

import kd.epm.eb.algo.olap.Member;

/**
 * 创建列表的默认工厂。
 */
public class DefaultListFactory {
    public static final DefaultListFactory instance = new DefaultListFactory();

    public IList createArrayList() {
        return new ArrayIList();
    }

    public IMemberList createMemberList() {
        return new ArrayIList();
    }

    /**
     * A copy of the members; a null array gives an empty list.
     */
    public IMemberList createMemberList(Member[] members) {
        ArrayIList list = new ArrayIList();
        if (members != null) {
            list.addAll(Arrays.asList(members));
        }
        return list;
    }

    /**
     * Returns the same list as createMemberList(members); nothing is dropped here.
     */
    public IMemberList createMemberListWithIgnore(Member[] members) {
        return createMemberList(members);
    }

    private static class ArrayIList extends ArrayList implements IMemberList {
        private static final long serialVersionUID = 1L;

        /**
         * Uses size rather than catching an exception, so an empty list gives null.
         */
        public Object getFirst() {
            return isEmpty() ? null : get(0);
        }
    }
}
