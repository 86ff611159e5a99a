/*
 * Exercises query options on a small sales cube opened through Fixture: NON EMPTY and NON FACT
 * EMPTY axis pruning, per-axis filter row lists, the calculation time bound, the refusal of two
 * large non-empty axes, the stream-work execution model, and parsing without running. Each test
 * opens its own connection, runs an MDX string and checks axis member names and cell values, read
 * by column index then row index. Where the stream-work model is involved, results are compared
 * through the cell iterator, since that model's result refuses getCell.
 */
package kd.epm.eb.algo.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.algo.Input;
import kd.epm.eb.algo.olap.impl.MdxResultSimpleImpl;
import kd.epm.eb.algo.olap.mdx.MdxQuery;

public class QueryOptionTest {
    /**
     * The %s slot sits just before the row set so a test can pass either an empty string or an
     * axis option such as NON EMPTY, and the WHERE slices every cell to period Y2.
     */
    private static final String CITY_ROWS = "SELECT {[Measures].[Amount]} ON COLUMNS, %s [Region].[City].Members ON ROWS FROM [Sales] WHERE [Period].[Y2]";

    @Test
    public void nonEmptyRowsDropEmptyRows() {
        MdxResult all = Fixture.open().executeMdxQuery(String.format(CITY_ROWS, ""));
        assertEquals("Shanghai,Beijing,New York", Fixture.names(all.getAxes()[1]));
        // Under Y2 Beijing has no Amount, so NON EMPTY removes it and New York moves from row
        // index 2 to row index 1, which is why its 30 is read at row 1 below.
        MdxResult r = Fixture.open().executeMdxQuery(String.format(CITY_ROWS, "NON EMPTY"));
        assertEquals("Shanghai,New York", Fixture.names(r.getAxes()[1]));
        assertEquals(30, Fixture.value(r, 0, 1), 0);
    }

    @Test
    public void nonEmptyOnBothAxesPrunesRowsAndColumns() {
        // With Amount and Deposit in the slicer, NON EMPTY drops every period and city with no
        // value along its axis; the two remaining corners stay null because pruning removes only
        // whole rows or columns.
        MdxResult r = Fixture.open().executeMdxQuery("SELECT NON EMPTY [Period].Members ON COLUMNS, "
                + "NON EMPTY [Region].[City].Members ON ROWS FROM [Sales] WHERE ([Measures].[Amount], [Account].[Deposit])");
        assertEquals("Y1,Y2", Fixture.names(r.getAxes()[0]));
        assertEquals("Shanghai,Beijing", Fixture.names(r.getAxes()[1]));
        assertEquals(50, Fixture.value(r, 1, 0), 0);
        assertEquals(60, Fixture.value(r, 0, 1), 0);
        assertTrue(r.getCell(new int[] {0, 0}).isNull());
        assertTrue(r.getCell(new int[] {1, 1}).isNull());
    }

    @Test
    public void nonFactEmptyKeepsRowsWithStoredValuesOnly() {
        String query = "WITH MEMBER [Measures].[Y1Amount] AS '([Measures].[Amount], [Period].[Y1])' SELECT {[Measures].[Amount], [Measures].[Y1Amount]} ON COLUMNS, "
                + "%s [Region].[City].Members ON ROWS FROM [Sales] WHERE [Period].[Y2]";
        // Plain NON EMPTY keeps Beijing, since its calculated Y1Amount is not empty even though
        // its stored Y2 Amount is.
        assertEquals("Shanghai,Beijing,New York", Fixture.names(Fixture.open().executeMdxQuery(String.format(query, "NON EMPTY")).getAxes()[1]));
        MdxResult r = Fixture.open().executeMdxQuery(String.format(query, "NON FACT EMPTY"));
        assertEquals("Shanghai,New York", Fixture.names(r.getAxes()[1]));
        // Beijing's Y1Amount (60) goes with its row and does not show under New York
        assertTrue(r.getCell(new int[] {1, 1}).isNull());
        // Three cells against a 2 by 2 grid, so the null New York Y1Amount cell is not counted.
        assertEquals(3, r.getCellCount());
        // The stream-work model must yield the same cells, in the same order, as the classic run.
        assertEquals(cells(r), cells(Fixture.open(ExecuteModel.STREAMWORK).executeMdxQuery(String.format(query, "NON FACT EMPTY"))));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void filterRowsReplaceTheAxisSet() {
        // The first row is a header naming the Region column; Nowhere matches no member and is
        // dropped, while USA is kept although it is a country rather than a city, because the list
        // replaces the axis set.
        List<String[]> rows = Arrays.asList(new String[] {"Region"}, new String[] {"Beijing"}, new String[] {"Nowhere"}, new String[] {"USA"});
        // One entry per axis, in axis order; null leaves the column axis as the query built it.
        MdxResult r = Fixture.open().executeMdxQuery(String.format(CITY_ROWS, ""), new List[] {null, rows});
        assertEquals("Beijing,USA", Fixture.names(r.getAxes()[1]));
        assertEquals(30, Fixture.value(r, 0, 1), 0);
        // a period named like its dimension: the header row is no data row
        Map<String, Object> tables = Fixture.tables();
        tables.put("period", new Input(new String[] {"period"}, Arrays.asList(new Object[] {"Period"}, new Object[] {"Y1"})));
        rows = Arrays.asList(new String[] {"Period"}, new String[] {"Y1"});
        r = Driver.openConnection(Fixture.schema(), tables).executeMdxQuery("SELECT {[Measures].[Amount]} ON COLUMNS, [Period].Members ON ROWS FROM [Sales]", new List[] {null, rows});
        assertEquals("Y1", Fixture.names(r.getAxes()[1]));
        // a column that names no dimension is left out of the row, also under NON EMPTY
        rows = Arrays.asList(new String[] {"Region", "Note"}, new String[] {"Shanghai", "x"});
        // Both execution models must return the same single cell, and its member context must
        // carry no trace of the Note column.
        for (int model : new int[] {ExecuteModel.CLASSIC, ExecuteModel.STREAMWORK}) {
            r = Fixture.open(model).executeMdxQuery(String.format(CITY_ROWS, "NON EMPTY"), new List[] {null, rows});
            assertEquals("Shanghai,V$ALL,Y2,Amount=50;", cells(r));
        }
    }

    @Test
    public void outTimeStopsTheQuery() {
        Connection con = Fixture.open();
        con.setOutTime(-1); // a bound already passed when the body starts
        try {
            con.executeMdxQuery(String.format(CITY_ROWS, ""));
            fail();
        } catch (OlapException e) {
            assertTrue(e.getMessage().startsWith("calc out time."));
        }
    }

    @Test
    public void twoLargeNonEmptyAxesAreRefused() {
        Map<String, Object> tables = Fixture.tables();
        List<Object[]> periods = new ArrayList<Object[]>();
        // Forty periods make each crossjoined axis 40 × 40 = 1600 tuples, and with NON EMPTY on
        // both axes the query is refused instead of returning a result.
        for (int i = 0; i < 40; i++) {
            periods.add(new Object[] {"P" + i});
        }
        tables.put("period", new Input(new String[] {"period"}, periods));
        try {
            Driver.openConnection(Fixture.schema(), tables).executeMdxQuery("SELECT NON EMPTY [Period].Members * [Period].Members ON COLUMNS, "
                    + "NON EMPTY [Period].Members * [Period].Members ON ROWS FROM [Sales]");
            fail();
        } catch (OlapException e) {
            assertTrue(e.getMessage().startsWith("Too much query axis"));
        }
    }

    @Test
    public void streamWorkModelGivesTheSameCells() {
        String query = "SELECT [Period].Members ON COLUMNS, [Region].Members ON ROWS FROM [Sales]";
        MdxResult stream = Fixture.open(ExecuteModel.STREAMWORK).executeMdxQuery(query);
        // The stream-work model returns the simple result type, which serves cells only through
        // getCellIterator.
        assertTrue(stream instanceof MdxResultSimpleImpl);
        assertEquals(cells(Fixture.open().executeMdxQuery(query)), cells(stream));
        try {
            stream.getCell(new int[] {0, 0});
            fail();
        } catch (OlapException e) {
            assertEquals("Not supported now, please use getCellIterator().", e.getMessage());
        }
    }

    /**
     * Renders each cell as its member-context names, '=', its value and ';', giving one string
     * that can compare results from either model, including results that refuse getCell.
     */
    private static String cells(MdxResult r) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<Cell> it = r.getCellIterator(); it.hasNext();) {
            Cell c = it.next();
            sb.append(Fixture.names(c.getMemberContext())).append('=').append(c.getValue()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void parseWithoutRunning() {
        Connection con = Fixture.open();
        MdxQuery q = con.parseQuery("SELECT {[Measures].[Amount]} ON ROWS, [Period].Members ON COLUMNS FROM [Sales]");
        assertEquals("COLUMNS", q.getAxes()[0].getName());
        assertEquals("[Period].Members", q.getAxes()[0].getExp().toString());
        assertEquals("([Measures].[Amount] * 2)", con.parseExpression("[Measures].[Amount] * 2").toString());
        try {
            con.parseQuery("SELECT {[Measures].[Amount]} ON COLUMNS\nFORM [Sales]");
            fail();
        } catch (OlapException e) {
            assertEquals("Syntax error at line 2, column 1: 'FROM' expected but 'FORM' found.", e.getMessage());
        }
        // Parsing alone must leave the database with no cube data loaded.
        assertNull(((kd.epm.eb.algo.olap.impl.ConnectionImpl) con).getDatabase().getCubeData());
    }
}
