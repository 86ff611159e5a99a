/*
 * Type of a member expression, which records only the member's hierarchy. forMember tolerates a
 * null member by recording a null hierarchy instead.
 */
package kd.epm.eb.algo.olap.mdx.type;

import kd.epm.eb.algo.olap.Hierarchy;
import kd.epm.eb.algo.olap.Member;

/**
 * 成员表达式的类型。
 */
public class MemberType implements Type {
    private final Hierarchy hierarchy;

    public MemberType(Hierarchy hierarchy) {
        this.hierarchy = hierarchy;
    }

    public static Type forMember(Member member) {
        return new MemberType(member == null ? null : member.getHierarchy());
    }

    public Hierarchy getHierarchy() {
        return hierarchy;
    }
}
