/*
 * Reads one cell value by placing an evaluator on members: each carried non-measure member whose
 * dimension the cube has, then each member produced by an override expression, and finally
 * evaluates the current cell. The same evaluator serves every call, and members from constant
 * expressions are cached by expression text.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.HashMap;

import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.SchemaReader;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.impl.ConstantCalc;

public class LinkCellReader {

	private final SchemaReader schemaReader;
	private final CubeEvaluateContext context;
	private final Evaluator evaluator;
	private final HashMap<String, Member> memberCache = new HashMap<String, Member>();
	
	public LinkCellReader(ConnectionImpl con) {
		this.schemaReader = con.getSchemaReader();
		this.context = con.getDatabase().getEvaluateContext();
		this.evaluator = context.createEvaluator();
	}
	
	public LinkCellReader(SchemaReader schemaReader, CubeEvaluateContext context) {
		this.schemaReader = schemaReader;
		this.context = context;
		this.evaluator = context.createEvaluator();
	}
	
	public Object get(Member[] carryMembers, String[] overideMembers) {
		for (Member member : carryMembers) {
			if (!member.isMeasure()) {
				// A member is skipped when the cube lacks its dimension. Otherwise it is looked up
				// again by unique name through the schema reader before being set.
				if(schemaReader.getCube().getDimension(member.getDimension().getName())!=null){
					evaluator.setContext(schemaReader.getMemberByUniqueName(member.getUniqueName()));
				}
			}
		}
		for (String memberExpr : overideMembers) {
			// Only results of a ConstantCalc are cached, so expressions that depend on the context
			// are parsed and evaluated again on every call.
			Member m = memberCache.get(memberExpr);
			if (m == null) {
				Exp exp = context.parseExpression(memberExpr, true);
				Calc calc = context.compileExpression(exp, false);
				Object o = calc.evaluate(this.evaluator);
				// An expression that yields anything but a member aborts the read with an
				// OlapException.
				if (!(o instanceof Member)) {
					throw new OlapException("LinkValue " + memberExpr + " is not member.");
				}
				m = (Member) o;
				if (calc instanceof ConstantCalc) {
					memberCache.put(memberExpr, m);
				}
			}
			// Overrides are set after the carried members, so on a shared dimension the override
			// member is the one in place.
			evaluator.setContext(m);
		}
		return evaluator.evaluateCurrent();
	}
	
}
