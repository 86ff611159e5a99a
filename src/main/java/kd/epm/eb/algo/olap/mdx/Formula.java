/*
 * Holds a named formula: its name segments, expression, member-or-set flag, solve order and format
 * string. The last segment is the short name, and all segments joined give the unique name.
 */
package kd.epm.eb.algo.olap.mdx;

import java.io.Serializable;

import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * WITH MEMBER / WITH SET 的定义，或方案中计算成员的公式。集合公式本身就是命名集。
 */
public class Formula implements Set, Serializable {
    private static final long serialVersionUID = 1L;

    private final String[] names;
    private Exp exp;
    private final boolean isMember;
    /**
     * 0 until set.
     */
    private int solveOrder;
    private String formatString;

    public Formula(String[] names, Exp exp, boolean isMember) {
        this.names = names;
        this.exp = exp;
        this.isMember = isMember;
    }

    public String[] getNames() {
        return names;
    }

    public String getName() {
        // A one-segment name returns that segment; an empty array fails.
        return names[names.length - 1];
    }

    public String getUniqueName() {
        return Identifier.toString(names);
    }

    public Exp getExp() {
        return exp;
    }

    public void setExp(Exp exp) {
        this.exp = exp;
    }

    public Type getExpType() {
        // Fails while no expression is set.
        return exp.getType();
    }

    public boolean isMember() {
        return isMember;
    }

    public int getSolveOrder() {
        return solveOrder;
    }

    public void setSolveOrder(int solveOrder) {
        this.solveOrder = solveOrder;
    }

    public String getFormatString() {
        return formatString;
    }

    public void setFormatString(String formatString) {
        this.formatString = formatString;
    }
}
