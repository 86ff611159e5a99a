/*
 * Builds a database without the column check, opens a connection on it and walks the cube-data
 * lifecycle: no data until rollUpBuild, then the same data object kept across a query build and
 * handed out by name. It then reads cells directly and through an iterator, prints statistics and
 * clears and restores the data. Closing the connection drops the database's schema. A second test
 * reads cell values and formats from a query result and round-trips a Formatter through Java
 * serialization.
 */
package kd.epm.eb.algo.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

import org.junit.Test;

import kd.epm.eb.algo.olap.cubedata.ICubeData;
import kd.epm.eb.algo.olap.impl.Stats;
import kd.epm.eb.algo.olap.mdx.SchemaReader;
import kd.epm.eb.algo.olap.util.Util;

public class DatabaseTest {

    @Test
    public void databaseLifecycle() throws Exception {
        Stats stats = new Stats();
        Database db = Engine.buildWithoutCheck(Fixture.schema(), Fixture.tables(), new OlapConfig(), stats);
        Connection con = Driver.openConnection(db, stats);
        // Cube data exists only after rollUpBuild, which returns the database itself.
        assertNull(db.getCubeData());
        assertSame(db, db.rollUpBuild());
        ICubeData data = db.getCubeData();
        // Building for a parsed query reuses the rolled-up data rather than replacing it.
        db.build(con.parseQuery("SELECT {[Measures].[Amount]} ON COLUMNS, {[Region].[China]} ON ROWS FROM [Sales]"), null);
        assertSame(data, db.getCubeData());
        assertSame(data, db.getCubeDataReader("Sales"));

        SchemaReader reader = con.getSchemaReader();
        Member china = reader.getMemberByUniqueName("[Region].[China]");
        // With only China given, the cell is China's Amount: -100 + 60 + 40 + 50 = 50.
        assertEquals(50L, db.getCellReader().get(new Member[] {china}));
        // China's Cost: 30 + 10 + 20 + 5 = 65.
        assertEquals(65L, con.getCellReader().get(new Member[] {china, reader.getMemberByUniqueName("[Measures].[Cost]")}));
        // New York has facts only in Y2, so Y0 gives the engine's null value, not Java null.
        assertEquals(Util.nullValue, con.getCellReader().get(new Member[] {reader.getMemberByUniqueName("[Period].[Y0]"),
                reader.getMemberByUniqueName("[Region].[USA]")}));
        int cells = 0;
        for (Iterator<Cell> it = con.cellIterator(); it.hasNext(); it.next()) {
            cells++;
        }
        // The iterator yields 35 cells.
        assertEquals(7 * 5, cells);

        db.printStatistics(stats);
        // Seven fact rows were loaded, counting the row with no city and the row with an unknown
        // city.
        assertTrue(stats.toString(), stats.toString().contains("Facts: 7"));
        assertEquals("Sales", con.getDefaultCubeName());
        assertSame(db.getMetadataAPI(), con.getMetadataAPI());

        // Setting null data for the cube clears it; the test then puts the same data back.
        db.setData("Sales", null);
        assertNull(db.getCubeData());
        db.setData("Sales", data);
        con.close();
        // Closing the connection releases the database's schema.
        assertNull(db.schema);
    }

    @Test
    public void cellsAndFormatting() throws Exception {
        MdxResult r = Fixture.open().executeMdxQuery("SELECT {[Measures].[Amount], [Measures].[Cost]} ON COLUMNS, "
                + "{[Region].[Beijing], [Region].[New York]} ON ROWS FROM [Sales] WHERE [Period].[Y0]");
        // Row 0, column 0 is Beijing's Amount in Y0: the single fact row -100.
        Cell cell = r.getCell(new int[] {0, 0});
        assertEquals(-100L, cell.getValue());
        assertEquals("-100", cell.getFormattedValue());
        assertEquals("#,##0.00", cell.getFormatString());
        // Account has no All member, so its slot in the context is the virtual V$ALL member.
        assertEquals("Beijing,V$ALL,Y0,Amount", Fixture.names(cell.getMemberContext()));
        // New York has no Y0 facts, so its Cost cell is empty and has no formatted text.
        assertTrue(r.getCell(new int[] {1, 1}).isNull());
        assertNull(r.getCell(new int[] {1, 1}).getFormattedValue());

        Formatter f = new Formatter("#,##0");
        // Both Java null and the engine's null value format to null.
        assertNull(f.format(null));
        assertNull(f.format(Util.nullValue));
        // A non-numeric value is passed through unchanged.
        assertEquals("s", f.format("s"));
        assertEquals("5", f.format(5));
        f.setColor("red");
        f.setBgColor("blue");
        // Serializing and reading the Formatter back keeps the foreground and background colours.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(f);
        Formatter g = (Formatter) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("red", g.getColor());
        assertEquals("blue", g.getBgColor());
    }
}
