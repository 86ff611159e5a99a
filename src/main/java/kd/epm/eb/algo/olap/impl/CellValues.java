/*
 * Holds the non-empty cells of a query result keyed by coordinate, and iterates them in insertion
 * order.
 */
package kd.epm.eb.algo.olap.impl;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kd.epm.eb.algo.olap.Cell;

/**
 * 查询结果中有值的格子，按放入的顺序。
 */
public class CellValues implements Serializable {

	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<CellKey, Cell> cells = new LinkedHashMap<CellKey, Cell>();

	public int getValueSize() {
		return cells.size();
	}

	public Object get(CellKey key) {
		return cells.get(key);
	}

	/**
	 * Putting an equal key again replaces the cell but keeps its original place in the iteration
	 * order.
	 */
	public void put(CellKey key, CellImpl cell) {
		cells.put(key, cell);
	}

	/**
	 * 删除 point 所在的一行格子：axisIndex 轴上序号 0 到 count - 1。
	 */
	public void removeStripe(CellKey point, int axisIndex, int count) {
		// Works on a copy, so the caller's point is left unchanged. Example: point (2,5),
		// axisIndex 0, count 3 removes keys (0,5), (1,5) and (2,5).
		CellKey key = point.copy();
		for (int i = 0; i < count; i++) {
			key.ordinals[axisIndex] = i;
			cells.remove(key);
		}
	}

	public void clear() {
		cells.clear();
	}

	public Iterator<Cell> cellIterator() {
		return cells.values().iterator();
	}
}
