/*
 * Holds a running sum and its count, and divides one by the other in the sum's own numeric type.
 */
package kd.epm.eb.algo.olap;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class AvgValue implements Serializable {
    private static final long serialVersionUID = -189369771303724339L;

    public Object value;
    public int count;
    public Number getAvgValue() {
        if (value == null) {
            return null;
        }
        Object sum = value;
        if (sum instanceof Long) {
            // Integer division truncates, so sum 10 and count 3 give 3.
            return (Long) sum / count;
        }
        else if (sum instanceof Double) {
            return ((Double) sum / count);
        }
        else if (sum instanceof BigInteger) {
            return ((BigInteger) sum).divide(new BigInteger("" + count));
        }
        else if (sum instanceof BigDecimal) {
            try {
                // Exact rescaling to 15 places throws when the sum has more decimals, so the
                // fallback rounds half-up.
                sum = ((BigDecimal) sum).setScale(15);
            }
            catch(Throwable t) {
                sum = ((BigDecimal) sum).setScale(15, RoundingMode.HALF_UP);
            }
            try {
                // An exact divide throws on a non-terminating quotient, so the fallback rounds
                // half-up at scale 15: 10 over 3 gives 3.333333333333333.
                return ((BigDecimal) sum).divide(new BigDecimal(count));
            }
            catch(Throwable t) {
                return ((BigDecimal) sum).divide(new BigDecimal(count), RoundingMode.HALF_UP);
            }
        }
        else {
            return ((Number) sum).doubleValue() / count;
        }
    }
}
