/*
 * Runs an MDX query while the object is being built and keeps only the non-null cells, in a sparse
 * CellValues map keyed by axis ordinals. The constructor resolves the optional member-name filters
 * for each axis, evaluates the slicer to one context tuple and evaluates each axis to a position
 * list. It then decides whether to swap the two axes before executeStripe recurses from the outer
 * physical axis down to single cells. The mutable point key, the position map and the swap flag
 * are shared by that recursion, and putCellValues stores a copy of point with each cell. Results
 * are read only through the cell iterator and the count; getCell is not supported.
 */
package kd.epm.eb.algo.olap.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.algo.olap.Cell;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.collection.IList;
import kd.epm.eb.algo.olap.mdx.CellReader;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.MdxQuery;
import kd.epm.eb.algo.olap.mdx.QueryAxis;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.algo.olap.mdx.calc.Scope;
import kd.epm.eb.algo.olap.util.Util;

import org.apache.log4j.Logger;

/**
 * Implementation of {@link MdxResult}
 */
public class MdxResultSimpleImpl extends MdxResultBase {

    private static final Logger logger = Logger.getLogger(MdxResultSimpleImpl.class);

    /**
     * Sparse store of computed cells. Only putCellValues fills it, and removeStripe deletes a
     * stripe of an outer NON EMPTY axis when all its cells are null.
     */
    private final CellValues cellValues;

    /**
     * Current coordinate during executeStripe, indexed by query axis ordinal rather than physical
     * axis. It is reused for every cell, which is why each stored key is a copy.
     */
    private transient CellKey point;

    /**
     * Position list for each query axis. executeStripe replaces each entry with the positions it
     * kept, so stored ordinals index into the replaced lists. It is set to null once the
     * constructor finishes.
     */
    private transient HashMap<QueryAxis, IList> axisPositionList;

    /**
     * When true, physical axis 0 maps to query axis 1 and physical axis 1 to query axis 0;
     * physical axis 1 is the outer loop of executeStripe.
     */
    private boolean swapAxes = false;

    private ConnectionImpl cn;
    /**
     * Base from which checkOutTime measures the connection's time limit.
     */
    private long beginTime;// 开始时间
    /**
     * Number of timeout checks made so far; the timeout message reports it.
     */
    private int timeCount = 0;

    /**
     * Creates an MdxResult.
     *
     * @param query        Query being executed in this context
     * @param memberfilter
     * @param stats
     * @throws OlapException
     */
    public MdxResultSimpleImpl(MdxQuery query, List<String[]>[] memberfilter, Stats stats) throws OlapException {
        super(query, new AxisImpl[query.getAxes().length]);

        // Starts at ordinal 0 on every axis; executeStripe advances the ordinals in place.
        this.point = new CellKey(new int[query.getAxes().length]);

        CubeImpl cube = (CubeImpl) query.getCube();
        cn = (ConnectionImpl) query.getConnection();
        CellReader cellReader = new CellReaderImpl(cn.database.getCubeDataReader(cube));
        EvaluatorImpl evaluator = new EvaluatorImpl(query, cube, cellReader);

        cellValues = new CellValues();

        this.axisPositionList = new HashMap<QueryAxis, IList>();
        boolean allNonEmpty = false;
        // 计时开始
        beginTime = System.currentTimeMillis();
        // The cell-calculated members are collected before the axes run, so the NON EMPTY shortcut
        // in executeStripe does not skip members whose values come from cell calculations.
        Set cellCalculatedMemberSet = query.getCellCalculationMemberSet(evaluator.push());

        QueryAxis[] queryAxes = query.getAxes();
        // This reads queryAxes[1], so the query must have at least two axes. If only axis 0 is NON
        // EMPTY, swapping makes it the outer physical axis, the only level where executeStripe
        // drops all-null stripes.
        if (queryAxes[0].isNonEmpty() && !queryAxes[1].isNonEmpty()) {
            this.swapAxes = true;
        } else if (queryAxes[0].isNonEmpty() && queryAxes[1].isNonEmpty()) {
            // When both axes are NON EMPTY, the swap decision waits until both position counts are
            // known.
            allNonEmpty = true;
        }

        List<Member[]>[] memfilter = null;
        if (memberfilter != null && memberfilter.length > 0) {
            // Builds a name-to-member lookup for every dimension of the cube once, so each filter
            // field resolves by hash lookups.
            Map<String, Map<String, Member>> dimMemberMap = new HashMap<>();
            for (int x = 0, xn = cube.getDimensions().length; x < xn; x++) {
                DimensionImpl dim = (DimensionImpl) cube.getDimensions()[x];
                Map<String, Member> memberMap = dimMemberMap.computeIfAbsent(dim.getName(), f -> new HashMap<>());
                Iterator<Member> iter = dim.memberIterator();
                while (iter.hasNext()) {
                    Member _member = iter.next();
                    memberMap.put(_member.getName(), _member);
                }
            }
            // One entry per query axis. Axes without usable rows stay null, and executeStripe then
            // iterates their evaluated positions instead.
            memfilter = new ArrayList[memberfilter.length];
            List<String[]> _filter = null;
            List<Member[]> _bFilter = null;
            String[] fields = null;
            Member[] _members = null;
            Map<String, Member> memberMap = null;
            for (int x = 0, xn = memberfilter.length; x < xn; x++) {
                _filter = memberfilter[x];
                // A list needs a header row plus at least one data row; with zero or one row the
                // axis stays unfiltered.
                if (_filter == null || _filter.size() <= 1) {
                    continue;
                }

                _bFilter = new ArrayList<>(_filter.size());
                // The header names one dimension per column; numbers[z] is looked up in that
                // dimension's name map.
                fields = _filter.get(0);
                // Only the rows after the header are resolved as member names.
                for (String[] numbers : _filter.subList(1, _filter.size())) {
                    if (numbers == null) {
                        continue;
                    }
                    _members = new Member[numbers.length];
                    for (int z = 0, zn = fields.length; z < zn; z++) {
                        memberMap = dimMemberMap.get(fields[z]);
                        // A column whose header names no known dimension leaves a null slot, which
                        // the filter branch of executeStripe skips over.
                        if (memberMap != null) {
                            _members[z] = memberMap.get(numbers[z]);
                            // One unknown member name drops the whole row after logging it. For
                            // example, with header {Account, Entity} and row {A1, X9}, where X9 is
                            // not in Entity, the row is skipped.
                            if (_members[z] == null) {
                                logger.error("filter field -> " + fields[z] + " Number -> " + numbers[z] + " not find.");
                                _members = null;
                                break;
                            }
                        }
                    }
                    if (_members != null) {
                        _bFilter.add(_members);
                    }

                }
                memfilter[x] = _bFilter;
            }
        }

        try {
            // Include the slicer axis on execution.
            Calc slicerCalc = query.getSlicerCalc();
            if (slicerCalc != null) {
                // The slicer is optimized without NON EMPTY and without hierarchizing.
                Scope scope = new Scope(slicerCalc, false, Scope.NeedHierarchize.No);
                slicerCalc = slicerCalc.optimize(scope, evaluator);
            }
            query.setSlicerCalc(slicerCalc);
            IList slicerPositions = executeSliceAxis(evaluator.push(), slicerCalc);
            // executeSliceAxis always returns a list holding exactly one tuple, possibly with zero
            // members, and that tuple becomes the fixed context for every cell.
            Member[] slicerPosition = (Member[]) slicerPositions.get(0);
            evaluator.setContext(slicerPosition);
            evaluator.setSlicerMember(slicerPosition);

            Calc calc = null;
            // Each axis is optimized with its own NON EMPTY flag and evaluated in a freshly pushed
            // evaluator, and the expression result cache is partly cleared after each axis.
            for (int i = 0; i < this.axes.length; i++) {
                QueryAxis axis = query.getAxes()[i];
                calc = query.getAxisCalcs()[i];
                if (calc != null) {
                    Scope scope = new Scope(calc, axis.isNonEmpty(), Scope.NeedHierarchize.Unknow);
                    calc = calc.optimize(scope, evaluator);
                }
                // The optimized calc, or null, replaces the original in the query's array of axis
                // calcs.
                query.getAxisCalcs()[i] = calc;
                IList list = executeAxis(cellReader, evaluator.push(), axis, calc);

                axisPositionList.put(axis, list);

                evaluator.clearExpResultCache(false);
            }
            if (allNonEmpty) {
                QueryAxis axis1 = query.getAxes()[0];
                IList list0 = axisPositionList.get(axis1);
                axis1 = query.getAxes()[1];
                IList list1 = axisPositionList.get(axis1);
                // With both axes NON EMPTY, the query is refused before any cell is evaluated when
                // each axis has more than 1500 positions; one large axis alone is allowed.
                if (list0.size() > 1500 && list1.size() > 1500) {
                    throw new OlapException("Too much query axis,two query axis exceed 1500 positions,please reduce one query axis range.");
                }
                // Puts the longer list on the outer physical axis. For example, 2000 positions on
                // axis 0 and 10 on axis 1 set swapAxes to true, so 2000 outer iterations each
                // evaluate a stripe of 10 cells.
                if (list0.size() > list1.size()) {
                    this.swapAxes = true;
                }
            }

            long t1 = System.currentTimeMillis();
            executeBody(cellReader, evaluator, query, cellCalculatedMemberSet, memfilter);
            println("MdxResultImpl.executeBody:" + (System.currentTimeMillis() - t1) + " ms.");

            println("MdxQuery.useTime:" + query.useTime + " ms.");
            println("CellValues size: " + cellValues.getValueSize());

            stats.appendMessage("MdxQuery.useTime:" + query.useTime + " ms.");
            stats.appendMessage("CellValues size: " + cellValues.getValueSize());

            cn.database.printStatistics(stats);

            // The position lists are needed only while the object is built and are dropped here.
            axisPositionList = null;
        } finally {
            // Runs even when evaluation throws and clears the expression cache fully (true),
            // unlike the partial clears between axes.
            evaluator.clearExpResultCache(true);
        }
    }

    private void println(String message) {
        logger.info(message);
    }

    /**
     * Turns one axis or slicer element into a tuple. Null stays null, a Member[] is returned as it
     * is and a lone Member becomes a one-element tuple. Another Object[] is copied element by
     * element, which throws ArrayStoreException if an element is not a Member; any other type
     * raises ClassCastException.
     */
    private Member[] toMemberArray(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof Member[]) {
            return (Member[]) object;
        }
        if (object instanceof Member) {
            return new Member[]{(Member) object};
        }
        if (object instanceof Object[]) {
            Object[] os = (Object[]) object;
            Member[] ms = new Member[os.length];
            System.arraycopy(os, 0, ms, 0, os.length);
            return ms;
        }
        throw new ClassCastException();
    }

    /**
     * Returns whether the slice of this result obtained by fixing the element of
     * the <code>fixedAxis</code> axis at <code>offset</code> is empty.
     */
    private boolean isEmpty(int[] pos, int offset, int fixedAxis) {
        // Fixes pos[fixedAxis] at offset and scans every other axis from the highest down,
        // overwriting pos as a side effect.
        final int axisCount = getAxes().length;
        pos[fixedAxis] = offset;
        return isEmptyRecurse(pos, fixedAxis, axisCount - 1);
    }

    /**
     * Returns whether multiple slice of this result obtained by fixing the element
     * of the <code>fixedAxis</code> axis at <code>offset</code> is empty.
     */
    private boolean isEmptyRecurse(int[] pos, int fixedAxis, int axis) {
        // Below axis 0 every ordinal in pos is set, so the lookup in the cell map decides: a
        // missing key means an empty cell.
        if (axis < 0) {
            Object value = cellValues.get(new CellKey(pos));
            return (value == null);
        } else if (axis == fixedAxis) {
            // The fixed axis keeps its offset and is passed over.
            return isEmptyRecurse(pos, fixedAxis, axis - 1);
        } else {
            IList positions = axisPositionList.get(query.getAxes()[axis]);
            final int count = positions.size();
            // Returns false at the first non-empty cell, and true only after every combination of
            // positions on the free axes is found absent.
            for (int i = 0; i < count; i++) {
                pos[axis] = i;
                if (!isEmptyRecurse(pos, fixedAxis, axis - 1)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns the query axis that the physical axis corresonds to.
     */
    private int getAxisIndex(int index) {
        // With swapAxes set the two indexes trade places, so 0 gives 1 and 1 gives 0; without it
        // the index is returned unchanged.
        return (this.swapAxes) ? (index + 1) % 2 : index;
    }

    private QueryAxis getAxis(int index) {
        return query.getAxes()[getAxisIndex(index)];
    }

    /**
     * Executes one physical axis of a query.
     *
     * @param evaluator Evaluator
     * @param queryAxis Query axis
     * @param calc      Axis calculation, or null -- which means an empty list is returned
     */
    private IList executeAxis(CellReader cellReader, Evaluator evaluator, QueryAxis queryAxis, Calc calc) throws OlapException {
        // Any null argument returns an empty list without evaluating anything.
        if (evaluator == null || queryAxis == null || calc == null) {
            return query.getListFactory().createArrayList();
        }
        boolean nonEmpty = queryAxis.isNonEmpty();
        // The NON EMPTY and NON FACT EMPTY flags are set on the evaluator only for this evaluation
        // and reset to false right after, so they do not carry into the next axis or the body.
        evaluator.setNonEmpty(nonEmpty);
        boolean nonFactEmpty = queryAxis.isNonFactEmpty();
        evaluator.setNonFactEmpty(nonFactEmpty);
        Object value = calc.evaluate(evaluator);

        evaluator.setNonEmpty(false);
        evaluator.setNonFactEmpty(false);
        // A null result is treated as an axis with no positions; any other result must be an
        // IList, or the cast fails.
        if (value == null) {
            value = query.getListFactory().createArrayList();
        }

        return (IList) value;
    }

    /**
     * Executes the slice axis.
     */
    private IList executeSliceAxis(Evaluator evaluator, Calc calc) throws OlapException {
        IList positions = query.getListFactory().createArrayList();

        if (calc == null) {
            // Slicer is the null tuple. Result is a tuple list with
            // one tuple with zero members.
            Member[] members = new Member[0];
            positions.add(members);
            return positions;
        }

        // slicerCalc 为用户where过滤 , [Account].[JSCB] 或 ([Account].[JSCB], [Ino].[LJWK])
        Object value = calc.evaluate(evaluator);
        // A single member or tuple is wrapped in a one-element list, so the code below handles
        // only one shape.
        if (value instanceof Member || value instanceof Member[]) {
            IList list = query.getListFactory().createArrayList();
            list.add(value);
            value = list;
        }
        IList list = (IList) value;
        Object first = list.getFirst();
        // The members of a set of several members or tuples are taken as one tuple, checked below.
        if (list.size() > 1) {
            IList all = query.getListFactory().createArrayList();
            for (Object e : list) {
                Collections.addAll(all, toMemberArray(e));
            }
            // For example, {[Account].[A], ([Entity].[E], [Ino].[I])} becomes the single array [A,
            // E, I].
            first = all.toArray();
        }
        IList members = query.getListFactory().createArrayList();
        // When first is null, the result is the zero-member tuple.
        if (first != null) {
            if (first instanceof Object[]) {
                Object[] values = (Object[]) first;

                // 按所属维建立map
                HashMap map = new HashMap(3);
                for (int j = 0; j < values.length; j++) {
                    // Null entries are ignored and do not count toward the tuple.
                    if (values[j] == null) {
                        continue;
                    }
                    Member tm = (Member) values[j];
                    members.add(tm);

                    first = map.get(tm.getHierarchy());
                    if (first != null) {
                        ((IList) first).add(tm);
                    } else {
                        IList newList = query.getListFactory().createArrayList();
                        newList.add(tm);
                        map.put(tm.getHierarchy(), newList);
                    }
                }
                // The sizes differ only when two members share a hierarchy. That hierarchy's list
                // then holds more than one member, and the loop throws when it reaches it, as with
                // ([Account].[A], [Account].[B]).
                if (map.size() != members.size()) {
                    Iterator entrys = map.entrySet().iterator();
                    Map.Entry entry = null;
                    IList memberList = null;
                    while (entrys.hasNext()) {
                        entry = (Map.Entry) entrys.next();
                        memberList = (IList) entry.getValue();
                        if (memberList.size() != 1) {
                            throw new OlapException("Slice only support one tuple.");
                        }
                        members.add(memberList.get(0));
                    }

                }

            } else {
                // A lone element that is not an array is used as a one-member tuple.
                members.add(first);
            }
        }
        positions.add((Member[]) members.toArray(new Member[0]));
        return positions;
    }

    /**
     * Executes the body of this MdxResult.
     */
    private void executeBody(CellReader cellReader, EvaluatorImpl baseEvaluator, MdxQuery query,
                             Set cellCalculatedMemberSet, List<Member[]>[] filters) throws OlapException {
        // Starts the recursion at physical axis 1, the outer loop. Cells are collected through
        // putCellValues as a side effect, and the returned StripeResult is ignored.
        this.cellValues.clear();
        executeStripe(1, (EvaluatorImpl) baseEvaluator.push(),
                cellCalculatedMemberSet, filters);
        baseEvaluator.clearExpResultCache(false);
    }

    /**
     * The result of a recursive call to {@link #executeStripe}. It holds the cell
     * at the current position and whether the stripe found only null values.
     */
    private static class StripeResult {
        CellImpl cell;
        /**
         * Meaningful only on results from an axis level; a result at cell level always reports
         * false.
         */
        boolean allNull;

        public StripeResult(CellImpl cell, boolean allNull) {
            this.cell = cell;
            this.allNull = allNull;
        }
    }

    /**
     * Populates a slice of the cell map. The result is the cell at the current
     * evaluator context.
     *
     * @param axis             Axis number we are drilling down into
     * @param evaluator        Evaluator with a particular context
     * @param memberfilter
     * @return An object containing the cell at the current position, and a flag
     * indicating whether the recursive call found any non null values.
     */
    private StripeResult executeStripe(int axis, EvaluatorImpl evaluator, Set cellCalculatedMemberSet, List<Member[]>[] memberfilter)
            throws OlapException {
        if (axis < 0) {
            // we have stepped past the last axis -- return
            // the cell at the current coordinates.
            Member[] context = null;
            Member contextMeasure = evaluator.getCurrentMeasure();
            Object value = null;
            try {
                // The context is cloned so the cell holds its own array, separate from later
                // setContext calls.
                context = evaluator.getCurrentMembers().clone();
                value = evaluator.evaluateCurrent();
            } catch (OlapException e) {
                throw e;
            }
            // Null, the shared null marker and errors returned as values produce no cell. allNull
            // is false either way, because the parent checks only cell at this level.
            if (value == null || value == Util.nullValue || value instanceof Exception) {
                // don't put value into cellmap
                return new StripeResult(null, false);
            } else {
                return new StripeResult(new CellImpl(context, contextMeasure, value, null), false);
            }
        }

        // axis is physical here; getAxis and getAxisIndex map it to the query axis whose
        // positions, flags and ordinal slot are used.
        final QueryAxis queryAxis = getAxis(axis);
        final boolean nonEmpty = queryAxis.isNonEmpty();

        IList positions = axisPositionList.get(queryAxis);

        // Collects the kept positions in the order their ordinals were assigned; it replaces the
        // axis list at the end.
        IList positions2 = query.getListFactory().createArrayList();
        boolean allNull = true, nonfactempty;
        // i is the next ordinal to assign and counts only kept positions. count triggers a timeout
        // check every 250 counted positions, including the first.
        int i = 0, count = 0, checkSize = 250;
        int axisIndex = getAxisIndex(axis);
        List<Member[]> _filter = null;
        // Filters are indexed by query axis, so the swap is applied first.
        if (memberfilter != null && memberfilter.length > axisIndex) {
            _filter = memberfilter[axisIndex];
        }
        if (_filter != null && !_filter.isEmpty()) {
            for (Member[] members : _filter) {
                if (((count % checkSize) == 0)) {
                    this.checkOutTime();
                }

                // Quick NON EMPTY shortcut: a tuple is skipped without evaluation when any member
                // has no data, needs no calculation and is not cell-calculated. Null slots from
                // unresolved filter columns are ignored.
                if (nonEmpty) {
                    boolean empty = false;
                    for (int j = 0; j < members.length; j++) {
                        if (members[j] != null && !members[j].hasData() && !members[j].maybeNeedCalc()
                                && !cellCalculatedMemberSet.contains(members[j])) {
                            empty = true;
                            break;
                        }
                    }
                    if (empty) {
                        continue;
                    }
                }

                // Push evaluation context.
                evaluator.setContext(members);
                StripeResult sr = executeStripe(axis - 1, evaluator, cellCalculatedMemberSet, memberfilter);
                // At the outer level nothing is stored directly, because the inner call already
                // stored its cells under the current outer ordinal.
                if (axis == 1) {
                    // if NON EMPTY, skip over all-null positions
                    if (sr.allNull && nonEmpty) {
                        // Deletes this stripe's cells across the inner axis positions and keeps
                        // the outer ordinal, so the next position reuses it. For example, if outer
                        // A is all null and B and C are not, A is removed at ordinal 0, B takes 0
                        // and C takes 1.
                        cellValues.removeStripe(point, getAxisIndex(0), axisPositionList.get(getAxis(0)).size());
                        continue;
                    }
                    // the inner stripe was stored under the current ordinal; advance for the next one
                    i++;
                    point.ordinals[getAxisIndex(axis)] = i;
                } else {
                    if (axis == 0) {
                        // For the inner axis, NON FACT EMPTY on the outer query axis means that
                        // cells whose last context member is calculated do not make the stripe
                        // non-null.
                        nonfactempty = getAxis(1).isNonFactEmpty();
                    } else {
                        nonfactempty = getAxis(0).isNonFactEmpty();
                    }

                    // The ordinal is set before storing so the copied key carries it. i counts
                    // every inner position that reached evaluation, whether or not its cell was
                    // stored.
                    point.ordinals[getAxisIndex(axis)] = i++;
                    if (sr.cell != null) {
                        putCellValues(sr);
                        // Any cell clears allNull, including a BigDecimal zero that putCellValues
                        // does not store.
                        if (allNull) {
                            if (nonfactempty) {
                                Member[] ms = sr.cell.getMemberContext();
                                Member measureMember = ms[ms.length - 1];
                                if (!measureMember.isCalculated()) {
                                    allNull = false;
                                }
                            } else {
                                allNull = false;
                            }
                        }
                    }
                }
                positions2.add(members);
                count++;
            }
        } else {
            Iterator iter = positions.iterator();
            Member[] members;
            while (iter.hasNext()) {
                if (((count % checkSize) == 0)) {
                    this.checkOutTime();
                }

                // Axis elements can be single members or tuples; they are turned into tuples here.
                members = toMemberArray(iter.next());

                if (nonEmpty) {
                    boolean empty = false;
                    for (int j = 0; j < members.length; j++) {
                        if (!members[j].hasData() && !members[j].maybeNeedCalc()
                                && !cellCalculatedMemberSet.contains(members[j])) {
                            empty = true;
                            break;
                        }
                    }
                    // Skipped positions still advance count here, but not i.
                    if (empty) {
                        count++;
                        continue;
                    }
                }

                // Push evaluation context.
                evaluator.setContext(members);
                StripeResult sr = executeStripe(axis - 1, evaluator, cellCalculatedMemberSet, memberfilter);
                if (axis == 1) {
                    if (sr.allNull && nonEmpty) {
                        // if NON EMPTY, skip over while counting, and drop the cells stored for it
                        cellValues.removeStripe(point, getAxisIndex(0), axisPositionList.get(getAxis(0)).size());
                    } else {
                        // the inner stripe was stored under the current ordinal; advance for the next one
                        i++;
                        point.ordinals[getAxisIndex(axis)] = i;
                        // Only kept outer positions are added, which keeps positions2 indexes in
                        // step with the ordinals.
                        positions2.add(members);
                    }
                } else {
                    // Same ordinal and allNull rules as the filter branch above.
                    if (axis == 0) {
                        nonfactempty = getAxis(1).isNonFactEmpty();
                    } else {
                        nonfactempty = getAxis(0).isNonFactEmpty();
                    }

                    point.ordinals[getAxisIndex(axis)] = i++;
                    if (sr.cell != null) {
                        putCellValues(sr);
                        if (allNull) {
                            if (nonfactempty) {
                                Member[] ms = sr.cell.getMemberContext();
                                Member measureMember = ms[ms.length - 1];
                                if (!measureMember.isCalculated()) {
                                    allNull = false;
                                }
                            } else {
                                allNull = false;
                            }
                        }
                    }
                    positions2.add(members);
                }
                count++;
            }
        }

        // put it back for subsequent use
        axisPositionList.put(queryAxis, positions2);

        // end of executeStripe: we're not returning a single cell, but
        // 'allNull' now holds whether the current stripe has either all null
        // or empty cells
        // the cell map is populated by side effects
        return new StripeResult(null, allNull);
    }

    /**
     * Stores a copy of point, because point changes for the next cell. BigDecimal values equal to
     * zero by compareTo, such as 0.00, are not stored; values of other types are always stored.
     */
    public void putCellValues(StripeResult sr) {
        if (sr.cell.getValue() instanceof BigDecimal) {
            BigDecimal value = (BigDecimal) sr.cell.getValue();
            if (value.compareTo(BigDecimal.ZERO) != 0) {
                CellKey key = point.copy();
                cellValues.put(key, sr.cell);
            }
        } else {
            CellKey key = point.copy();
            cellValues.put(key, sr.cell);
        }
    }

    @Override
    public Cell getCell(int[] pos) {
        throw new OlapException("Not supported now, please use getCellIterator().");
    }

    @Override
    public String toString() {
        // Puts each stored cell on its own CRLF-separated line after a "Cells:" header.
        StringBuilder str = new StringBuilder("Cells:");

        Iterator<Cell> iter = cellValues.cellIterator();
        while (iter.hasNext()) {
            Cell cell = iter.next();
            str.append("\r\n");
            str.append(cell.toString());
        }
        return str.toString();
    }

    @Override
    public Iterator<Cell> getCellIterator() {
        return cellValues.cellIterator();
    }

    @Override
    public int getCellCount() {
        // Counts stored cells only, so null cells and BigDecimal zeros are excluded.
        return cellValues.getValueSize();
    }

    /**
     * 超出指定查询时间
     */
    private void checkOutTime() {
        // Throws once more than cn.getOutTime() milliseconds have passed since construction. For
        // example, with a begin time of 1000 and a limit of 5000, a time of 6000 passes but 6001
        // throws.
        long endTime = System.currentTimeMillis();
        this.timeCount++;
        if (beginTime + cn.getOutTime() < endTime) {
            throw new OlapException("calc out time." + "(timeCount=" + timeCount + "; outTime=" + cn.getOutTime() + "ms)");
        }
    }

}
