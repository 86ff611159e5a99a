package kd.epm.eb.algo.olap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Input;
import kd.epm.eb.algo.olap.def.SchemaDef;
import kd.epm.eb.algo.olap.def.SchemaLoader;

/**
 * The test data shared by all tests: demo-schema.xml and these rows. Region: China (Beijing,
 * Shanghai) and USA (New York); Account: Assets > Cash, Bank > Deposit; Period: Y0..Y2. One fact row
 * has no city, one a city the dimension lacks.
 */
public class Fixture {
    /**
     * This column order must match every row in factRows.
     */
    public static final String[] FACT = {"city", "acct", "period", "amount", "cost", "qty", "price"};

    public static List<Object[]> factRows() {
        // Each call builds a new list, so tests that slice it share nothing.
        return Arrays.asList(
                new Object[] {"Beijing", 2, "Y0", -100, 30, 2, 10},
                new Object[] {"Beijing", 4, "Y1", 60, 10, 3, 5},
                new Object[] {"Shanghai", 2, "Y1", 40, 20, 1, 7},
                new Object[] {"Shanghai", 4, "Y2", 50, 5, 4, 2},
                new Object[] {"New York", 2, "Y2", 30, 10, 2, 3},
                new Object[] {null, 2, "Y0", 5, 1, 1, 1},
                new Object[] {"Tokyo", 3, "Y0", 7, 2, 1, 1});
    }

    public static Map<String, Object> tables() {
        // A fresh map on each call lets a test replace one table without affecting others.
        Map<String, Object> tables = new HashMap<String, Object>();
        // seq orders the cities, and w becomes the weight property.
        tables.put("region", new Input(new String[] {"country", "city", "seq", "w"}, Arrays.asList(
                new Object[] {"China", "Beijing", 1, 0.6},
                new Object[] {"China", "Shanghai", 2, 0.4},
                new Object[] {"USA", "New York", 1, 1.0})));
        // Parent-child table: parent_id points at id, and Assets, with a null parent, is the root.
        tables.put("account", new Input(new String[] {"id", "number", "parent_id"}, Arrays.asList(
                new Object[] {1, "Assets", null},
                new Object[] {2, "Cash", 1},
                new Object[] {3, "Bank", 1},
                new Object[] {4, "Deposit", 3})));
        tables.put("period", new Input(new String[] {"period"}, Arrays.asList(
                new Object[] {"Y0"}, new Object[] {"Y1"}, new Object[] {"Y2"})));
        tables.put("fact", new Input(FACT, factRows()));
        return tables;
    }

    public static SchemaDef schema() {
        // Loaded again on each call, so a test that edits the def affects only itself.
        return SchemaLoader.load(Fixture.class.getResourceAsStream("/demo-schema.xml"));
    }

    public static Connection open() {
        return Driver.openConnection(schema(), tables());
    }

    /** A connection run under the given {@link ExecuteModel}. */
    public static Connection open(int executeModel) {
        OlapConfig config = new OlapConfig();
        config.setExecuteModel(executeModel);
        return Driver.openConnection(schema(), tables(), config);
    }

    /** The cell's value as a double; NaN for an empty cell. */
    public static double value(MdxResult result, int column, int row) {
        Object v = result.getCell(new int[] {column, row}).getValue();
        // Any non-null value must be a Number or the cast fails.
        return v == null ? Double.NaN : ((Number) v).doubleValue();
    }

    public static String names(OlapElement[] elements) {
        StringBuilder sb = new StringBuilder();
        for (OlapElement e : elements) {
            // A comma goes only between names, so an empty array gives an empty string.
            sb.append(sb.length() > 0 ? "," : "").append(e.getName());
        }
        return sb.toString();
    }

    /** The names of the members at each position of an axis, joined by "/". */
    public static String names(Axis axis) {
        StringBuilder sb = new StringBuilder();
        for (Position p : axis.getPositions()) {
            StringBuilder name = new StringBuilder();
            for (Member m : p.getMembers()) {
                // Members of one position are joined by '/', and positions by ','.
                name.append(name.length() > 0 ? "/" : "").append(m.getName());
            }
            sb.append(sb.length() > 0 ? "," : "").append(name);
        }
        return sb.toString();
    }
}
