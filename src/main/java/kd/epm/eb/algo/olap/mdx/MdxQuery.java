/*
 * Binds a parsed query to the connection's cube and compiles it, all in the constructor: WITH
 * members are first registered as calculated members in their hierarchies, then each formula, axis
 * and slicer expression is resolved against this object, which searches the query's own members
 * and sets before the schema. Axes are stored by ordinal with compiled list calcs beside them, and
 * missing ordinals up to the highest, and at least up to 1, get empty axes. Later code reads the
 * compiled calcs, the hierarchies on each axis and the set of formula-driven members.
 */
package kd.epm.eb.algo.olap.mdx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kd.epm.eb.algo.olap.CalculatedMember;
import kd.epm.eb.algo.olap.Connection;
import kd.epm.eb.algo.olap.Cube;
import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.Hierarchy;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.MemberExpression;
import kd.epm.eb.algo.olap.OlapElement;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.collection.DefaultListFactory;
import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.ExpCompiler;
import kd.epm.eb.algo.olap.mdx.calc.impl.AbstractListCalc;
import kd.epm.eb.algo.olap.mdx.elementexp.MemberExpr;
import kd.epm.eb.algo.olap.mdx.elementexp.NamedSetExpr;
import kd.epm.eb.algo.olap.mdx.type.SetType;
import kd.epm.eb.algo.olap.mdx.type.TupleType;
import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * 解析、绑定并编译好的MDX查询。WITH定义的成员和命名集只在本查询中可见。
 * 坐标轴按序号排列，至少两个；查询中没有的坐标轴只有一个空位置。
 */
public class MdxQuery implements ExpResolver {
    private final Connection connection;
    private final Cube cube;
    private final ExpResolver schemaResolver;
    private final Formula[] formulas;
    private final List<CalculatedMember> calculatedMembers = new ArrayList<CalculatedMember>();
    private final QueryAxis[] axes;
    private final Calc[] axisCalcs;
    private final Exp slicer;
    private Calc slicerCalc;
    /** 解析、绑定、编译所用的毫秒数 */
    public long useTime;

    public MdxQuery(Connection connection, Formula[] formulas, QueryAxis[] queryAxes, String cubeName, Exp slicer)
            throws OlapException {
        this.connection = connection;
        SchemaReader schemaReader = connection.getSchemaReader();
        // The schema reader doubles as the fallback resolver, so the connection's reader must also
        // implement ExpResolver or this cast throws.
        this.schemaResolver = (ExpResolver) schemaReader;
        this.cube = schemaReader.getCube();
        // A null cube name skips the check; otherwise it must match the reader's cube, ignoring
        // case.
        if (cubeName != null && !cubeName.equalsIgnoreCase(cube.getName())) {
            throw new OlapException("Cube '" + cubeName + "' not found.");
        }
        this.formulas = formulas;
        // Members are created before any formula is resolved, so formulas can refer to one
        // another's members regardless of their order.
        for (Formula f : formulas) {
            if (f.isMember()) {
                // All name parts but the last name the parent, so [Measures].[Profit] looks up
                // [Measures]; a one-part name has no parent, leaves hierarchy null and throws
                // below.
                String[] parentNames = new String[f.getNames().length - 1];
                System.arraycopy(f.getNames(), 0, parentNames, 0, parentNames.length);
                OlapElement parent = parentNames.length == 0 ? null : schemaReader.lookupCompoundName(parentNames);
                // A dimension gives its default hierarchy, a hierarchy is used as is and a member
                // gives its own hierarchy; any other element, or none found, leaves null.
                Hierarchy hierarchy = parent instanceof Dimension ? ((Dimension) parent).getDefaultHierarchy()
                        : parent instanceof Hierarchy ? (Hierarchy) parent : parent instanceof Member ? ((Member) parent).getHierarchy() : null;
                if (hierarchy == null) {
                    throw new OlapException("Dimension of calculated member '" + f.getUniqueName() + "' not found.");
                }
                calculatedMembers.add((CalculatedMember) hierarchy.createMember(f.getName(), f.getName(), f, false));
            }
        }
        // Resolution replaces each formula's expression with the bound one.
        for (Formula f : formulas) {
            f.setExp(f.getExp().resolve(this));
        }
        // At least two axes exist; a query with only AXIS(3) gets four, with ordinals 0 to 2
        // empty.
        int count = 2;
        for (QueryAxis axis : queryAxes) {
            count = Math.max(count, axis.getOrdinal() + 1);
        }
        this.axes = new QueryAxis[count];
        this.axisCalcs = new Calc[count];
        for (QueryAxis axis : queryAxes) {
            // Duplicate ordinals, such as COLUMNS together with AXIS(0), are rejected.
            if (axes[axis.getOrdinal()] != null) {
                throw new OlapException("Axis " + axis.getName() + " is given twice.");
            }
            axes[axis.getOrdinal()] = axis;
            axis.setExp(axis.getExp().resolve(this));
            axisCalcs[axis.getOrdinal()] = ExpCompiler.INSTANCE.compileList(axis.getExp());
        }
        for (int i = 0; i < count; i++) {
            if (axes[i] == null) {
                axes[i] = new QueryAxis(MdxParser.axisName(i), i, false, false, null);
                // An empty axis evaluates to one position holding an empty tuple, so it
                // contributes a single slot rather than none.
                axisCalcs[i] = new AbstractListCalc(null, new Calc[0]) {
                    public IList evaluateList(Evaluator evaluator) {
                        IList list = getListFactory().createArrayList();
                        list.add(new Member[0]);
                        return list;
                    }
                };
            }
        }
        // The slicer is resolved after the axes; without WHERE both the slicer and its calc stay
        // null.
        this.slicer = slicer == null ? null : slicer.resolve(this);
        this.slicerCalc = this.slicer == null ? null : ExpCompiler.INSTANCE.compile(this.slicer);
    }

    public Connection getConnection() {
        return connection;
    }

    public Cube getCube() {
        return cube;
    }

    public QueryAxis[] getAxes() {
        return axes;
    }

    public Calc[] getAxisCalcs() {
        return axisCalcs;
    }

    public Calc getSlicerCalc() {
        return slicerCalc;
    }

    public void setSlicerCalc(Calc slicerCalc) {
        this.slicerCalc = slicerCalc;
    }

    public Formula[] getFormulas() {
        return formulas;
    }

    public DefaultListFactory getListFactory() {
        return DefaultListFactory.instance;
    }

    /**
     * The hierarchies of the members at each position of an axis; -1 for the slicer.
     */
    public Hierarchy[] getMdxHierarchiesOnAxis(int axis) {
        // Any negative value selects the slicer; an axis or slicer without an expression gives an
        // empty array.
        Exp exp = axis < 0 ? slicer : axes[axis].getExp();
        if (exp == null) {
            return new Hierarchy[0];
        }
        Type type = exp.getType();
        // A set is read through its element type; a tuple gives one hierarchy per element,
        // anything else exactly one.
        if (type instanceof SetType) {
            type = ((SetType) type).getElementType();
        }
        if (!(type instanceof TupleType)) {
            return new Hierarchy[] {type.getHierarchy()};
        }
        Type[] types = ((TupleType) type).elementTypes;
        Hierarchy[] hierarchies = new Hierarchy[types.length];
        for (int i = 0; i < types.length; i++) {
            hierarchies[i] = types[i].getHierarchy();
        }
        return hierarchies;
    }

    /**
     * The members whose cells come from a formula: this query's and the schema's calculated members,
     * and the members that the schema's member expressions are on.
     */
    public java.util.Set<Member> getCellCalculationMemberSet(Evaluator evaluator) {
        // A hash set, so a member that is both calculated and the target of a member expression
        // appears once.
        java.util.Set<Member> set = new HashSet<Member>(calculatedMembers);
        for (CalculatedMember m : cube.getCalculatedMembers()) {
            set.add(m);
        }
        for (MemberExpression me : cube.getMemberExpressions()) {
            set.add(connection.getSchemaReader().getMemberByUniqueName(me.member));
        }
        return set;
    }

    /**
     * This query's calculated members and named sets first, then the schema.
     */
    public Exp lookup(String[] names) throws OlapException {
        // The names are turned into their bracketed text and compared with unique names ignoring
        // case.
        String uniqueName = Identifier.toString(names);
        for (CalculatedMember m : calculatedMembers) {
            if (m.getUniqueName().equalsIgnoreCase(uniqueName)) {
                return new MemberExpr(m);
            }
        }
        // Only set formulas are matched here, since member formulas were already found above as
        // calculated members.
        for (Formula f : formulas) {
            if (!f.isMember() && f.getUniqueName().equalsIgnoreCase(uniqueName)) {
                return new NamedSetExpr(f);
            }
        }
        return schemaResolver.lookup(names);
    }

    /**
     * Function definitions come only from the schema resolver; the query adds none of its own.
     */
    public FunDefBase getFunDef(String name, Syntax syntax, Exp[] args) throws OlapException {
        return schemaResolver.getFunDef(name, syntax, args);
    }
}
