/*
 * Runs MDX queries that exercise the built-in set functions (level members, tuples, CrossJoin, the
 * * operator, Aggregate, Intersect), the financial functions NPV and IRR, calculated members with
 * solve order, and named sets. It also registers user-defined functions on a database's UDF table
 * before opening connections to it. One returns a scalar and one returns a null set, and the null
 * set is run under both execute models. Expected values are worked out by hand from the fixture's
 * fact rows.
 */
package kd.epm.eb.algo.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.impl.Stats;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.FunCall;
import kd.epm.eb.algo.olap.mdx.FunDefBase;
import kd.epm.eb.algo.olap.mdx.FuncResolver;
import kd.epm.eb.algo.olap.mdx.Syntax;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.calc.impl.AbstractCalc;
import kd.epm.eb.algo.olap.mdx.calc.impl.AbstractListCalc;

public class FunctionTest {

    /**
     * Puts the given row set against the Amount column only, so column 0 is always Amount.
     */
    private static MdxResult query(String rows) {
        return Fixture.open().executeMdxQuery("SELECT {[Measures].[Amount]} ON COLUMNS, " + rows + " ON ROWS FROM [Sales]");
    }

    @Test
    public void setFunctions() {
        // Level 1 is Country, because level 0 is the All level.
        assertEquals("China,USA", Fixture.names(query("[Region].Levels(1).Members").getAxes()[1]));
        assertEquals("China,USA", Fixture.names(query("[Region].[Country].Members").getAxes()[1]));
        MdxResult r = query("{([Region].[China], [Period].[Y1]), ([Region].[USA], [Period].[Y2])}");
        assertEquals("China/Y1,USA/Y2", Fixture.names(r.getAxes()[1]));
        // USA in Y2 is the single New York row, 30; China in Y1 is 60 + 40 = 100.
        assertEquals(30, Fixture.value(r, 0, 1), 0);
        // The first set varies slowest: each country is paired with Y1 and then Y2.
        assertEquals("China/Y1,China/Y2,USA/Y1,USA/Y2", Fixture.names(query("CrossJoin([Region].[Country].Members, {[Period].[Y1], [Period].[Y2]})").getAxes()[1]));
        r = query("{[Region].[China]} * [Period].[Y2]");
        assertEquals("China/Y2", Fixture.names(r.getAxes()[1]));
        // The * operator crosses China with Y2, which holds only Shanghai's 50.
        assertEquals(50, Fixture.value(r, 0, 0), 0);
        r = Fixture.open().executeMdxQuery("WITH MEMBER [Region].[BJNY] AS 'Aggregate({[Region].[Beijing], [Region].[New York]})' "
                + "SELECT {[Measures].[Amount], [Measures].[Price]} ON COLUMNS, {[Region].[BJNY]} ON ROWS FROM [Sales]");
        // Aggregate sums Amount over both cities: -100 + 60 + 30 = -10.
        assertEquals(-10, Fixture.value(r, 0, 0), 0);
        // avg of Beijing (15 / 2 = 7, a Long sum divides as Long) and New York (3)
        assertEquals(5, Fixture.value(r, 1, 0), 0);
    }

    @Test
    public void intersectWithAndWithoutAll() {
        String sets = "{[Region].[China], [Region].[USA], [Region].[China]}, {[Region].[China], [Region].[Beijing]}";
        // Intersect without ALL keeps China once and drops the duplicate; Beijing is not in the
        // first set.
        assertEquals("China", Fixture.names(query("Intersect(" + sets + ")").getAxes()[1]));
        // With ALL, each duplicate in the first set that matches is kept, so China appears twice.
        assertEquals("China,China", Fixture.names(query("Intersect(" + sets + ", ALL)").getAxes()[1]));
    }

    @Test
    public void npvAndIrr() {
        MdxResult r = Fixture.open().executeMdxQuery("WITH MEMBER [Period].[NPV] AS 'NPV([Period].Members, 0.1)' "
                + "MEMBER [Period].[IRR] AS 'IRR([Period].Members)' MEMBER [Period].[IRR2] AS 'IRR([Period].Members, 0.5)' "
                + "SELECT {[Measures].[Amount], [Measures].[Cost]} ON COLUMNS, {[Period].[NPV], [Period].[IRR], [Period].[IRR2]} ON ROWS "
                + "FROM [Sales] WHERE [Region].[China]");
        // China's Amount by period: Y0 is -100 (Beijing), Y1 is 60 + 40 = 100 and Y2 is 50
        // (Shanghai).
        double[] flows = {-100, 100, 50};
        // NPV discounts the first period by one full period, so the divisors are 1.1, 1.21 and
        // 1.331.
        assertEquals(-100 / 1.1 + 100 / 1.21 + 50 / 1.331, Fixture.value(r, 0, 0), 1e-9);
        for (int row = 1; row <= 2; row++) {
            // IRR, with or without a guess of 0.5, must be a rate at which the flows discounted
            // from period 0 sum to zero.
            double irr = Fixture.value(r, 0, row);
            double npv = 0;
            for (int i = 0; i < flows.length; i++) {
                npv += flows[i] / Math.pow(1 + irr, i);
            }
            assertEquals(0, npv, 1e-9);
        }
        // costs are all positive: no rate makes them 0
        assertTrue(r.getCell(new int[] {1, 1}).isNull());
    }

    @Test
    public void calculatedMembersAndNamedSets() {
        Connection con = Fixture.open();
        String ratio = "WITH MEMBER [Measures].[Ratio] AS '[Measures].[Amount] / [Measures].[Cost]', SOLVE_ORDER = %d "
                + "MEMBER [Period].[Diff] AS '[Period].[Y2] - [Period].[Y0]', SOLVE_ORDER = %d "
                + "SET [Countries] AS '{[Region].[China], [Region].[USA]}' "
                + "SELECT {[Measures].[Ratio], [Measures].[Profit]} ON COLUMNS, [Countries] ON ROWS FROM [Sales] WHERE [Period].[Diff]";
        // Diff has the higher solve order, so it is applied last, as a difference of ratios: 50/5
        // for Y2 minus -100/30 for Y0.
        MdxResult r = con.executeMdxQuery(String.format(ratio, 1, 2));
        assertEquals("China,USA", Fixture.names(r.getAxes()[1]));
        assertEquals(50.0 / 5 - -100.0 / 30, Fixture.value(r, 0, 0), 1e-9);
        r = con.executeMdxQuery(String.format(ratio, 2, 1));
        // With the orders swapped, Ratio is applied last, as a ratio of differences: (50 - -100) /
        // (5 - 30).
        assertEquals((50.0 - -100) / (5 - 30), Fixture.value(r, 0, 0), 1e-9);
        // Profit = Amount - Cost, from the schema
        assertEquals((50 - 5) - (-100 - 30), Fixture.value(r, 1, 0), 0);
        // Members defined in the query's WITH clause are not added to the cube; only the schema's
        // Profit is listed.
        assertEquals("Profit", Fixture.names(con.getSchemaReader().getCube().getCalculatedMembers()));
    }

    @Test
    public void userDefinedFunction() throws Exception {
        Stats stats = new Stats();
        // The database is built directly so that functions can be registered on its UDF table
        // before a connection is opened.
        Database db = Engine.buildWithoutCheck(Fixture.schema(), Fixture.tables(), new OlapConfig(), stats);
        db.getUdfTable().register(new FuncResolver("Twice", Syntax.Function) {
            public FunDefBase resolve(Exp[] args) {
                // Resolves only a one-argument call; any other count gives null.
                return args.length != 1 ? null : new FunDefBase(this, FunDefBase.SCALAR, new int[] {FunDefBase.SCALAR}) {
                    public Calc compileCall(FunCall call, ExpCompiler compiler) {
                        final Calc arg = compiler.compileScalar(call.getArg(0));
                        return new AbstractCalc(call) {
                            public Object evaluate(Evaluator evaluator) {
                                // Goes through the value's string form into BigDecimal, so any
                                // numeric type can be doubled.
                                return new BigDecimal(arg.evaluate(evaluator).toString()).multiply(new BigDecimal(2));
                            }
                        };
                    }
                };
            }
        });
        MdxResult r = Driver.openConnection(db, stats).executeMdxQuery("WITH MEMBER [Measures].[X] AS 'Twice([Measures].[Cost])' "
                + "SELECT {[Measures].[X]} ON COLUMNS, {[Region].[USA]} ON ROWS FROM [Sales]");
        // USA's Cost is New York's 10, doubled to 20.
        assertEquals(20, Fixture.value(r, 0, 0), 0);
        // a set function that gives null leaves its axis empty, in both execute models
        db.getUdfTable().register(new FuncResolver("NoSet", Syntax.Function) {
            public FunDefBase resolve(Exp[] args) {
                // Resolves for any arguments as a set function with no declared parameter types.
                return new FunDefBase(this, FunDefBase.SET, new int[0]) {
                    public Calc compileCall(FunCall call, ExpCompiler compiler) {
                        return new AbstractListCalc(call, new Calc[0]) {
                            public IList evaluateList(Evaluator evaluator) {
                                return null;
                            }
                        };
                    }
                };
            }
        });
        String query = "SELECT {[Measures].[Amount]} ON COLUMNS, NoSet() ON ROWS FROM [Sales]";
        assertEquals(0, Driver.openConnection(db, stats).executeMdxQuery(query).getAxes()[1].getPositions().length);
        // Changing the shared config switches later connections on the same database to the
        // STREAMWORK model.
        db.getConfig().setExecuteModel(ExecuteModel.STREAMWORK);
        assertEquals(0, Driver.openConnection(db, stats).executeMdxQuery(query).getCellCount());
    }
}
