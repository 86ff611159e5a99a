/*
 * Checks that query cells aggregate their fact rows up the Region hierarchy and that the WHERE
 * slicer accepts exactly one tuple. The first test runs a parsed query object and compares a
 * parent's cells with the sums of its children; the second checks which slicer forms are accepted
 * or refused, in both execution models.
 */
package kd.epm.eb.algo.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class QueryTest {

    @Test
    public void cellsAreSumsOfTheirFactRows() {
        Connection con = Fixture.open();
        MdxResult r = con.executeMdxQuery(con.parseQuery("SELECT {[Measures].[Amount], [Measures].[Cost]} ON COLUMNS, "
                + "{[Region].[China], [Region].[Beijing], [Region].[Shanghai]} ON ROWS FROM [Sales] WHERE [Period].[Y1]"));
        assertEquals("Amount,Cost", Fixture.names(r.getAxes()[0]));
        assertEquals("China,Beijing,Shanghai", Fixture.names(r.getAxes()[1]));
        assertEquals("Y1", Fixture.names(r.getSlicerAxis()));
        assertEquals(60, Fixture.value(r, 0, 1), 0);
        assertEquals(20, Fixture.value(r, 1, 2), 0);
        // A parent's cell must equal the sum of its children: China equals Beijing plus Shanghai,
        // for Amount here and for Cost on the next line.
        assertEquals(Fixture.value(r, 0, 1) + Fixture.value(r, 0, 2), Fixture.value(r, 0, 0), 0);
        assertEquals(Fixture.value(r, 1, 1) + Fixture.value(r, 1, 2), Fixture.value(r, 1, 0), 0);
        assertEquals(6, r.getCellCount());
    }

    @Test
    public void slicerTakesOneMemberPerHierarchy() {
        try {
            // Two members of one hierarchy in a tuple give no single slice, so the query is
            // refused.
            Fixture.open().executeMdxQuery("SELECT {[Measures].[Amount]} ON COLUMNS, {[Region].[China]} ON ROWS FROM [Sales] "
                    + "WHERE ([Period].[Y0], [Period].[Y1])");
            fail();
        } catch (OlapException e) {
            assertEquals("Slice only support one tuple.", e.getMessage());
        }
        for (int model : new int[] {ExecuteModel.CLASSIC, ExecuteModel.STREAMWORK}) {
            Connection con = Fixture.open(model);
            String query = "SELECT {[Measures].[Amount]} ON COLUMNS, {[Region].[China]} ON ROWS FROM [Sales] WHERE %s";
            // a set of members of other hierarchies is one tuple
            assertEquals(60.0, ((Number) con.executeMdxQuery(String.format(query, "{[Period].[Y1], [Account].[Deposit]}")).getCellIterator().next().getValue()).doubleValue(), 0);
            try {
                // A set holding two members of the same hierarchy would make two tuples, so this
                // form is refused in each model.
                con.executeMdxQuery(String.format(query, "{[Period].[Y1], [Period].[Y2]}"));
                fail();
            } catch (OlapException e) {
                assertEquals("Slice only support one tuple.", e.getMessage());
            }
        }
    }
}
