package kd.epm.eb.algo.olap.mdx;

/**
 * 查询中的一个坐标轴。
 */
public class QueryAxis {
    private final String name;
    private final int ordinal;
    private final boolean nonEmpty;
    private final boolean nonFactEmpty;
    /**
     * This is replaced by the resolved expression in MdxQuery, and it is null on filler axes.
     */
    private Exp exp;

    /**
     * @param nonFactEmpty NON FACT EMPTY: like NON EMPTY, but cells of calculated measures alone do
     *                     not keep a position
     */
    public QueryAxis(String name, int ordinal, boolean nonEmpty, boolean nonFactEmpty, Exp exp) {
        this.name = name;
        this.ordinal = ordinal;
        // NON FACT EMPTY implies NON EMPTY, so checking isNonEmpty covers both forms.
        this.nonEmpty = nonEmpty || nonFactEmpty;
        this.nonFactEmpty = nonFactEmpty;
        this.exp = exp;
    }

    public String getName() {
        return name;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public boolean isNonEmpty() {
        return nonEmpty;
    }

    public boolean isNonFactEmpty() {
        return nonFactEmpty;
    }

    public Exp getExp() {
        return exp;
    }

    public void setExp(Exp exp) {
        this.exp = exp;
    }
}
