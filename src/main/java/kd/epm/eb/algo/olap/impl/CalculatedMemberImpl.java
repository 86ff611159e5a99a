/*
 * A member whose value comes from a formula rather than from fact rows. Its solve order and format
 * string are read from the formula. The compiled calc is created lazily and reused.
 */
package kd.epm.eb.algo.olap.impl;

import kd.epm.eb.algo.olap.CalculatedMember;
import kd.epm.eb.algo.olap.Level;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.CacheType;
import kd.epm.eb.algo.olap.mdx.Formula;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;

/**
 * 计算成员：值由公式算出。
 */
public class CalculatedMemberImpl extends MemberImpl implements CalculatedMember {

	private static final long serialVersionUID = 1L;

	private final Formula formula;
	private final CacheType cacheType;
	private final boolean calculatedInSchema;
	private double ordinal2;

	public CalculatedMemberImpl(Member parent, Level level, String name, String caption, Formula formula,
			CacheType cacheType, boolean calculatedInSchema) {
		// The parent and level must be MemberImpl and LevelImpl instances, or these casts throw.
		this.parent = (MemberImpl) parent;
		this.level = (LevelImpl) level;
		this.name = name;
		this.caption = caption;
		this.formula = formula;
		this.cacheType = cacheType;
		this.calculatedInSchema = calculatedInSchema;
		// Type 2 marks a measure, as buildMeasures does for stored measures, and 1 any other
		// member.
		this.memberType = level.isMeasures() ? 2 : 1;
		// The format string is copied into a property here, so a later change to the formula's
		// format string reaches getFormatString but not this property.
		setProperty("formatString", formula.getFormatString());
	}

	public Formula getFormula() {
		return formula;
	}

	/**
	 * The formula compiled as a value, once.
	 */
	Calc getCalc() throws OlapException {
		// The calc is compiled from the formula's expression on the first call only.
		// CubeBuilder.buildDatabase resolves the expressions before any query, and a setExp after
		// the first call would not be seen.
		if (calc == null) {
			calc = ExpCompiler.INSTANCE.compileScalar(formula.getExp());
		}
		return calc;
	}

	public int getSolveOrder() {
		return formula.getSolveOrder();
	}

	public String getFormatString() {
		return formula.getFormatString();
	}

	public CacheType getCacheType() {
		return cacheType;
	}

	public boolean isCalculatedInSchema() {
		return calculatedInSchema;
	}

	public void setOrdinal2(double ordinal) {
		this.ordinal2 = ordinal;
	}

	public double getOrdinal2() {
		return ordinal2;
	}

	public boolean isCalculated() {
		return true;
	}

	public boolean maybeNeedCalc() {
		return true;
	}
}
