package kd.epm.eb.algo.olap;

import kd.epm.eb.algo.olap.collection.IMemberList;
import kd.epm.eb.algo.olap.mdx.CacheType;
import kd.epm.eb.algo.olap.mdx.Formula;

/** 层次结构。**/
public interface Hierarchy extends OlapElement {
    /**
     * Prefix that is prepended to a hierarchy name for its All member.
     */
    String ALL_MEMBER_PREFIX = "All ";

    /** 获取这个层次的子名（含父维度名）。 **/
    String getSubName();

    /**
     * 获取这个层次的维度 。
     */
    Dimension getDimension();

    /**
     * 获取这个层次中的级列表数组。
     */
    Level[] getLevels();

    /**
     * 这个层次是否有All成员。
     */
    boolean hasAll();

    /**
     * 这个层次是否有默认成员（或者逻辑成员）。
     */
    boolean isAggregate();

    /**
     * 获取这个层次的默认(All)成员。
     */
    Member getInnerAllMember();

    /**
     * The hierarchy's inner "other" member.
     */
    Member getInnerOtherMember();

    /**
     * 获取这个层次中的默认成员。
     */
    Member getDefaultMember();

    /**
     * 获取这个层次中的所有实际成员。 不包含分组成员和计算成员。
     */
    IMemberList getMembers();

    /**
     * 获取这个层次在它父维度的中次序号（位置从0开始）。
     */
    int getOrdinal();

    /**
     * 参见Null成员提升机制
     */
    Member getNullMember();

    /**
     * Null member variant that is not used for calculation.
     */
    Member getNotCalcNullMember();

    /**
     * 获取这个层次的默认(All)成员的名称。
     */
    String getAllMemberName();
    /**
     * 获取这个层次的默认(All)成员的别名。
     */
    String getAllMemberCaption();

    /**
     * 创建并返回一个计算成员对象。
     * 
     * @param name 指定的成员名。
     * @param caption 指定的成员别名。
     * @param formula 计算成员的计算公式。
     * @param calculated 是否为计算成员。
     * @return 新建的计算成员对象。
     */
    Member createMember(String name, String caption, Formula formula, boolean calculated);

    /**
     * Same as the method above, under a parent member on the given level, with a cache type.
     */
    Member createMember(Member parentMember, Level level, String number, String name,
            Formula calcExpMember, CacheType cacheType, boolean calculated);

    /**
     * Builds a compound slicer member from the given members at the given mcode index.
     */
    Member createSlicerCompoundMember(int mcodeIndex, Member[] members);

}
