/*
 * Holds a calculation together with the conditions for optimizing it: whether empty results may be
 * dropped and whether the result needs hierarchy order. All three values are fixed once
 * constructed.
 */
package kd.epm.eb.algo.olap.mdx.calc;

/**
 * 优化一个计算时的条件。
 */
public class Scope {
    /** 结果是否需要按层次排序 */
    public enum NeedHierarchize {
        No, Yes, Unknow
    }

    private final Calc calc;
    private final boolean nonEmpty;
    private final NeedHierarchize needHierarchize;

    public Scope(Calc calc, boolean nonEmpty, NeedHierarchize needHierarchize) {
        this.calc = calc;
        this.nonEmpty = nonEmpty;
        this.needHierarchize = needHierarchize;
    }

    public Calc getCalc() {
        return calc;
    }

    public boolean isNonEmpty() {
        return nonEmpty;
    }

    public NeedHierarchize getNeedHierarchize() {
        return needHierarchize;
    }
}
