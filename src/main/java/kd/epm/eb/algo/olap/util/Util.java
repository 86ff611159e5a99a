/*
 * Shared helpers built around the empty-cell value. There is a single NullValue sentinel, a test
 * that treats both Java null and that sentinel as empty, and a classifier naming a value's data
 * type.
 */
package kd.epm.eb.algo.olap.util;

import java.io.Serializable;
import java.util.Date;

/**
 * 公共方法。
 */
public class Util {
    /**
     * 空值：没有事实数据的格子的值。按引用比较。
     */
    public static final Object nullValue = new NullValue();

    public static boolean isNull(Object o) {
        return o == null || o == nullValue;
    }

    /**
     * The data type name of a value: Numeric, Boolean, Date or String; null for null.
     */
    public static String decideDataType(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Number) {
            return "Numeric";
        } else if (value instanceof Boolean) {
            return "Boolean";
        } else if (value instanceof Date) {
            return "Date";
        }
        return "String";
    }

    /**
     * readResolve turns a deserialized sentinel back into the shared instance, which keeps the
     * reference comparison in isNull working.
     */
    private static final class NullValue implements Serializable {
        private static final long serialVersionUID = 1L;

        public String toString() {
            return "#null";
        }

        private Object readResolve() {
            return nullValue;
        }
    }
}
