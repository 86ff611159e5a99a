/*
 * Type of a level expression, holding the hierarchy and the level separately. LevelExpr fills both
 * from one level, and the two are never checked against each other here.
 */
package kd.epm.eb.algo.olap.mdx.type;

import kd.epm.eb.algo.olap.Hierarchy;
import kd.epm.eb.algo.olap.Level;

/**
 * 级表达式的类型；level为空时只知道层次。
 */
public class LevelType implements Type {
    private final Hierarchy hierarchy;
    private final Level level;

    public LevelType(Hierarchy hierarchy, Level level) {
        this.hierarchy = hierarchy;
        this.level = level;
    }

    public Hierarchy getHierarchy() {
        return hierarchy;
    }

    public Level getLevel() {
        return level;
    }
}
