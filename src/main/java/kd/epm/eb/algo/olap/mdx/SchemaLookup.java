/*
 * Wraps a schema element in the expression type matching its kind: members, levels, hierarchies
 * and dimensions each get their own expression, and any other element throws with its unique name.
 */
package kd.epm.eb.algo.olap.mdx;

import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.Hierarchy;
import kd.epm.eb.algo.olap.Level;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapElement;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.elementexp.DimensionExpr;
import kd.epm.eb.algo.olap.mdx.elementexp.HierarchyExpr;
import kd.epm.eb.algo.olap.mdx.elementexp.LevelExpr;
import kd.epm.eb.algo.olap.mdx.elementexp.MemberExpr;

/**
 * 方案元素与表达式之间的转换。
 */
public class SchemaLookup {
    public static Exp createExpr(OlapElement element) {
        // The checks run from member to dimension; the order matters only if one element
        // implements more than one of these interfaces.
        if (element instanceof Member) {
            return new MemberExpr((Member) element);
        } else if (element instanceof Level) {
            return new LevelExpr((Level) element);
        } else if (element instanceof Hierarchy) {
            return new HierarchyExpr((Hierarchy) element);
        } else if (element instanceof Dimension) {
            return new DimensionExpr((Dimension) element);
        }
        throw new OlapException("Unexpected element " + element.getUniqueName());
    }
}
