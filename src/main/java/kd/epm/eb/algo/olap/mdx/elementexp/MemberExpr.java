/*
 * Wraps one member as a literal leaf of an MDX parse tree. Evaluation returns the member and
 * compilation returns ConstantCalc.constantMember for it, so neither depends on evaluation
 * context. Its type comes from MemberType.forMember and its text from the member's unique name.
 */
package kd.epm.eb.algo.olap.mdx.elementexp;

import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.ExpBase;
import kd.epm.eb.algo.olap.mdx.ExpResolver;
import kd.epm.eb.algo.olap.mdx.FunDefBase;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.calc.impl.ConstantCalc;
import kd.epm.eb.algo.olap.mdx.type.MemberType;
import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * An <code>MemberExpr</code> is an expression which returns a Member. It always
 * occurs as a literal in an MDX parse tree.
 * 成员表达式。
 *
 */
public class MemberExpr extends ExpBase
        implements Exp
{

    /**
     * Not null-checked; toString, and equals when this side holds null, throw NullPointerException
     * on a null member.
     */
    private final Member member;

    public MemberExpr(Member member)
    {
        this.member = member;
    }

    /**
     * Returns the member.
     * 获取成员
     */
    public Member getMember()
    {
        return member;
    }

    @Override
    public String toString() {
        return member.getUniqueName();
    }

    @Override
    public Type getType() {
        return MemberType.forMember(member);
    }

    /**
     * Returns a new wrapper around the same member reference.
     */
    @Override
    public Object clone() {
        return new MemberExpr(member);
    }

    @Override
    public int getCategory() {
        return FunDefBase.MEMBER;
    }

    @Override
    public Calc compile(ExpCompiler compiler) {
        return ConstantCalc.constantMember(member);
    }

    /**
     * Already bound to a concrete member, so there is nothing to look up.
     */
    @Override
    public Exp resolve(ExpResolver resolver) throws OlapException {
        return this;
    }

    public Object evaluate(Evaluator evaluator) throws OlapException {
        return member;
    }

    /**
     * Two wrappers are equal when their members are equal by Member.equals, not only when they are
     * the same wrapper; any non-MemberExpr, including null, gives false.
     */
    @Override
    public boolean equals(Object x) {
        if (x instanceof MemberExpr) {
            return member.equals(((MemberExpr) x).member);
        } else {
            return false;
        }
    }
}
