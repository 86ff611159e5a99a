/*
 * Adds two measures to the fixture schema and attaches a member formula to each. Revenue is
 * computed as Qty * Price on leaf cells and summed upward, and Bonus doubles Amount only within
 * the Beijing scope. The tests check values at leaf and parent cells, and a parent only partly
 * inside the scope gets formula values from its scoped children and stored values from the rest.
 * They also check that the query's cell-calculation set includes the formula member and how the
 * scope indexes answer for members inside, above and outside the scope.
 */
package kd.epm.eb.algo.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.epm.eb.algo.olap.def.MeasureDef;
import kd.epm.eb.algo.olap.def.SchemaDef;
import kd.epm.eb.algo.olap.impl.BBFilterIndexes;
import kd.epm.eb.algo.olap.impl.ConnectionImpl;
import kd.epm.eb.algo.olap.mdx.MdxQuery;
import kd.epm.eb.algo.olap.mdx.SchemaReader;

public class MemberFormulaTest {

    /**
     * Revenue = Qty * Price on leaf cells; Bonus = Amount * 2 inside {[Region].[Beijing]}, stored
     * amounts elsewhere.
     */
    private static Connection open() {
        SchemaDef def = Fixture.schema();
        // Grows the measure array to six entries, so slots 4 and 5 hold the new measures.
        def.cube.measures = Arrays.copyOf(def.cube.measures, 6);
        def.cube.measures[4] = measure("Revenue", "revenue");
        def.cube.measures[5] = measure("Bonus", "amount");
        def.cube.memberExpressions = new MemberExpression[] {
                expression("[Measures].[Revenue]", "[Measures].[Qty] * [Measures].[Price]", "leaf", null),
                expression("[Measures].[Bonus]", "[Measures].[Amount] * 2", "all", "{[Region].[Beijing]}")};
        return Driver.openConnection(def, Fixture.tables());
    }

    private static MeasureDef measure(String name, String column) {
        MeasureDef m = new MeasureDef();
        m.name = name;
        m.column = column;
        return m;
    }

    private static MemberExpression expression(String member, String formula, String leaf, String scope) {
        MemberExpression e = new MemberExpression();
        e.member = member;
        e.formula = formula;
        e.leaf = leaf;
        e.scope = scope;
        return e;
    }

    @Test
    public void leafFormulaRollsUpTheLeafProducts() {
        MdxResult r = open().executeMdxQuery("SELECT NON EMPTY {[Measures].[Revenue]} ON COLUMNS, "
                + "{([Region].[Beijing], [Account].[Cash], [Period].[Y0]), ([Region].[Beijing], [Account].[V$ALL], [Period].[V$ALL]), "
                + "([Region].[China], [Account].[V$ALL], [Period].[V$ALL])} ON ROWS FROM [Sales]");
        assertEquals("Revenue", Fixture.names(r.getAxes()[0]));
        // Beijing, Cash, Y0 is one fact row: Qty 2 times Price 10.
        assertEquals(2 * 10, Fixture.value(r, 0, 0), 0);
        // Beijing over all accounts and periods adds its second row: 3 * 5.
        assertEquals(2 * 10 + 3 * 5, Fixture.value(r, 0, 1), 0);
        // the sum of the leaf products, not Qty(China) * Price(China) = 10 * 6
        assertEquals(2 * 10 + 3 * 5 + 1 * 7 + 4 * 2, Fixture.value(r, 0, 2), 0);
    }

    @Test
    public void scopedFormulaAndPartlyCoveredParent() {
        Connection con = open();
        MdxResult r = con.executeMdxQuery("SELECT {[Measures].[Bonus]} ON COLUMNS, "
                + "{[Region].[Beijing], [Region].[Shanghai], [Region].[China], [Region].[USA], [Region].[All Regions]} ON ROWS FROM [Sales]");
        // Beijing is in scope, so its Amount of -100 + 60 is doubled to -80.
        assertEquals(2 * (-100 + 60), Fixture.value(r, 0, 0), 0);
        // Shanghai is out of scope and keeps its stored amounts, 40 + 50 = 90.
        assertEquals(40 + 50, Fixture.value(r, 0, 1), 0);
        // China rolls up its children's Bonus values, -80 + 90 = 10, rather than doubling its own
        // Amount.
        assertEquals(2 * (-100 + 60) + 40 + 50, Fixture.value(r, 0, 2), 0);
        assertEquals(30, Fixture.value(r, 0, 3), 0);
        // All Regions adds USA's stored 30, giving 40.
        assertEquals(2 * (-100 + 60) + 40 + 50 + 30, Fixture.value(r, 0, 4), 0);

        SchemaReader reader = con.getSchemaReader();
        MdxQuery q = con.parseQuery("SELECT {[Measures].[Amount]} ON COLUMNS FROM [Sales]");
        // Bonus is in the set even though the query does not name it.
        assertTrue(q.getCellCalculationMemberSet(null).contains(reader.getMemberByUniqueName("[Measures].[Bonus]")));
        BBFilterIndexes scope = reader.getCube().getMeasureDimension().buildScopeIndexes(
                ((ConnectionImpl) con).getDatabase().getEvaluateContext().createEvaluator());
        // validate holds only for members inside the scope, such as Beijing.
        assertTrue(scope.validate(new Member[] {reader.getMemberByUniqueName("[Region].[Beijing]")}));
        assertFalse(scope.validate(new Member[] {reader.getMemberByUniqueName("[Region].[China]")}));
        // inBBFilter also holds for a parent like China that has a scope member below it, but not
        // for USA.
        assertTrue(scope.inBBFilter(new Member[] {reader.getMemberByUniqueName("[Region].[China]")}));
        assertFalse(scope.inBBFilter(new Member[] {reader.getMemberByUniqueName("[Region].[USA]")}));
    }
}
