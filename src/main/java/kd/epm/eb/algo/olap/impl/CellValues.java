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

	public void put(CellKey key, CellImpl cell) {
		cells.put(key, cell);
	}

	public void clear() {
		cells.clear();
	}

	public Iterator<Cell> cellIterator() {
		return cells.values().iterator();
	}
}
