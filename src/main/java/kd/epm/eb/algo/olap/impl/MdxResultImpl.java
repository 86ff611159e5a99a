/*
 * Runs an MDX query against a cube and holds its result. The constructor evaluates the slicer and
 * then each axis calc. It then fills a sparse cell map by a recursive walk over two axes, and
 * finally turns the surviving position lists into AxisImpl objects. axisPositionList is shared
 * state: it holds each axis's positions (the slicer under the null key), is overwritten by
 * executeStripe with the positions actually visited, and is dropped at the end. point is the
 * mutable coordinate written by the walk and copied by putCellValues, while swapAxes and
 * axis0PositionMap remap indexes so that getCell reads cells by the returned axis positions.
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
 * The whole result is built inside the constructor; cells with no stored value are answered on
 * demand with an empty CellImpl.
 */
public class MdxResultImpl extends MdxResultBase {

	/**
	 * The cells.
	 */
	private final CellValues cellValues;

	/**
	 * Coordinate of the cell being evaluated, one ordinal per axis; executeStripe changes it in
	 * place, so every stored key must be a copy.
	 */
	private transient CellKey point;

	/**
	 * 每条坐标实际计算结果.
	 */
	private transient HashMap<QueryAxis, IList> axisPositionList;

	/**
	 * When true, getAxisIndex maps logical axis 0 to physical axis 1 and the reverse; it is fixed
	 * before the walk and read again by getCell.
	 */
	private boolean swapAxes = false;

	/**
	 * Set only when both axes are non-empty: maps an index in the compacted inner-axis list to the
	 * ordinal under which that position's cells were stored.
	 */
	private HashMap axis0PositionMap;

	private static final Logger logger = Logger.getLogger(MdxResultImpl.class);

	private ConnectionImpl cn;

	/**
	 * Start time taken in the constructor; checkOutTime measures the connection timeout from here,
	 * so axis evaluation also counts against it.
	 */
	private long beginTime;
	
	/**
	 * Number of timeout checks made, reported only in the timeout message.
	 */
	private int timeCount = 0;

	/**
	 * filters holds one optional list per physical axis index: row 0 names dimensions and later
	 * rows name members. A resolved, non-empty list replaces that axis's evaluated positions
	 * during the walk. queryAxes[0] and [1] are read, so the query needs at least two axes.
	 */
	public MdxResultImpl(MdxQuery query, List<String[]>[] filters, Stats stats) throws OlapException {
		super(query, new AxisImpl[query.getAxes().length]);
		point = new CellKey(new int[query.getAxes().length]);
		CubeImpl cube = (CubeImpl) query.getCube();
		cn = (ConnectionImpl) query.getConnection();
		final CellReader cellReader = new CellReaderImpl(cn.database.getCubeDataReader(cube));
		final EvaluatorImpl evaluator = new EvaluatorImpl(query, cube, cellReader);
		this.cellValues = new CellValues();
		this.axisPositionList = new HashMap<QueryAxis, IList>();
		boolean allNonEmpty = false;

		beginTime = System.currentTimeMillis();

		// Members in this set keep a position alive during non-empty pruning even when they have
		// no data.
		Set cellCalculatedMemberSet = query.getCellCalculationMemberSet(evaluator.push());
		/**
		 * 处理双轴都非空条件.
		 */
		QueryAxis[] queryAxes = query.getAxes();
		// swapAxes swaps the roles of axes 0 and 1 so that a non-empty axis 0 drives the outer loop
		// of executeStripe.
		if (queryAxes[0].isNonEmpty() && !queryAxes[1].isNonEmpty()) {
			swapAxes = true;
		} else if (queryAxes[0].isNonEmpty() && queryAxes[1].isNonEmpty()) {
			allNonEmpty = true;
		}
		
		/*
		 *  过滤器
		 */
		List<Member[]> [] memFilters = null;
		if(filters!=null && filters.length>0){
			// Name-to-member index per dimension, built once so each filter cell is a single map
			// lookup.
			Map<String, Map<String,Member>> dimMemberMap = new HashMap<>();
			int xn = cube.getDimensions().length;
			for(int x=0; x<xn;x++){
				DimensionImpl dim = (DimensionImpl) cube.getDimensions()[x];
				Map<String,Member> memberMap = dimMemberMap.computeIfAbsent(dim.getName(), f -> new HashMap<String,Member>(dim.getMemberCount()));
				Iterator<Member> iter = dim.memberIterator();
				while(iter.hasNext()){
					Member _member = iter.next();
					memberMap.put(_member.getName(), _member);
				}
			}
			memFilters = new ArrayList[filters.length];
			List<String[]> _filter = null;
			List<Member[]> _bFilter = null;
			Member[] _members = null;
			int xn1 = filters.length;
			for(int x=0; x<xn1; x++){
				 _filter = filters[x];
				 // A filter needs a header row of dimension names plus at least one row of member
				 // names. Only the rows after the header are looked up as members.
				 if(_filter!=null && _filter.size()>1){
					 _bFilter = new ArrayList<>(_filter.size());
					 String[] fields = _filter.get(0);
					 
					 for(String[] numbers : _filter.subList(1, _filter.size())){
						if(numbers!=null){
							_members = new Member[numbers.length];
							int zn = fields.length;
							for(int z=0;z<zn;z++){
								// A header name that is not a cube dimension leaves that slot
								// null; the non-empty check in executeStripe skips null slots.
								Map<String,Member> memberMap = dimMemberMap.get(fields[z]);
								if(memberMap != null){
									_members[z] = memberMap.get(numbers[z]);
									// One unknown member name drops the whole row, not just the
									// slot: with header [D1, D2], row [A, X] and X missing yields
									// no tuple.
									if(_members[z] == null) {
										logger.error("filter field -> "+fields[z]+" Number -> "+ numbers[z] + " not find.");
										_members = null;
										break;
									}
								}
							}
							
							if(_members != null)
								_bFilter.add(_members);
						}
					}
					 // An entry stays null when its filter is null or has only a header, so that
					 // axis falls back to its evaluated positions.
					 memFilters[x] = _bFilter;
				 }
			}
		}
		
		try {
			/*
			 * Slicer逻辑
			 * axisPositionList put key=null.
			 */
			Calc slicerCalc = query.getSlicerCalc();
			if (slicerCalc != null) {
				final Scope scope = new Scope(slicerCalc, false, Scope.NeedHierarchize.No);
				slicerCalc = slicerCalc.optimize(scope, evaluator);
			}
			query.setSlicerCalc(slicerCalc);
			// Stores exactly one tuple under the null key, so the get below finds a list with one
			// element.
			executeSliceAxis(evaluator.push(), slicerCalc);
			/*
			 * evaluator setContext, and put slicer member into EvaluatorImpl.slicerMember.
			 */
			IList slicerPositions = axisPositionList.get(null);
			Member[] slicerPosition = (Member[]) slicerPositions.get(0);
			// Both the context and the slicer member are set, so every later axis and cell
			// evaluation runs under the slicer tuple.
			evaluator.setContext(slicerPosition);
			evaluator.setSlicerMember(slicerPosition);
			
			Calc calc = null;
			for (int i = 0; i < this.axes.length; i++) {
				final QueryAxis axis = query.getAxes()[i];
				calc = query.getAxisCalcs()[i];
				/*
				 * 优化逻辑
				 */
				if (calc != null) {
					final Scope scope = new Scope(calc, axis.isNonEmpty(), Scope.NeedHierarchize.Unknow);
					calc = calc.optimize(scope, evaluator);
				}
				// The optimized calc is written back into the query's own array.
				query.getAxisCalcs()[i] = calc;// 优化后重新set
				IList list = executeAxis(cellReader, evaluator.push(), axis, calc);
				this.axisPositionList.put(axis, list);

				// Cached expression results from this axis are cleared before the next axis is
				// evaluated.
				evaluator.clearExpResultCache(false);
			}

			if (allNonEmpty) {
				QueryAxis axis = query.getAxes()[0];
				IList list0 = this.axisPositionList.get(axis);
				axis = query.getAxes()[1];
				IList list1 = this.axisPositionList.get(axis);
				// Both axes are non-empty and large. Above 1500 positions on each, the query is
				// refused. Otherwise the longer axis is made the outer loop by setting swapAxes,
				// which swaps axis indexes 0 and 1 in getAxisIndex.
				if (list0.size() > 1500 && list1.size() > 1500) {
					throw new OlapException("Too much query axis,two query axis exceed 1500 positions,please reduce one query axis range.");
				} else if (list0.size() > list1.size()) {
					swapAxes = true;
				}
			}

			long t1 = System.currentTimeMillis();
			// Fills cellValues and replaces each axis list with the positions the walk actually
			// visited.
			this.executeBody(cellReader, evaluator, query, cellCalculatedMemberSet, memFilters);
			println("MdxResultImpl.executeBody:" + (System.currentTimeMillis() - t1) + " ms.");

			println("MdxQuery.useTime:" + query.useTime + " ms.");
			println("CellValues size: " + cellValues.getValueSize());
			stats.appendMessage("MdxQuery.useTime:" + query.useTime + " ms.");
			stats.appendMessage("CellValues size: " + cellValues.getValueSize());

			cn.database.printStatistics(stats);
			IList positions2 = null;
			// With both axes non-empty, the walk drops only empty outer rows, so inner positions
			// (physical index getAxisIndex(0)) with no cell on any row remain and are removed
			// here.
			if (allNonEmpty) {
				final int axisIndex = this.getAxisIndex(0);
				IList positions = this.axisPositionList.get(query.getAxes()[axisIndex]);
				positions2 = query.getListFactory().createArrayList();
				int index = 0;
				// pos has two slots, so this compaction assumes exactly two axes.
				int[] pos = new int[2];
				int i = 0;
				this.axis0PositionMap = new HashMap<Integer, Integer>();
				// When no cells were stored, the compacted list stays empty and the inner axis is
				// returned with no positions.
				if (cellValues.getValueSize() > 0) {
					Iterator iter = positions.iterator();
					while (iter.hasNext()) {
						final Member[] position = toMemberArray(iter.next());
						// Example: inner positions p0, p1, p2 where only p1 has no stored cell
						// give positions2 [p0, p2] and the map {0→0, 1→2}.
						if (!isEmpty(pos, i, axisIndex)) {
							this.axis0PositionMap.put(index, i);
							positions2.add(position);
							index++;
						}
						i++;
					}
				}
			}
			// Index -1 is the slicer, stored under the null key; the other indexes are the query
			// axes in physical order.
			for (int i = -1; i < this.axes.length; i++) {
				final QueryAxis axis = i == -1 ? null : query.getAxes()[i];
				IList list = null;
				// The compacted list stands in for the inner axis; its own entry is still removed
				// so the map is drained.
				if(this.axis0PositionMap != null && this.getAxisIndex(0) == i) {
					list = positions2;
					this.axisPositionList.remove(axis);
				}else {
					list = this.axisPositionList.remove(axis);
				}
				if(list == null) {
					throw new OlapException("can't go here, just for sonar check.");
				}
				int returnCount = list.size();
				PositionImpl[] positions = new PositionImpl[returnCount];
				Iterator iter = list.iterator();
				for (int index = 0; iter.hasNext() && index < returnCount; index++) {
					positions[index] = new PositionImpl(toMemberArray(iter.next()));
				}
				final AxisImpl mdxAxis = new AxisImpl(axis == null ? "" : axis.getName(), query.getMdxHierarchiesOnAxis(i), positions);
				if (i == -1) {
					slicerAxis = mdxAxis;
				} else {
					axes[i] = mdxAxis;
				}
			}
			// getCell's own lookups use only cellValues and axis0PositionMap, so the position
			// lists are no longer needed.
			axisPositionList = null;
		} finally {
			// Runs even when a step throws, including the timeout and the 1500-position check, so
			// cached results are cleared in every case.
			evaluator.clearExpResultCache(true);
		}
	}

	private void println(String message) {
		logger.info(message);
	}

	/**
	 * Turns an axis-list entry into a tuple: a lone member becomes a one-element array, a plain
	 * Object[] is copied into a Member[], null passes through, and any other type raises
	 * ClassCastException.
	 */
	private Member[] toMemberArray(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof Member[]) {
			return (Member[]) o;
		} else if (o instanceof Member) {
			return new Member[] { (Member) o };
		} else if (o instanceof Object[]) {
			Object[] os = (Object[]) o;
			final Member[] ms = new Member[os.length];
			System.arraycopy(os, 0, ms, 0, os.length);
			return ms;
		}
		throw new ClassCastException();
	}

	/**
	 * True when no cell is stored at ordinal offset on fixedAxis for any combination of the other
	 * axes' positions; pos is used as scratch and is left changed.
	 */
	private boolean isEmpty(final int[] pos, final int offset, final int fixedAxis) {
		final int axisCount = this.getAxes().length;
		pos[fixedAxis] = offset;
		return isEmptyRecurse(pos, fixedAxis, axisCount - 1);
	}

	/**
	 * Goes from the highest axis down, trying each ordinal of every non-fixed axis, and stops at
	 * the first stored cell. Axis sizes come from axisPositionList, so this must run before that
	 * map is cleared.
	 */
	private boolean isEmptyRecurse(final int[] pos, final int fixedAxis, final int axis) {
		if (axis < 0) {
			final Object value = this.cellValues.get(new CellKey(pos));
			return value == null;
		} else if (axis == fixedAxis) {
			return isEmptyRecurse(pos, fixedAxis, axis - 1);
		} else {
			final IList positions = this.axisPositionList.get(query.getAxes()[axis]);
			final int count = positions.size();
			for (int i = 0; i < count; i++) {
				pos[axis] = i;
				if (!isEmptyRecurse(pos, fixedAxis, axis - 1)) {
					return false;
				}
			}
			return true;
		}
	}

	private int getAxisIndex(final int index) {
		// Only axes 0 and 1 are swapped. For example, with swapAxes set, index 0 gives 1 and index
		// 1 gives 0; with swapAxes clear, the index is returned unchanged.
		return swapAxes ? (index + 1) % 2 : index;
	}

	/**
	 * Logical axis 1 drives the outer loop of executeStripe and logical axis 0 the inner one.
	 */
	private QueryAxis getAxis(final int index) {
		return query.getAxes()[getAxisIndex(index)];
	}

	/**
	 * The evaluator's non-empty flags are set from the axis only for this evaluation and then
	 * reset to false, so later evaluations are not filtered; a null calc or a null result gives an
	 * empty list.
	 */
	private IList executeAxis(final CellReader cellReader, final Evaluator evaluator, final QueryAxis axis, final Calc calc) throws OlapException {
		if (evaluator == null || axis == null || calc == null) {
			return query.getListFactory().createArrayList();
		}
		final boolean nonEmpty = axis.isNonEmpty();
		evaluator.setNonEmpty(nonEmpty);
		final boolean nonFactEmpty = axis.isNonFactEmpty();
		evaluator.setNonFactEmpty(nonFactEmpty);
		Object value = calc.evaluate(evaluator);

		evaluator.setNonEmpty(false);
		evaluator.setNonFactEmpty(false);

		if (value == null) {
			value = query.getListFactory().createArrayList();
		}
		return (IList) value;
	}
	/*
	 * Slicer Axis逻辑
	 */
	private IList executeSliceAxis(final Evaluator evaluator, final Calc calc) throws OlapException {
		// Always yields exactly one tuple: an empty one when there is no slicer calc, otherwise
		// the evaluated slicer members merged into one tuple.
		final IList positions = query.getListFactory().createArrayList();

		if (calc == null) {
			Member[] members = new Member[0];
			positions.add(members);
		} else {
			Object value = calc.evaluate(evaluator);

			// A single member or tuple is wrapped, so the code below can treat every result as a
			// list.
			if (value instanceof Member || value instanceof Member[]) {
				final IList list = query.getListFactory().createArrayList();
				list.add(value);
				value = list;
			}
			IList list = (IList) value;
			Object o = list.getFirst();
			// 多个成员或元组合成一个元组校验，同一层级的多个成员不支持
			if (list.size() > 1) {
				// Example: the slicer result [{A1}, {B2, C3}] flattens to the single tuple [A1,
				// B2, C3].
				IList all = query.getListFactory().createArrayList();
				for (Object e : list) {
					Collections.addAll(all, toMemberArray(e));
				}
				o = all.toArray();
			}
			IList members = query.getListFactory().createArrayList();
			
			//校验支持一个元组和多个成员两种形式，同一层级只能使用一个父成员或者不同层级的父成员无限制
			if(o != null){
				if(o instanceof Object[]){
					Object[] tuple = (Object[]) o;
					//校验是否有多个维度层级
					HashMap map = new HashMap(3);
					// Null slots are skipped; each member is added to members and grouped by its
					// hierarchy.
					for(int j = 0; j < tuple.length; j++){
						if(tuple[j] == null)
							continue;
						Member tm = (Member)tuple[j];
						members.add(tm);
						o = map.get(tm.getHierarchy());
						if(o != null){
							((IList)o).add(tm);
						}else{
							IList tmList = query.getListFactory().createArrayList();
							tmList.add(tm);
							map.put(tm.getHierarchy(), tmList);
						}
					}
					//多个成员相同层级
					if(map.size() != members.size()){
						// map has fewer groups than members only when some hierarchy holds two or
						// more members, so this loop always ends in the exception below.
						Iterator entrys = map.entrySet().iterator();
						while (entrys.hasNext()) {
							Map.Entry entry = (Map.Entry) entrys.next();
							IList memberList = (IList)entry.getValue();
							if(memberList.size() != 1){
								throw new OlapException("Slice only support one tuple.");
							}
							members.add(memberList.get(0));
						}
					}
				}else{
					// A first element that is not an array is taken as a single member.
					members.add(o);
				}
			}
			positions.add((Member[])members.toArray(new Member[0]));
		}
		// Registered under the null key, which the constructor reads back as the slicer position.
		this.axisPositionList.put(null, positions);
		return positions;
	}

	/**
	 * Starts at logical axis 1, so the walk covers exactly two axes; cellValues is emptied before
	 * it begins.
	 */
	private void executeBody(final CellReader cellReader, final EvaluatorImpl evaluator, MdxQuery query, Set cellCalculatedMemberSet, List<Member[]> [] filters) throws OlapException {
		this.cellValues.clear();
		executeStripe(1, (EvaluatorImpl) evaluator.push(), cellCalculatedMemberSet, filters);
		evaluator.clearExpResultCache(false);
	}

	/**
	 * cell is set only by the leaf level; allNull matters only when returned by the inner axis,
	 * telling the outer axis that no counted cell was found.
	 */
	private static class StripeResult {
		CellImpl cell;
		boolean allNull;

		public StripeResult(CellImpl cell, boolean allNull) {
			this.cell = cell;
			this.allNull = allNull;
		}
	}

	/**
	 * Recursive walk: logical axis 1 is the outer loop, logical axis 0 the inner one, and axis -1
	 * evaluates one cell under the context set above. Each level rebuilds positions2 from the
	 * positions it keeps and stores it back, so skipped positions vanish from the result axis.
	 */
	private StripeResult executeStripe(int axis, EvaluatorImpl evaluator, Set cellCalculatedMemberSet, List<Member[]> [] filters) throws OlapException {
		if (axis < 0) {
			Member contextMeasure = evaluator.getCurrentMeasure();
			// Cloned so the cell keeps its own copy of the current members rather than the
			// evaluator's array.
			Member[] context = evaluator.getCurrentMembers().clone();
			Object o = evaluator.evaluateCurrent();
			// Null, the null marker and exceptions all count as no cell, and the caller stores
			// nothing.
			if (o == null || o == Util.nullValue || (o instanceof Exception)) {
				return new StripeResult(null, false);
			}
			return new StripeResult(new CellImpl(context, contextMeasure, o, null), false);
		}

		final QueryAxis queryAxis = getAxis(axis);
		final boolean nonempty = queryAxis.isNonEmpty();
		IList positions = this.axisPositionList.get(queryAxis);
		final IList positions2 = query.getListFactory().createArrayList();
		int i = 0;
		boolean allNull = true;

		int count = 0;
		// The timeout is checked whenever count is a multiple of 100, starting from zero, so the
		// first position is always checked.
		final int checkSize = 100;
		
		final int axisIndex = this.getAxisIndex(axis);
		List<Member[]> _filter = null;
		// Filters are indexed by physical axis, so after a swap the filter given for index 0
		// drives the outer loop.
		if(filters!=null && filters.length>axisIndex){
			_filter = filters[axisIndex];
		}
		if(_filter != null && !_filter.isEmpty()){
			for(Member[] members : _filter){
				if (count % checkSize == 0) {
					checkOutTime();
				}
				// A position is skipped if any non-null member has no data, does not maybe need
				// calculation and is not in the cell-calculated set; filter rows may hold null
				// slots.
				if(nonempty) {
					boolean empty = false;
					for (int j = 0; j < members.length; j++) {
						if (members[j] != null && !(members[j].hasData() 
								|| members[j].maybeNeedCalc()
								|| cellCalculatedMemberSet.contains(members[j]))) {
							empty = true;
							break;
						}
					}
					if(empty)
						continue;
				}

				evaluator.setContext(members);
				StripeResult sr = executeStripe(axis - 1, evaluator, cellCalculatedMemberSet, filters);
				// Outer ordinals advance only after the inner loop has stored a row's cells, so
				// each row is keyed by the previous value. Example: rows R0, R1, R2 with R1 all
				// null: R0 is stored at 0 and the ordinal becomes 1, R1 is stored at 1 and
				// removed, and R2 reuses 1 before the ordinal becomes 2.
				if (axis == 1) {
					if (sr.allNull && nonempty) {
						// suppress this position and the cells stored for it
						this.cellValues.removeStripe(point, getAxisIndex(0), axisPositionList.get(getAxis(0)).size());
						continue;
					}
					point.ordinals[this.getAxisIndex(axis)] = ++i;
				} else {
					// nonfactempty comes from the other logical axis; at the inner level it is the
					// outer axis's setting.
					final boolean nonfactempty;
					if (axis == 0) {
						nonfactempty = this.getAxis(1).isNonFactEmpty();
					} else {
						nonfactempty = this.getAxis(0).isNonFactEmpty();
					}
					// i is local to this call, so inner ordinals restart at 0 on every outer row,
					// and skipped positions take no ordinal.
					point.ordinals[this.getAxisIndex(axis)] = i++;
					if (sr.cell != null) {
						this.putCellValues(sr);
						// A zero BigDecimal still clears allNull, since this test runs whether or
						// not putCellValues stored it. When the other axis is non-fact-empty, a
						// cell whose measure (the last context member) is calculated does not keep
						// the row.
						if (allNull) {
							if (nonfactempty) {
								Member[] ms = sr.cell.getMemberContext();
								final Member measureMember = ms[ms.length - 1];
								if (!measureMember.isCalculated()) {
									allNull = false;
								} else {
									// ignore
								}
							} else {
								allNull = false;
							}
						}
					}
				}
				// At the outer level a suppressed row never reaches here because of the continue
				// above.
				positions2.add(members);
				count++;
			}
		}else{
			Iterator iter = positions.iterator();
			while (iter.hasNext()) {
				if (count % checkSize == 0) {
					checkOutTime();
				}
				Member[] members = toMemberArray(iter.next());
				if (nonempty) {
					boolean empty = false;
					for (int j = 0; j < members.length; j++) {
						// Unlike the filter branch, members here must be non-null, and skipped
						// positions still count toward the 100-position timeout interval.
						if (!(members[j].hasData() || members[j].maybeNeedCalc()  || cellCalculatedMemberSet.contains(members[j]))) {
							empty = true;
							break;
						}
					}
					if (empty) {
						count++;
						continue;
					}
				}
	
				evaluator.setContext(members);
				final StripeResult sr = executeStripe(axis - 1, evaluator, cellCalculatedMemberSet, filters);
				if (axis == 1) {
					if (sr.allNull && nonempty) {
						// suppress this position and the cells stored for it
						this.cellValues.removeStripe(point, getAxisIndex(0), axisPositionList.get(getAxis(0)).size());
					} else {
						point.ordinals[this.getAxisIndex(axis)] = ++i;
						positions2.add(members);
					}
				} else {
					final boolean nonfactempty;
					if (axis == 0) {
						nonfactempty = this.getAxis(1).isNonFactEmpty();
					} else {
						nonfactempty = this.getAxis(0).isNonFactEmpty();
					}
					point.ordinals[this.getAxisIndex(axis)] = i++;
					if (sr.cell != null) {
						this.putCellValues(sr);
						if (allNull) {
							if (nonfactempty) {
								Member[] ms = sr.cell.getMemberContext();
								final Member measureMember = ms[ms.length - 1];
								if (!measureMember.isCalculated()) {
									allNull = false;
								} else {
									// ignore
								}
							} else {
								allNull = false;
							}
						}
					}
					// Inner positions are kept even when no cell was stored for them; the
					// constructor's compaction removes such positions only when both axes are
					// non-empty.
					positions2.add(members);
				}
	
				count++;
			}
		}
		

		// For the inner axis this is rewritten on every outer row, and the next row's removeStripe
		// uses the size of this new list.
		this.axisPositionList.put(queryAxis, positions2);
		return new StripeResult(null, allNull);
	}

	/**
	 * Stores the leaf cell at a copy of point. BigDecimal values equal to zero by compareTo, such
	 * as 0.00, are left out and read back as empty cells.
	 */
	public void putCellValues(final StripeResult sr) {
		if (sr.cell.getValue() instanceof BigDecimal) {
			BigDecimal value = (BigDecimal) sr.cell.getValue();
			if (value.compareTo(BigDecimal.ZERO) != 0) {
				final CellKey key = this.point.copy();
				this.cellValues.put(key, sr.cell);
			}
		} else {
			final CellKey key = this.point.copy();
			this.cellValues.put(key, sr.cell);
		}

	}

	/**
	 * When the inner axis was compacted, its index is first mapped back to the stored ordinal:
	 * with the map {0→0, 1→2}, index 1 reads ordinal 2. A missing cell yields an empty CellImpl
	 * built from the position's members.
	 */
	@Override
	public Cell getCell(int[] pos) {
		int[] pos2 = pos.clone();
		if (axis0PositionMap != null) {
			pos2[this.getAxisIndex(0)] = (Integer) axis0PositionMap.get(pos[this.getAxisIndex(0)]);
		}
		final Object value = this.cellValues.get(new CellKey(pos2));
		if (value == null) {
			return new CellImpl(this.getMembers(pos));
		}
		return (Cell) value;
	}

	@Override
	public String toString() {
		final StringBuilder str = new StringBuilder("Cells:");
		Iterator<Cell> iter = this.cellValues.cellIterator();
		while (iter.hasNext()) {
			Cell cell = iter.next();
			str.append("\r\n");
			str.append(cell.toString());
		}

		return str.toString();
	}

	@Override
	public Iterator<Cell> getCellIterator() {
		return this.cellValues.cellIterator();
	}

	/**
	 * Counts stored cells only, so zero BigDecimal values and the cells of suppressed rows are not
	 * included.
	 */
	@Override
	public int getCellCount() {
		return this.cellValues.getValueSize();
	}

	/**
	 * Throws once the time since construction exceeds the connection timeout; timeCount tallies
	 * how many checks ran.
	 */
	private void checkOutTime() {
		long endTime = System.currentTimeMillis();
		timeCount++;
		if (beginTime + cn.getOutTime() < endTime) {
			throw new OlapException("calc out time." + "(timeCount=" + timeCount + "; outTime=" + cn.getOutTime() + "ms)");
		}
	}

}
