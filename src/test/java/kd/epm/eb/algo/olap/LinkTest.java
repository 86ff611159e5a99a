/*
 * Builds a second cube, Budget, from the fixture schema cut down to Region and Amount over its own
 * budget table. It links that cube into the Sales connection, where a calculated member reads
 * Budget values at the current Region member. It also uses a LinkCellReader directly, with members
 * from the Sales cube, and checks that a link value that is not a member name is rejected.
 */
package kd.epm.eb.algo.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import kd.bos.algo.Input;
import kd.epm.eb.algo.olap.def.DimensionDef;
import kd.epm.eb.algo.olap.def.MeasureDef;
import kd.epm.eb.algo.olap.def.SchemaDef;
import kd.epm.eb.algo.olap.impl.ConnectionImpl;
import kd.epm.eb.algo.olap.impl.LinkCellReader;

public class LinkTest {

    /** A Budget cube by Region only. */
    private static Connection budget() {
        SchemaDef def = Fixture.schema();
        // The cube keeps only the first dimension (Region) and the first measure (Amount) and
        // reads the budget table; calculated members are cleared.
        def.cube.name = "Budget";
        def.cube.table = "budget";
        def.cube.dimensions = new DimensionDef[] {def.cube.dimensions[0]};
        def.cube.measures = new MeasureDef[] {def.cube.measures[0]};
        def.cube.calculatedMembers = null;
        Map<String, Object> tables = Fixture.tables();
        tables.put("budget", new Input(new String[] {"city", "amount"}, Arrays.asList(
                new Object[] {"Beijing", 200}, new Object[] {"Shanghai", 100}, new Object[] {"New York", 300})));
        return Driver.openConnection(def, tables);
    }

    @Test
    public void queryReadsTheLinkedCube() {
        Connection actual = Fixture.open();
        // Registers the Budget connection under the name used as the first part of
        // [Budget].[Measures].[Amount].
        actual.addLink("Budget", budget());
        MdxResult r = actual.executeMdxQuery("WITH MEMBER [Measures].[Plan] AS '[Budget].[Measures].[Amount]' "
                + "SELECT {[Measures].[Amount], [Measures].[Plan]} ON COLUMNS, [Region].Members ON ROWS FROM [Sales]");
        // Cities are listed in descending seq order, and V$NULL is a root member because the fact
        // table has a city-less row.
        assertEquals("All Regions,China,Shanghai,Beijing,USA,New York,V$NULL", Fixture.names(r.getAxes()[1]));
        // Budget rows for All Regions, China, Shanghai, Beijing, USA and New York: 600 = 200 + 100
        // + 300, and China = 100 + 200.
        double[] plan = {600, 300, 100, 200, 300, 300};
        for (int i = 0; i < plan.length; i++) {
            assertEquals(plan[i], Fixture.value(r, 1, i), 0);
        }
        assertEquals(50, Fixture.value(r, 0, 1), 0);
    }

    @Test
    public void linkCellReader() {
        Connection actual = Fixture.open();
        LinkCellReader reader = new LinkCellReader((ConnectionImpl) budget());
        Member[] carry = {actual.getSchemaReader().getMemberByUniqueName("[Region].[China].[Shanghai]"),
                actual.getSchemaReader().getMemberByUniqueName("[Period].[Y1]")};
        // The Shanghai member from Sales finds Shanghai's budget of 100; the Y1 member does not
        // change the result.
        assertEquals(100L, reader.get(carry, new String[] {"[Measures].[Amount]"}));
        try {
            // A link value that is an expression rather than a member name throws, and the message
            // quotes the value.
            reader.get(carry, new String[] {"1 + 2"});
            fail();
        } catch (OlapException e) {
            assertEquals("LinkValue 1 + 2 is not member.", e.getMessage());
        }
    }
}
