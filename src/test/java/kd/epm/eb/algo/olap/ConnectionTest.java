/*
 * Opens a connection from the schema XML stream and from a loaded schema definition, both over the
 * fixture tables, and checks the cube, its dimensions and member lookup by unique name. It also
 * checks that the fact table can be given as an array of inputs whose rows are read in turn, and
 * that an empty array fails when the connection opens.
 */
package kd.epm.eb.algo.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

import kd.bos.algo.Input;

public class ConnectionTest {

    @Test
    public void opensFromXmlAndFromSchemaDef() {
        Connection con = Driver.openConnection(Fixture.class.getResourceAsStream("/demo-schema.xml"), Fixture.tables());
        Cube cube = con.getSchemaReader().getCube();
        assertEquals("Sales", con.getDefaultCubeName());
        // Dimensions come back in schema order, with Measures last.
        assertEquals("Region,Account,Period,Measures", Fixture.names(cube.getDimensions()));
        assertEquals("[Region].[China].[Beijing]", con.getSchemaReader().getMemberByUniqueName("[Region].[China].[Beijing]").getUniqueName());

        Connection con2 = Driver.openConnection(Fixture.schema(), Fixture.tables());
        assertNotNull(con2.getSchemaReader().getMemberByUniqueName("[Account].[Assets].[Bank].[Deposit]"));
    }

    @Test
    public void inputArrayRowsFollowOneAnother() {
        Map<String, Object> tables = Fixture.tables();
        // Rows 0–1 in the first input and rows 2–6 in the second, so all seven fact rows are still
        // loaded.
        tables.put("fact", new Input[] {
                new Input(Fixture.FACT, Fixture.factRows().subList(0, 2)),
                new Input(Fixture.FACT, Fixture.factRows().subList(2, 7))});
        MdxResult r = Driver.openConnection(Fixture.schema(), tables)
                .executeMdxQuery("SELECT {[Measures].[Amount]} ON COLUMNS, {[Region].[China]} ON ROWS FROM [Sales]");
        // China is Beijing (-100 + 60) plus Shanghai (40 + 50), so 50, the same as with a single
        // input.
        assertEquals(50, Fixture.value(r, 0, 0), 0);

        // An empty input array is rejected while the database is built, before any query runs.
        tables.put("fact", new Input[0]);
        try {
            Driver.openConnection(Fixture.schema(), tables);
            fail();
        } catch (OlapException e) {
            assertEquals("inputs is empty!", e.getMessage());
        }
    }
}
