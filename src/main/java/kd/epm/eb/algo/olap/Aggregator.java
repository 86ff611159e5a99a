/*
 * Keeps a process-wide registry of named aggregation strategies and defines the contract each one
 * fulfils. Registration and lookup are synchronized on the class, and both go through
 * getAggregators, which fills in the built-ins on the first call. A subclass folds values into an
 * accumulator with appendValue, merges two partial accumulators with appendAggregator, and reads
 * the result with getValue. getSerialize can optionally supply binary serialization for
 * accumulated values.
 */
package kd.epm.eb.algo.olap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import kd.epm.eb.algo.olap.impl.Aggregators;

public abstract class Aggregator implements Serializable {

    public static final long serialVersionUID = 4576365898477547547L;

    public static final String SUM = "sum";
    public static final String MAX = "max";
    public static final String MIN = "min";
    public static final String AVG = "avg";
    public static final String COUNT = "count";
    public static final String FIRST = "first";
    public static final String LAST = "last";
    
    /**
     * Keyed by each aggregator's name and guarded by the class lock together with
     * builtinsRegistered.
     */
    private static final HashMap<String, Aggregator> aggregators = new HashMap<String, Aggregator>();
    private static boolean builtinsRegistered;
    public final String name;

    /**
     * Registers the built-in aggregators lazily on first use, lookup or registration. Callers hold
     * the class lock, so concurrent first calls run the registration once.
     */
    private static HashMap<String, Aggregator> getAggregators() {
        if (!builtinsRegistered) {
            // The flag is set before Aggregators.register runs, so any registerAggregator call
            // made from inside it skips this block instead of recursing.
            builtinsRegistered = true;
            Aggregators.register();
        }
        return aggregators;
    }

    public static synchronized void registerAggregator(Aggregator x) {
        // A second aggregator with the same name replaces the first.
        getAggregators().put(x.name, x);
    }

    public static synchronized Aggregator getAggregator(String name) throws OlapException {
        Aggregator x = getAggregators().get(name);
        // A name with no entry, including null, fails here instead of returning null.
        if (x == null) throw new OlapException("Aggregator '" + name + "' not found.");
        return x;
    }
    
    public Aggregator(String _name) {
        this.name = _name;
    }
    /**
     * 向累积器对象追加值，返回新的累积器对象。
     * @param accumulator    up-to-now累积值
     * @param value          新值
     * @return              新的up-to-now累积值
     */
    public abstract Object appendValue(Object accumulator, Object value) throws OlapException;
    /**
     * 向累积器对象追加累积器，返回新的累积器对象。
     * @return              新的up-to-now累积值
     */
    public abstract Object appendAggregator(Object accumulator1, Object accumulator2) throws OlapException;
    /**
     * 获取累积器对象的值。
     * @param accumulator    累积器对象
     * @return               值。累积器为空时，返回Util.nullValue。
     */
    public abstract Object getValue(Object accumulator) throws OlapException;
    /**
     * 累积器对象的值是否为复合值。
     */
    public abstract boolean valueIsCompounded();

    /**
     * Returns null by default, meaning no value serializer; subclasses may override it.
     */
    public ValueSerializable getSerialize(){
        return null;
    }

    /**
     * 值序列化接口。
     */
    public interface ValueSerializable {
        Object deserialize(int version, DataInput din) throws IOException, ClassNotFoundException;
        void serialize(Object v, int version, DataOutput out) throws IOException;
    }
}
