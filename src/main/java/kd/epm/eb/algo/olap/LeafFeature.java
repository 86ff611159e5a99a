package kd.epm.eb.algo.olap;

/**
 * 成员公式适用的格子：叶子格子、非叶子格子或全部。名字与方案中MemberExpression的leaf属性值相同。
 */
public enum LeafFeature {
    leaf, notLeaf, all;

    /**
     * @param leaf true for a leaf cell (every member of its context is a leaf)
     */
    public boolean contains(boolean leaf) {
        // notLeaf matches exactly the non-leaf cells, because (false == false) is true.
        return this == all || (this == LeafFeature.leaf) == leaf;
    }
}
