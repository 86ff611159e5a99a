/*
 * Wraps one hierarchy as a leaf MDX expression. It needs no resolving, so resolve returns the same
 * object. Evaluation returns the wrapped hierarchy whatever the evaluator, and compilation yields
 * a constant calc built from it. The type and unique name are read from the hierarchy on each call
 * rather than stored.
 */
package kd.epm.eb.algo.olap.mdx.elementexp;

import kd.epm.eb.algo.olap.Hierarchy;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.ExpBase;
import kd.epm.eb.algo.olap.mdx.ExpResolver;
import kd.epm.eb.algo.olap.mdx.FunDefBase;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.calc.impl.ConstantCalc;
import kd.epm.eb.algo.olap.mdx.type.HierarchyType;
import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * A <code>HierarchyExpr</code> is an MDX expression representing an olap hierarchy.
 * 层次表达式。
 *
 */
public class HierarchyExpr extends ExpBase
        implements Exp
{

    /**
     * Fixed at construction and not null-checked, so toString and getType throw
     * NullPointerException if it was built with null.
     */
    private final Hierarchy hierarchy;
    /**
     * Creates an expression which returns a hierarchy.
     *
     * @param hierarchy a hierarchy
     */
    public HierarchyExpr(Hierarchy hierarchy)
    {
        this.hierarchy = hierarchy;
    }

    /**
     * 获取MDX层次
     * @return hierarchy, the hierarchy
     */
    public Hierarchy getHierarchy()
    {
        return hierarchy;
    }

    public String toString() {
        return hierarchy.getUniqueName();
    }

    /**
     * The copy shares the same hierarchy reference; only the wrapper is new.
     */
    public Object clone() {
        return new HierarchyExpr(hierarchy);
    }

    public int getCategory() {
        return FunDefBase.HIERARCHY;
    }

    public Type getType() {
        return HierarchyType.forHierarchy(hierarchy);
    }

    public Exp resolve(ExpResolver resolver) throws OlapException {
        return this;
    }

    public Object evaluate(Evaluator evaluator) throws OlapException {
        return hierarchy;
    }

    /**
     * The compiler argument is not consulted: the result depends only on the wrapped hierarchy.
     */
    @Override
    public Calc compile(ExpCompiler compiler) {
        return ConstantCalc.constantHierarchy(hierarchy);
    }
}
