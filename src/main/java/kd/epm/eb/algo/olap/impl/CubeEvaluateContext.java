package kd.epm.eb.algo.olap.impl;

import kd.epm.eb.algo.olap.Database;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.ExpResolver;
import kd.epm.eb.algo.olap.mdx.MdxParser;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;

/**
 * 一个方体的运算环境：在方案上解析、编译表达式，创建求值器。
 */
public class CubeEvaluateContext {
	private final Database database;

	public CubeEvaluateContext(Database database) {
		this.database = database;
	}

	public Evaluator createEvaluator() {
		// Each call gives a new evaluator over this cube and the database's cell reader.
		EvaluatorImpl evaluator = new EvaluatorImpl(null, (CubeImpl) database.schema.getCube(), database.getCellReader());
		// Set after construction so the evaluator can reach back to this context.
		evaluator.context = this;
		return evaluator;
	}

	/**
	 * @param resolve whether to bind the names to the schema
	 */
	public Exp parseExpression(String text, boolean resolve) throws OlapException {
		Exp exp = MdxParser.parseExpression(text);
		// Without resolve, names in the expression stay unbound.
		return resolve ? exp.resolve((ExpResolver) database.getSchemaReader()) : exp;
	}

	/**
	 * @param scalar whether the result is a value, so that a member or tuple gives its cell's value
	 */
	public Calc compileExpression(Exp exp, boolean scalar) throws OlapException {
		// The non-scalar branch keeps the expression's own type, such as a member or a set.
		return scalar ? ExpCompiler.INSTANCE.compileScalar(exp) : ExpCompiler.INSTANCE.compile(exp);
	}
}
