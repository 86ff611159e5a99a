/*
 * Runs a query from end to end. It builds three in-memory Input tables, opens a connection with a
 * schema read from the classpath, executes the query and prints a text grid. The map keys region,
 * month and fact name the data passed to the connection. Column positions print across the top and
 * row positions down the left, with each cell shown by its formatted value.
 */
package kd.epm.eb.algo.olap.example;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.Input;
import kd.epm.eb.algo.olap.Axis;
import kd.epm.eb.algo.olap.Connection;
import kd.epm.eb.algo.olap.Driver;
import kd.epm.eb.algo.olap.MdxResult;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.Position;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 示例：在内存中的几张表上打开一个连接，执行参数给出的MDX查询（没有参数时执行默认查询），打印坐标轴和格子的值。
 */
public class OlapExample {
    private static final String DEFAULT_QUERY = "SELECT CrossJoin({[Measures].[Amount], [Measures].[Quantity]}, [Month].[Month].Members) ON COLUMNS, "
            + "[Region].Members ON ROWS FROM [Sales]";

    public static void main(String[] args) {
        BasicConfigurator.configure();
        // The WARN level keeps log4j console output from mixing with the printed grid.
        Logger.getRootLogger().setLevel(Level.WARN);
        Map<String, Object> tables = new HashMap<String, Object>();
        tables.put("region", new Input(new String[] {"country", "city"}, Arrays.asList(
                new Object[] {"China", "Beijing"},
                new Object[] {"China", "Shanghai"},
                new Object[] {"USA", "New York"})));
        tables.put("month", new Input(new String[] {"month", "no"}, Arrays.asList(
                new Object[] {"Jan", 1}, new Object[] {"Feb", 2})));
        tables.put("fact", new Input(new String[] {"city", "month", "amount", "qty"}, Arrays.asList(
                new Object[] {"Beijing", "Jan", 100.0, 1},
                new Object[] {"Beijing", "Feb", 150.0, 2},
                new Object[] {"Shanghai", "Jan", 80.0, 1},
                new Object[] {"Shanghai", "Feb", 120.0, 3},
                new Object[] {"New York", "Jan", 200.0, 2},
                new Object[] {"New York", "Feb", 50.0, 1})));
        Connection con = Driver.openConnection(OlapExample.class.getResourceAsStream("sample-schema.xml"), tables);
        // Command-line arguments are joined with spaces, so a query can be passed without quoting.
        String query = args.length > 0 ? String.join(" ", args) : DEFAULT_QUERY;
        System.out.println(query);
        MdxResult result = con.executeMdxQuery(query);
        // The first two axes are read as columns and rows, so a query without an ON ROWS axis
        // throws ArrayIndexOutOfBoundsException here.
        Axis columns = result.getAxes()[0];
        Axis rows = result.getAxes()[1];
        // The 24-character blank matches the width of the row labels. Each column is 20 characters
        // wide and right-aligned.
        StringBuilder line = new StringBuilder(String.format("%-24s", ""));
        for (Position p : columns.getPositions()) {
            line.append(String.format("%20s", names(p)));
        }
        System.out.println(line);
        for (int r = 0; r < rows.getPositionCount(); r++) {
            line = new StringBuilder(String.format("%-24s", names(rows.getPosition(r))));
            for (int c = 0; c < columns.getPositionCount(); c++) {
                // Coordinates follow axis order, column first and then row, so {c, r}. A null
                // formatted value prints as blank.
                String v = result.getCell(new int[] {c, r}).getFormattedValue();
                line.append(String.format("%20s", v == null ? "" : v));
            }
            System.out.println(line);
        }
        con.close();
    }

    /**
     * Joins member names with "/", so a crossjoin position of Amount and Jan prints "Amount/Jan".
     */
    private static String names(Position position) {
        StringBuilder sb = new StringBuilder();
        for (Member m : position.getMembers()) {
            sb.append(sb.length() > 0 ? "/" : "").append(m.getName());
        }
        return sb.toString();
    }
}
