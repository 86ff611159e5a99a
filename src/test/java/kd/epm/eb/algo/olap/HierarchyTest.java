/*
 * Checks how the schema's two hierarchy kinds are built from the fixture tables. Region is a level
 * hierarchy with an All member and Country/City levels, where cities are ordered by seq and carry
 * a weight property. Account is a parent-child hierarchy built from parent_id, with no All member.
 * Further tests cut the Account tree with maxDepth, show that Engine.build checks columns while
 * buildWithoutCheck does not, and feed JDBC result sets from an in-memory H2 database as tables.
 */
package kd.epm.eb.algo.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

import kd.epm.eb.algo.olap.def.SchemaDef;
import kd.epm.eb.algo.olap.impl.DimensionImpl;
import kd.epm.eb.algo.olap.impl.HierarchyImpl;
import kd.epm.eb.algo.olap.impl.Key;
import kd.epm.eb.algo.olap.impl.LeafMemberIterator;
import kd.epm.eb.algo.olap.impl.Stats;

public class HierarchyTest {

    @Test
    public void levelAndParentChildHierarchies() throws Exception {
        Cube cube = Fixture.open().getSchemaReader().getCube();
        // Ordinals are zero-based in schema order: Region, Account, Period.
        assertEquals(2, cube.getDimensionOrdinal("Period"));
        assertEquals("Measures", cube.getMeasureDimension().getName());
        assertEquals("Amount,Cost,Qty,Price", Fixture.names(cube.getMeasures()));

        Hierarchy region = cube.getDimension("Region").getDefaultHierarchy();
        assertTrue(region.hasAll());
        assertEquals("All,Country,City", Fixture.names(region.getLevels()));
        Member all = region.getDefaultMember();
        assertEquals("All Regions", all.getName());
        // getMembers gives only the root members, here the single All member.
        assertEquals("All Regions", Fixture.names((Member[]) region.getMembers().toArray(new Member[0])));
        // lookupChild may return an element that is not a Member, so its type is checked before
        // the cast.
        Member china = all.lookupChild(null, "China") instanceof Member ? (Member) all.lookupChild(null, "China") : null;
        // ordered by seq, descending
        assertEquals("Shanghai,Beijing", Fixture.names(china.getChildren()));
        // The weight property comes from the region table's w column.
        assertEquals(0.6, ((Member) china.lookupChild(null, "Beijing")).getProperty("weight"));
        // The City level holds all three cities across both countries.
        assertEquals(3, region.getLevels()[2].getMemberList().size());
        assertTrue(cube.getDimension("Region").hasWeight());
        assertFalse(cube.getDimension("Account").hasWeight());

        Hierarchy account = cube.getDimension("Account").getDefaultHierarchy();
        // With no All member, the default is the virtual V$ALL member.
        assertFalse(account.hasAll());
        assertEquals("V$ALL", account.getDefaultMember().getName());
        // The first root of the parent-child tree is Assets, the row whose parent_id is null.
        Member assets = (Member) account.getMembers().get(0);
        assertEquals("Cash,Bank", Fixture.names(assets.getChildren()));
        Member deposit = ((Member) assets.lookupChild(null, "Bank")).getChildren()[0];
        assertEquals("Deposit", deposit.getName());
        // Depth counts from the root: Assets 0, Bank 1, Deposit 2.
        assertEquals(2, deposit.getLevel().getDepth());
        assertEquals("Account", account.getLevels()[0].getName());
        ((HierarchyImpl) account).buildRealChildren();
        // getRealChildren is read only after buildRealChildren has run on the hierarchy.
        assertEquals("Assets", Fixture.names(((HierarchyImpl) account).getRealChildren()));

        StringBuilder leaves = new StringBuilder();
        // Only members with no children pass: Cash and Deposit. The trailing space comes from the
        // append.
        for (Iterator<Member> it = new LeafMemberIterator(((DimensionImpl) cube.getDimension("Account")).memberIterator()); it.hasNext();) {
            leaves.append(it.next().getName()).append(' ');
        }
        assertEquals("Cash Deposit ", leaves.toString());
    }

    @Test
    public void maxDepthCutsTheTree() {
        SchemaDef def = Fixture.schema();
        // A maxDepth of 2 on the Account level stops the tree at Bank, so Deposit is not built.
        def.cube.dimensions[1].hierarchy.levels[0].maxDepth = 2;
        kd.epm.eb.algo.olap.Connection con = Driver.openConnection(def, Fixture.tables());
        Member bank = con.getSchemaReader().getMemberByUniqueName("[Account].[Assets].[Bank]");
        assertTrue(bank.isLeaf());
        MdxResult r = con.executeMdxQuery("SELECT {[Measures].[Amount]} ON COLUMNS, {[Account].[Bank]} ON ROWS FROM [Sales]");
        // Deposit's facts (Beijing 60 and Shanghai 50) now count under Bank. Tokyo's Bank row (7)
        // is left out, as it lies outside the default Region member.
        assertEquals(110, Fixture.value(r, 0, 0), 0);
    }

    @Test
    public void buildChecksColumnsAndBuildWithoutCheckDoesNot() throws Exception {
        SchemaDef def = Fixture.schema();
        // orderBy names a column the region table lacks.
        def.cube.dimensions[0].hierarchy.levels[1].orderBy = "nope";
        try {
            // The checked build fails, and its message names the missing column.
            Engine.build(def, Fixture.tables(), null, null);
            fail();
        } catch (OlapException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("'nope'"));
        }
        // The same bad definition builds without the check; the checked build with null config and
        // stats works on a valid schema.
        assertEquals("Sales", Engine.buildWithoutCheck(def, Fixture.tables(), new OlapConfig(), new Stats()).getDefaultCubeName());
        assertEquals("Sales", Engine.build(Fixture.schema(), Fixture.tables(), null, null).getDefaultCubeName());
    }

    @Test
    public void resultSetIsATable() throws Exception {
        // Tables come from an in-memory H2 database and are passed as open ResultSets in place of
        // Input objects.
        Connection db = DriverManager.getConnection("jdbc:h2:mem:olap");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE f(city VARCHAR(20), acct INT, period VARCHAR(4), amount INT, cost INT, qty INT, price INT)");
        st.execute("INSERT INTO f VALUES ('Beijing', 2, 'Y0', 10, 1, 1, 1), ('Shanghai', 2, 'Y0', 20, 1, 1, 1)");
        st.execute("CREATE TABLE r(country VARCHAR(20), city VARCHAR(20), seq INT, w DOUBLE)");
        st.execute("INSERT INTO r VALUES ('China', 'Beijing', 1, 1), ('China', 'Shanghai', 2, 1)");
        Map<String, Object> tables = Fixture.tables();
        tables.put("fact", db.createStatement().executeQuery("SELECT * FROM f"));
        tables.put("region", db.createStatement().executeQuery("SELECT * FROM r"));
        MdxResult r = Driver.openConnection(Fixture.schema(), tables)
                .executeMdxQuery("SELECT {[Measures].[Amount]} ON COLUMNS, {[Region].[China], [Region].[Shanghai]} ON ROWS FROM [Sales]");
        // China sums both cities: 10 + 20 = 30.
        assertEquals(30, Fixture.value(r, 0, 0), 0);
        assertEquals(20, Fixture.value(r, 0, 1), 0);

        ResultSet rs = st.executeQuery("SELECT city, amount FROM f ORDER BY amount");
        // Key reads the named column of the result set's current row, so it is read only after
        // rs.next().
        Key key = new Key(rs, "amount");
        rs.next();
        assertEquals(10, key.getCurrentValue());
        assertEquals(10, key.getValueFromResultSet(rs));
        // A column the result set lacks gives null rather than an error.
        assertNull(new Key(rs, "nope").getCurrentValue());
        db.close();
    }
}
