/*
 * Inner member named V$ALL_WITH_OTHER on the inner level, captioned from the
 * virtualAllNULLOTHERMemberCaption property or the factory default. Its expression is Aggregate
 * over a braces set of level 0's members plus the V$OTHER inner member, built and cached on the
 * first getExpression call. Building it can create the V$OTHER member.
 */
package kd.epm.eb.algo.olap.impl;

import kd.epm.eb.algo.olap.InnerMember;
import kd.epm.eb.algo.olap.InnerMemberFactory;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.DelegatingExpResolver;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.ExpResolver;
import kd.epm.eb.algo.olap.mdx.FunCall;
import kd.epm.eb.algo.olap.mdx.Literal;
import kd.epm.eb.algo.olap.mdx.Syntax;
import kd.epm.eb.algo.olap.mdx.elementexp.HierarchyExpr;
import kd.epm.eb.algo.olap.mdx.elementexp.MemberExpr;

class InnerMember_V$ALL_NULL_OTHER extends MemberImpl implements InnerMember {

	private Exp exp;
	
	public InnerMember_V$ALL_NULL_OTHER(HierarchyImpl hie) {
		level = hie.getInnerLevel();
		String s = (String)hie.getProperty( "virtualAllNULLOTHERMemberCaption" );
		if(s!=null) {
			this.caption = s;
		} else {
			this.caption = InnerMemberFactory.getCaption(getName());
		}
	}
	

	private Exp makeExp() throws OlapException {	
		// Aggregate({<hierarchy>.Levels(0).Members, <inner other member>})
		ExpResolver expResolver = new DelegatingExpResolver();
		Exp level = new FunCall("Levels", new Exp[] {new HierarchyExpr(getHierarchy()),
								Literal.create(0)},
								Syntax.Method);
		level = level.resolve(expResolver);
		Exp children = new FunCall("Members", new Exp[] {level}, Syntax.Property);
		children = children.resolve(expResolver);
		// On HierarchyImpl this creates V$OTHER on first use, giving it the next global order.
		Exp expOther = new MemberExpr(getHierarchy().getInnerOtherMember());
		// The braces call combines the member set and the single other member into one set for
		// Aggregate.
		Exp all = new FunCall("{}", new Exp[] {children, expOther}, Syntax.Braces);
		all = all.resolve(expResolver);
		Exp aggregate = new FunCall("Aggregate", new Exp[] {all}, Syntax.Function);
		aggregate = aggregate.resolve(expResolver);
		return aggregate;
	}
	
	public final String getName() {
		return "V$ALL_WITH_OTHER";
	}
	
	public String getCaption() {
		return this.caption;
	}

	public boolean isInner() {
		return true;
	}
	
	public Exp getExpression() throws OlapException {
		if( exp==null ) {
			exp = makeExp();
		}
		return exp;
	}



	
}
