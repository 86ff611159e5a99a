/*
 * An expression wrapping a dimension that stands for the dimension's default hierarchy wherever it
 * is typed or compiled. It reports the DIMENSION category, which fits in BuiltinFunTable accepts
 * where a hierarchy is expected. Resolving needs no lookup and returns the expression itself, and
 * clone wraps the same dimension again.
 */
package kd.epm.eb.algo.olap.mdx.elementexp;

import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.OlapException;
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
 * 维度表达式。用作值时即维度的默认层次。
 */
public class DimensionExpr extends ExpBase implements Exp {
    private static final long serialVersionUID = 1L;

    private final Dimension dimension;

    public DimensionExpr(Dimension dimension) {
        this.dimension = dimension;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public String toString() {
        return dimension.getUniqueName();
    }

    public Object clone() {
        return new DimensionExpr(dimension);
    }

    public int getCategory() {
        return FunDefBase.DIMENSION;
    }

    public Type getType() {
        return HierarchyType.forHierarchy(dimension.getDefaultHierarchy());
    }

    public Exp resolve(ExpResolver resolver) throws OlapException {
        return this;
    }

    public Calc compile(ExpCompiler compiler) {
        // The constant carries no source expression, so its getExp is null, unlike the one
        // LevelExpr builds.
        return ConstantCalc.constantHierarchy(dimension.getDefaultHierarchy());
    }
}
