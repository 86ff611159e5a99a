/*
 * Inner all member on the hierarchy's inner level. Its caption comes from the
 * virtualAllMemberCaption property, or the factory default when that is absent. Its value is
 * defined as Aggregate over the members of the hierarchy's level 0. getExpression builds and
 * resolves that expression on the first call and caches it. isAll marks it as an all member.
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

class InnerMember_V$ALL extends MemberImpl implements InnerMember {

	private Exp exp;
	
	public InnerMember_V$ALL(HierarchyImpl hie) {
		level = hie.getInnerLevel();
		String s = (String)hie.getProperty( "virtualAllMemberCaption" );
		if(s!=null) {
			this.caption = s;
		} else {
			this.caption = InnerMemberFactory.getCaption(getName());
		}
	}
	
	

	/**
	 * Each call is resolved before it becomes the argument of the next, so Members sees a resolved
	 * Levels call and Aggregate sees resolved Members.
	 */
	private Exp makeExp() throws OlapException {	
		// Aggregate(<hierarchy>.Levels(0).Members)
		ExpResolver expResolver = new DelegatingExpResolver();
		Exp level = new FunCall("Levels", new Exp[] {new HierarchyExpr(getHierarchy()),
								Literal.create(0)},
								Syntax.Method);
		level = level.resolve(expResolver);
		Exp children = new FunCall("Members", new Exp[] {level}, Syntax.Property);
		children = children.resolve(expResolver);
		Exp aggregate = new FunCall("Aggregate", new Exp[] {children}, Syntax.Function);
		aggregate = aggregate.resolve(expResolver);
		return aggregate;
	}
	
	public final String getName() {
		return "V$ALL";
	}
	
	public String getCaption() {
		return this.caption;
	}

	public boolean isInner() {
		return true;
	}
	
	public boolean isAll() {
		return true;
	}

	/**
	 * If makeExp throws, exp stays null and the next call tries again.
	 */
	public Exp getExpression() throws OlapException {
		if( exp==null ) {
			exp = makeExp();
		}
		return exp;
	}



	
}
