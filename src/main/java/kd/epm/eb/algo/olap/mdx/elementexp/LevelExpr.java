/*
 * An expression wrapping a level. It reports the LEVEL category and types itself as a LevelType
 * that names both the level's hierarchy and the level. It compiles to a constant that yields the
 * level and keeps this expression as its source. Resolving returns itself, and clone wraps the
 * same level.
 */
package kd.epm.eb.algo.olap.mdx.elementexp;

import kd.epm.eb.algo.olap.Level;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.ExpBase;
import kd.epm.eb.algo.olap.mdx.ExpResolver;
import kd.epm.eb.algo.olap.mdx.FunDefBase;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.calc.impl.ConstantCalc;
import kd.epm.eb.algo.olap.mdx.type.LevelType;
import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * 级表达式。
 */
public class LevelExpr extends ExpBase implements Exp {
    private static final long serialVersionUID = 1L;

    private final Level level;

    public LevelExpr(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public String toString() {
        return level.getUniqueName();
    }

    public Object clone() {
        return new LevelExpr(level);
    }

    public int getCategory() {
        return FunDefBase.LEVEL;
    }

    public Type getType() {
        return new LevelType(level.getHierarchy(), level);
    }

    public Exp resolve(ExpResolver resolver) throws OlapException {
        return this;
    }

    public Calc compile(ExpCompiler compiler) {
        return new ConstantCalc(this, level);
    }
}
