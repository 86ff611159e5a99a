/*
 * Tests measure roll-up through Aggregator. The Fixture schema gets one measure per aggregator
 * name over the amount column, queried for one region. A custom aggregator is registered, and also
 * registered in a fresh class loader to check the built-ins survive. Avg is checked to come from
 * the facts. An unknown name must raise an error, and AvgValue division must follow the type of
 * its sum.
 */
package kd.epm.eb.algo.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

import kd.epm.eb.algo.olap.def.MeasureDef;
import kd.epm.eb.algo.olap.def.SchemaDef;

public class AggregatorTest {

    @Test
    public void measureAggregatorDecidesTheRollUp() {
        // Registered before the query because the last measure names absSum as its aggregator.
        Aggregator.registerAggregator(new AbsSum());
        String[] names = {"sum", "max", "min", "avg", "count", "first", "last", "absSum"};
        // China's amounts in fact order: -100, 60, 40, 50
        double[] expected = {50, 60, -100, 12, 4, -100, 50, 250};
        SchemaDef def = Fixture.schema();
        def.cube.measures = new MeasureDef[names.length];
        for (int i = 0; i < names.length; i++) {
            def.cube.measures[i] = new MeasureDef();
            def.cube.measures[i].name = names[i];
            def.cube.measures[i].column = "amount";
            def.cube.measures[i].aggregator = names[i];
        }
        // Calculated members are dropped from the schema, leaving only the eight measures defined
        // above.
        def.cube.calculatedMembers = null;
        MdxResult r = Driver.openConnection(def, Fixture.tables())
                .executeMdxQuery("SELECT [Measures].Members ON COLUMNS, {[Region].[China]} ON ROWS FROM [Sales]");
        for (int i = 0; i < names.length; i++) {
            // Column i holds names[i], which also labels a failed assertion; a delta of 0 demands
            // the exact value.
            assertEquals(names[i], expected[i], Fixture.value(r, i, 0), 0);
        }
    }

    /**
     * Sums absolute values as a long, truncating fractions through longValue. acc is null before
     * the first value, hence the start from 0L, and appendAggregator adds two partial sums.
     */
    public static class AbsSum extends Aggregator {
        public AbsSum() {
            super("absSum");
        }

        public Object appendValue(Object acc, Object value) {
            return (acc == null ? 0L : (Long) acc) + Math.abs(((Number) value).longValue());
        }

        public Object appendAggregator(Object acc1, Object acc2) {
            return (Long) acc1 + (Long) acc2;
        }

        public Object getValue(Object acc) {
            return acc;
        }

        public boolean valueIsCompounded() {
            return false;
        }
    }

    @Test
    public void registeringBeforeAnyLookupKeepsTheBuiltins() throws Exception {
        // A class loader of its own gives a registry that nothing in this JVM has used yet.
        URL[] urls = {Aggregator.class.getProtectionDomain().getCodeSource().getLocation(),
                AggregatorTest.class.getProtectionDomain().getCodeSource().getLocation()};
        // With the platform loader as parent, the application's copy of Aggregator is not visible,
        // so the classes are defined afresh from the two code locations.
        try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
            Class<?> type = loader.loadClass(Aggregator.class.getName());
            // Everything goes through reflection because the loaded Aggregator is a different
            // class from the one compiled into this test. The absSum registration is this
            // registry's first use.
            type.getMethod("registerAggregator", type).invoke(null, loader.loadClass(AbsSum.class.getName()).getConstructor().newInstance());
            Method get = type.getMethod("getAggregator", String.class);
            // Both the built-in sum and the new absSum must then be found, and their names are
            // read through the public name field.
            assertEquals("sum", type.getField("name").get(get.invoke(null, "sum")));
            assertEquals("absSum", type.getField("name").get(get.invoke(null, "absSum")));
        }
    }

    @Test
    public void avgRollsUpFromTheFacts() {
        MdxResult r = Fixture.open().executeMdxQuery("SELECT {[Measures].[Price]} ON COLUMNS, {[Region].[China], [Region].[Beijing]} ON ROWS FROM [Sales]");
        // (10 + 5 + 7 + 2) / 4, not the average of Beijing's and Shanghai's averages
        assertEquals(6, Fixture.value(r, 0, 0), 0);
        // Row 1 is Beijing, whose own facts average 7.
        assertEquals(7, Fixture.value(r, 0, 1), 0);
    }

    @Test
    public void unknownAggregator() {
        // Looking up an unregistered name must throw, and with exactly this message.
        try {
            Aggregator.getAggregator("x");
            fail();
        } catch (OlapException e) {
            assertEquals("Aggregator 'x' not found.", e.getMessage());
        }
    }

    /**
     * AvgValue divides value by count in value's own numeric type. Long 7 / 2 truncates to 3,
     * double gives 3.5, and BigInteger truncates to 3. BigDecimal keeps 3.5 and is compared with
     * compareTo, so scale does not matter.
     */
    @Test
    public void avgValueDividesByTheSumsType() {
        AvgValue avg = new AvgValue();
        avg.count = 2;
        avg.value = 7L;
        assertEquals(3L, avg.getAvgValue());
        avg.value = 7.0;
        assertEquals(3.5, avg.getAvgValue());
        avg.value = BigInteger.valueOf(7);
        assertEquals(BigInteger.valueOf(3), avg.getAvgValue());
        avg.value = new BigDecimal("7");
        assertEquals(0, new BigDecimal("3.5").compareTo((BigDecimal) avg.getAvgValue()));
    }
}
