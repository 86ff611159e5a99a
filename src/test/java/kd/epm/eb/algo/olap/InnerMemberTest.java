/*
 * Checks the engine's virtual members against the fixture rows. V$ALL covers the normal cities and
 * the city-less row, V$ALL_WITH_OTHER also takes the unknown city, V$NULL takes the city-less row
 * and V$OTHER takes the unknown city. The tests also check that a hierarchy with no All member
 * falls back to V$ALL, and that captions come from schema properties or from locale resources set
 * on Engine.
 */
package kd.epm.eb.algo.olap;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

import kd.epm.eb.algo.olap.def.SchemaDef;

public class InnerMemberTest {

    @Test
    public void innerMembersInQueries() {
        Connection con = Fixture.open();
        MdxResult r = con.executeMdxQuery("SELECT {[Measures].[Amount], [Measures].[V$COUNTMEASURE]} ON COLUMNS, "
                + "{[Region].[V$ALL], [Region].[V$ALL_WITH_OTHER], [Region].[V$NULL], [Region].[V$OTHER]} ON ROWS FROM [Sales]");
        // V$ALL is -100 + 60 + 40 + 50 + 30 + 5 = 85; adding Tokyo's 7 gives 92.
        double[] amounts = {85, 92, 5, 7};
        // V$COUNTMEASURE counts fact rows: six without Tokyo, seven with it, and one each for the
        // null and other members.
        double[] counts = {6, 7, 1, 1};
        for (int i = 0; i < 4; i++) {
            assertEquals(amounts[i], Fixture.value(r, 0, i), 0);
            assertEquals(counts[i], Fixture.value(r, 1, i), 0);
        }
        // the null member has data, so it joined the root members
        assertEquals("All Regions,V$NULL", Fixture.names((Member[]) con.getSchemaReader().getCube().getDimension("Region")
                .getDefaultHierarchy().getMembers().toArray(new Member[0])));
        assertEquals("Null", con.getSchemaReader().getMemberByUniqueName("[Region].[V$NULL]").getCaption());
    }

    @Test
    public void hierarchyWithoutAllDefaultsToVAll() {
        MdxResult r = Fixture.open().executeMdxQuery("SELECT {[Measures].[Amount]} ON COLUMNS, {[Period].[Y0]} ON ROWS FROM [Sales]");
        // The second context member is Account's, which has no All member and so defaults to
        // V$ALL.
        assertEquals("V$ALL", Fixture.names(r.getCell(new int[] {0, 0}).getMemberContext()).split(",")[1]);
        // Only Beijing's -100 counts: the city-less and Tokyo rows in Y0 fall outside the default
        // All Regions member.
        assertEquals(-100, Fixture.value(r, 0, 0), 0);
    }

    @Test
    public void captionsFromHierarchyPropertiesAndResources() {
        SchemaDef def = Fixture.schema();
        // A caption set on the hierarchy definition replaces the default caption of V$OTHER.
        def.cube.dimensions[0].hierarchy.virtualOtherMemberCaption = "Elsewhere";
        Connection con = Driver.openConnection(def, Fixture.tables());
        assertEquals("Elsewhere", con.getSchemaReader().getMemberByUniqueName("[Region].[V$OTHER]").getCaption());
        assertEquals("All", con.getSchemaReader().getMemberByUniqueName("[Account].[V$ALL]").getCaption());
        assertEquals("All Region", con.getSchemaReader().getCube().getDimension("Region").getDefaultHierarchy().getAllMemberCaption());
    }

    @Test
    public void localeResources() {
        Properties zh = new Properties();
        // A whole Properties set is installed for a locale, and single keys are added with
        // setResource.
        zh.setProperty("V$NULL", "空");
        Engine.setLocalResource(Locale.CHINA, zh);
        Engine.setResource(Locale.CHINA, "V$OTHER", "其他");
        assertEquals("空", Engine.getResource(Locale.CHINA, "V$NULL"));
        assertEquals("其他", Engine.getResources(Locale.CHINA).getProperty("V$OTHER"));
        // For a locale with nothing set, the lookup falls back to the default caption "Null".
        assertEquals("Null", Engine.getResource(Locale.FRANCE, "V$NULL"));
        // A key found nowhere returns the given default.
        assertEquals("x", Engine.getResource(Locale.FRANCE, "nothing", "x"));
    }
}
