/*
 * Stands for a value read through a linked connection. It resolves to itself as a scalar. When
 * compiled, it evaluates by passing the evaluator's current members and its member expression to a
 * cell reader over that connection.
 */
package kd.epm.eb.algo.olap.impl;

import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.ExpBase;
import kd.epm.eb.algo.olap.mdx.ExpResolver;
import kd.epm.eb.algo.olap.mdx.FunDefBase;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.calc.impl.AbstractCalc;
import kd.epm.eb.algo.olap.mdx.type.ScalarType;
import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * 链接连接中的一个值，如 [Budget].[Measures].[Amount]：在链接的方体中、带着当前上下文读取。
 */
class LinkExpr extends ExpBase implements Exp {

	private static final long serialVersionUID = 1L;

	private final transient ConnectionImpl connection;
	private final String memberExpr;
	private transient LinkCellReader reader;

	LinkExpr(ConnectionImpl connection, String memberExpr) {
		this.connection = connection;
		this.memberExpr = memberExpr;
	}

	public int getCategory() {
		return FunDefBase.SCALAR;
	}

	public Type getType() {
		return ScalarType.instance;
	}

	/**
	 * There is nothing to bind, so the same instance is returned.
	 */
	public Exp resolve(ExpResolver resolver) {
		return this;
	}

	/**
	 * The reader is made on first use, which builds the linked cube.
	 */
	public Calc compile(ExpCompiler compiler) {
		return new AbstractCalc(this) {
			public Object evaluate(Evaluator evaluator) {
				// The reader is held on this expression, so every Calc compiled from it, and every
				// clone, shares one reader.
				if (reader == null) {
					reader = new LinkCellReader(connection);
				}
				return reader.get(evaluator.getCurrentMembers(), new String[] {memberExpr});
			}
		};
	}

	public Object clone() {
		return this;
	}

	public String toString() {
		return memberExpr;
	}
}
