package kd.epm.eb.algo.olap.mdx.elementexp;

import java.util.Iterator;
import java.util.List;

import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.Hierarchy;
import kd.epm.eb.algo.olap.Level;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapElement;
import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.SchemaLookup;

/**
 * OLAP convertor util, converts OLAP element into mdx expression
 *
 */
public class ExprUtil {
    /**
     * Converts an olap element into a MDX expression.
     * 将olap元素转成表达式对象。
     *
     * @return expression for the element, <code>null</code> if ele == null
     */
    public static Exp toExp(OlapElement ele)
    {
        if(ele == null)
            return null;

        return SchemaLookup.createExpr(ele);
    }

    /**
     * Converts an array of members to an array of member expressions.
     * 将一组成员转成表达式组对象
     *
     * @return array of MemberExpr
     */
    public static MemberExpr[] toExp(Member[] members)
    {
        // A null array throws NullPointerException. Null entries are not filtered out, so each one
        // becomes a MemberExpr holding null.
        MemberExpr[] exprs = new MemberExpr[members.length];
        for(int i = 0; i < exprs.length; i++)
            exprs[i] = new MemberExpr(members[i]);

        return exprs;
    }

    /**
     * Converts a list of members to an array of member expressions.
     * 将成员集合转成表达式组对象
     *
     * @return array of MemberExpr
     */
    public static MemberExpr[] toExp(List members)
    {
        // Every element must be a Member, or the cast throws ClassCastException. The output keeps
        // the list's index order.
        MemberExpr[] exprs = new MemberExpr[members.size()];
        for(int i = 0; i < exprs.length; i++)
            exprs[i] = new MemberExpr((Member)members.get(i));

        return exprs;
    }

    /**
     * Converts a member set to an array of member expressions.
     * 将成员集合转成表达式组对象
     *
     * @return array of MemberExpr
     */
    public static MemberExpr[] toExp(IList members)
    {
        // The array is sized from size() before iterating, so the iterator must yield exactly
        // size() elements. Any more would run past the end of the array.
        MemberExpr[] exprs = new MemberExpr[members.size()];
        int i = 0;
        for(Iterator iter = members.iterator(); iter.hasNext();)
            exprs[i++] = new MemberExpr((Member)iter.next());

        return exprs;
    }

    /**
     * Converts a member MDX expression to member object
     *
     * @param exp the MDX expression
     * @return the member
     */
    public static Member toMember(Exp exp)
    {
        // Only a MemberExpr is accepted. Any other non-null expression throws ClassCastException
        // instead of returning null. The three converters below follow the same rule.
        if(exp == null)
            return null;
        else
            return ((MemberExpr)exp).getMember();
    }

    /**
     * Converts a level expression to level object
     *
     * @param exp the level expression
     * @return level, <code>null</code> if exp == null
     */
    public static Level toLevel(Exp exp)
    {
        if(exp == null)
            return null;
        else
            return ((LevelExpr)exp).getLevel();
    }

    /**
     * Converts a hierarchy expression to hierarchy object
     *
     * @param exp the hierarchy expression
     * @return hierarchy, <code>null</code> if exp == null
     */
    public static Hierarchy toHierarchy(Exp exp)
    {
        if(exp == null)
            return null;
        else
            return ((HierarchyExpr)exp).getHierarchy();
    }

    /**
     * Converts a dimension expression to dimension object
     *
     * @param exp the dimension expression
     * @return dimension, <code>null</code> if exp == null
     */
    public static Dimension toDimension(Exp exp)
    {
        if(exp == null)
            return null;
        else
            return ((DimensionExpr)exp).getDimension();
    }
}
