package kd.epm.eb.algo.olap.mdx.func;

import java.math.BigDecimal;
import java.math.MathContext;

import kd.epm.eb.algo.olap.Aggregator;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.calc.BigDecimalCalc;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.impl.ValueCalc;
import kd.epm.eb.algo.olap.util.Util;

/**
 * 函数计算的公共方法。
 */
public class FuncUtil2 {
    /**
     * Newton's method stops after this many steps, or sooner when two successive rates differ by
     * less than IRR_PRECISION.
     */
    private static final int IRR_MAX_ITERATIONS = 100;
    private static final double IRR_PRECISION = 1e-10;

    /**
     * NPV = sum of value_i / (1 + rate)^i, i counted from 1 over the list.
     */
    static Object npv(Evaluator evaluator, IList list, ValueCalc valueCalc, Calc rateCalc) throws OlapException {
        // E.g. rate 0.1 with values 110 and 121 gives 110/1.1 + 121/1.21 = 100 + 100 = 200.
        double rate = toDouble(rateCalc.evaluate(evaluator));
        double[] values = values(evaluator, list, valueCalc);
        double npv = 0;
        for (int i = 0; i < values.length; i++) {
            // The first value is discounted one period, unlike in irr, where it is not discounted.
            npv += values[i] / Math.pow(1 + rate, i + 1);
        }
        return npv;
    }

    /**
     * The rate at which sum of value_i / (1 + rate)^i, i counted from 0, is 0, by Newton's method from
     * the guess (0.1 when there is none); Util.nullValue when it does not converge.
     */
    static Object irr(Evaluator evaluator, IList list, ValueCalc valueCalc, BigDecimalCalc guessCalc) throws OlapException {
        double rate = guessCalc == null ? 0.1 : toDouble(guessCalc.evaluate(evaluator));
        double[] values = values(evaluator, list, valueCalc);
        // An empty list skips the loop and gives Util.nullValue. E.g. values -100 and 110 converge
        // to 0.1, since -100 + 110/1.1 = 0.
        for (int n = 0; n < IRR_MAX_ITERATIONS && values.length > 0; n++) {
            double f = 0;
            double df = 0;
            for (int i = 0; i < values.length; i++) {
                f += values[i] / Math.pow(1 + rate, i);
                // df is the derivative of f with respect to rate.
                df -= i * values[i] / Math.pow(1 + rate, i + 1);
            }
            // A zero slope or a NaN sum gives no next step, so the loop gives up.
            if (df == 0 || Double.isNaN(f)) {
                break;
            }
            double next = rate - f / df;
            if (Math.abs(next - rate) < IRR_PRECISION) {
                return next;
            }
            rate = next;
        }
        return Util.nullValue;
    }

    /**
     * The values of the list's members in the current context; an empty cell counts as 0.
     */
    private static double[] values(Evaluator evaluator, IList list, ValueCalc valueCalc) throws OlapException {
        double[] values = new double[list.size()];
        for (int i = 0; i < values.length; i++) {
            // Sets the context on the evaluator passed in, without push, so that evaluator is left
            // at the last element.
            setContext(evaluator, list.get(i));
            Object v = valueCalc.evaluate(evaluator);
            // An empty cell counts as 0, which keeps each value in its period.
            values[i] = Util.isNull(v) ? 0 : toDouble(v);
        }
        return values;
    }

    private static double toDouble(Object o) throws OlapException {
        if (!(o instanceof Number)) {
            throw new OlapException("Number expected: " + o);
        }
        return ((Number) o).doubleValue();
    }

    static void setContext(Evaluator evaluator, Object o) {
        if (o instanceof Member) {
            // A Member sets one coordinate; anything else must be a Member[] tuple.
            evaluator.setContext((Member) o);
        } else {
            evaluator.setContext((Member[]) o);
        }
    }

    /**
     * Folds the values of the set's members in the current context with the current measure's
     * aggregator; a count rolls up as the sum of the counts.
     */
    public static Object aggregate(Evaluator evaluator, IList list) throws OlapException {
        Member measure = evaluator.getCurrentMeasure();
        Object name = measure == null ? null : measure.getProperty("aggregator");
        // No measure, or no aggregator property, means sum. A count is summed rather than
        // recounted: child counts 3 and 4 give 7, not 2.
        if (name == null || Aggregator.COUNT.equals(name)) {
            name = Aggregator.SUM;
        }
        Aggregator aggregator = Aggregator.getAggregator((String) name);
        Object acc = null;
        for (Object o : list) {
            // Each element is evaluated in a pushed evaluator, so the caller's context is
            // unchanged.
            Evaluator e = evaluator.push();
            setContext(e, o);
            Object v = e.evaluateCurrent();
            // Empty cells are skipped. If every cell is empty, acc stays null and getValue decides
            // the result.
            if (!Util.isNull(v)) {
                acc = aggregator.appendValue(acc, v);
            }
        }
        return aggregator.getValue(acc);
    }

    /**
     * + - * / on numbers. An empty operand counts as 0 for + and -, and makes * and / empty, as does
     * a division by 0.
     */
    public static Object arithmetic(String op, Object a, Object b) throws OlapException {
        boolean nullA = Util.isNull(a);
        boolean nullB = Util.isNull(b);
        // E.g. null + 5 = 5 and null - 5 = -5, but null * 5 and null - null are empty.
        if ((nullA && nullB) || ((nullA || nullB) && (op.equals("*") || op.equals("/")))) {
            return Util.nullValue;
        }
        BigDecimal x = nullA ? BigDecimal.ZERO : toBigDecimal(a);
        BigDecimal y = nullB ? BigDecimal.ZERO : toBigDecimal(b);
        switch (op) {
        case "+":
            return x.add(y);
        case "-":
            return x.subtract(y);
        case "*":
            return x.multiply(y);
        default:
            // Division by zero gives an empty value instead of throwing. DECIMAL64 rounds to 16
            // digits, so 1/3 does not throw on a non-terminating expansion.
            return y.signum() == 0 ? Util.nullValue : x.divide(y, MathContext.DECIMAL64);
        }
    }

    static BigDecimal toBigDecimal(Object o) throws OlapException {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (!(o instanceof Number)) {
            throw new OlapException("Number expected: " + o);
        }
        // Going through toString keeps the number as printed: the double 0.1 becomes 0.1, not its
        // binary expansion.
        return new BigDecimal(o.toString());
    }
}
