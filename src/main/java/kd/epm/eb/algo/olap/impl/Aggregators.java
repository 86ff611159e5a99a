/*
 * Registers the built-in aggregators with Aggregator's registry when register is called. Each
 * aggregator works on an accumulator: appendValue folds in one value, appendAggregator merges two
 * partial accumulators, and getValue turns the final accumulator into a result, giving
 * Util.nullValue for null. sum, max, min, first, last and count share Simple; avg keeps an
 * AvgValue holding a running sum and count. Addition widens operands to Long, Double, BigInteger
 * or BigDecimal so that mixed numeric types combine.
 */
package kd.epm.eb.algo.olap.impl;

import java.math.BigDecimal;
import java.math.BigInteger;

import kd.epm.eb.algo.olap.Aggregator;
import kd.epm.eb.algo.olap.AvgValue;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.util.Util;

/**
 * 内置聚合器：sum、max、min、avg、count、first、last。
 */
public class Aggregators {

	public static void register() {
		Aggregator.registerAggregator(new Simple(Aggregator.SUM) {
			Object combine(Object acc, Object value) {
				return add(acc, value);
			}
		});
		Aggregator.registerAggregator(new Simple(Aggregator.MAX) {
			Object combine(Object acc, Object value) {
				// A tie keeps the existing accumulator. Numbers compare by exact decimal value, so
				// Integer 5 and Double 5.0 are equal.
				return compare(value, acc) > 0 ? value : acc;
			}
		});
		Aggregator.registerAggregator(new Simple(Aggregator.MIN) {
			Object combine(Object acc, Object value) {
				return compare(value, acc) < 0 ? value : acc;
			}
		});
		Aggregator.registerAggregator(new Simple(Aggregator.FIRST) {
			Object combine(Object acc, Object value) {
				// Ignores every later value. When two partial accumulators merge, the left one is
				// kept, so merge order decides the result.
				return acc;
			}
		});
		Aggregator.registerAggregator(new Simple(Aggregator.LAST) {
			Object combine(Object acc, Object value) {
				// Keeps the newer value, or the right-hand accumulator when two are merged.
				return value;
			}
		});
		Aggregator.registerAggregator(new Simple(Aggregator.COUNT) {
			public Object appendValue(Object acc, Object value) {
				// Counts each appended value without looking at it, so three values give 1L, 2L,
				// then 3L.
				return acc == null ? 1L : (Long) acc + 1;
			}

			Object combine(Object acc1, Object acc2) {
				// Simple passes two accumulators here when merging, so both are Long counts and
				// the result is their sum.
				return (Long) acc1 + (Long) acc2;
			}
		});
		Aggregator.registerAggregator(new Aggregator(Aggregator.AVG) {
			private static final long serialVersionUID = 1L;

			public Object appendValue(Object acc, Object value) {
				AvgValue avg = acc == null ? new AvgValue() : (AvgValue) acc;
				// The sum starts from the widened first value. Values 2 and 4 give value 6L and
				// count 2.
				avg.value = avg.value == null ? sumValue(value) : add(avg.value, value);
				avg.count++;
				return avg;
			}

			// Partial averages merge by adding sums and counts, not by averaging the averages.
			// (sum 6, count 2) and (sum 3, count 1) give 9 over 3.
			public Object appendAggregator(Object acc1, Object acc2) {
				if (acc1 == null || acc2 == null) {
					return acc1 == null ? acc2 : acc1;
				}
				AvgValue avg = new AvgValue();
				avg.value = add(((AvgValue) acc1).value, ((AvgValue) acc2).value);
				avg.count = ((AvgValue) acc1).count + ((AvgValue) acc2).count;
				return avg;
			}

			public Object getValue(Object acc) {
				return acc == null ? Util.nullValue : ((AvgValue) acc).getAvgValue();
			}

			// Returns true because the accumulator is an AvgValue rather than the final value.
			public boolean valueIsCompounded() {
				return true;
			}
		});
	}

	/**
	 * An aggregator whose accumulator is a plain value: the first value starts it and combine folds
	 * in each later value or accumulator.
	 */
	private abstract static class Simple extends Aggregator {
		private static final long serialVersionUID = 1L;

		Simple(String name) {
			super(name);
		}

		abstract Object combine(Object acc, Object value);

		public Object appendValue(Object acc, Object value) throws OlapException {
			// The first value seeds the accumulator after widening, so Integer 3 starts as 3L.
			return acc == null ? sumValue(value) : combine(acc, value);
		}

		public Object appendAggregator(Object acc1, Object acc2) throws OlapException {
			// A null side means that part had no data, so the other side is returned unchanged.
			return acc1 == null || acc2 == null ? (acc1 == null ? acc2 : acc1) : combine(acc1, acc2);
		}

		public Object getValue(Object acc) {
			return acc == null ? Util.nullValue : acc;
		}

		public boolean valueIsCompounded() {
			return false;
		}
	}

	/**
	 * Integers are widened to Long, floats to Double.
	 */
	static Object sumValue(Object value) {
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return ((Number) value).longValue();
		}
		if (value instanceof Float) {
			return ((Float) value).doubleValue();
		}
		return value;
	}

	/**
	 * Keeps the widest type of the two: BigDecimal, then Double, then BigInteger, then Long.
	 */
	static Object add(Object a, Object b) {
		a = sumValue(a);
		b = sumValue(b);
		// Non-numbers, including null, cannot be summed: add(5, "x") throws OlapException.
		if (!(a instanceof Number) || !(b instanceof Number)) {
			throw new OlapException("Can't sum " + a + " and " + b + ".");
		}
		// BigDecimal wins over every other type, so 1.5 as BigDecimal plus 2L gives BigDecimal
		// 3.5.
		if (a instanceof BigDecimal || b instanceof BigDecimal) {
			return toBigDecimal(a).add(toBigDecimal(b));
		}
		if (a instanceof Double || b instanceof Double) {
			return ((Number) a).doubleValue() + ((Number) b).doubleValue();
		}
		if (a instanceof BigInteger || b instanceof BigInteger) {
			// Going through toString lets a Long mix with a BigInteger without precision loss.
			return new BigInteger(a.toString()).add(new BigInteger(b.toString()));
		}
		// Both operands are whole numbers, widened to Long here.
		return ((Number) a).longValue() + ((Number) b).longValue();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			// Comparing as BigDecimal avoids the precision loss of converting a large Long to
			// double.
			return toBigDecimal(a).compareTo(toBigDecimal(b));
		}
		// Non-numbers must be mutually Comparable, such as two Strings; mixed types throw
		// ClassCastException.
		return ((Comparable) a).compareTo(b);
	}

	private static BigDecimal toBigDecimal(Object n) {
		// Going through toString makes Double 0.1 become BigDecimal 0.1 exactly, not its binary
		// expansion.
		return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
	}
}
