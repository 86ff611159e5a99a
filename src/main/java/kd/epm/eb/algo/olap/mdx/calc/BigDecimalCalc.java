package kd.epm.eb.algo.olap.mdx.calc;

/**
 * 求值为BigDecimal（或null）的计算。
 */
public interface BigDecimalCalc extends Calc {
}
