package kd.epm.eb.algo.olap;

import java.io.Serializable;

/**
 * 方案中定义在已有成员上的公式（MemberExpression元素）。scope为空时是成员的默认公式。
 */
public class MemberExpression implements Serializable {
    private static final long serialVersionUID = 7512937446120538231L;

    /** 成员的唯一名，如 [Measures].[Revenue] */
    public String member;
    /**
     * Fields are public so SchemaParser2 can fill them from same-named XML attributes.
     */
    public String formula;
    /** leaf、notLeaf 或 all，见 {@link LeafFeature} */
    public String leaf = "all";
    /** 一个集合表达式，公式只在其中生效 */
    public String scope;
}
