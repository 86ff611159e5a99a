/*
 * Holds one result axis: its name, the hierarchies it spans and its positions, all kept as given
 * without copying. Every accessor reads the same positions array.
 */
package kd.epm.eb.algo.olap.impl;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

import kd.epm.eb.algo.olap.Axis;
import kd.epm.eb.algo.olap.Hierarchy;
import kd.epm.eb.algo.olap.Position;

/**
 * 查询结果的坐标轴。
 */
public class AxisImpl implements Axis, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Hierarchy[] hierarchies;
	private final Position[] positions;

	public AxisImpl(String name, Hierarchy[] hierarchies, Position[] positions) {
		this.name = name;
		this.hierarchies = hierarchies;
		this.positions = positions;
	}

	public String getName() {
		return name;
	}

	public Hierarchy[] getHierarchies() {
		return hierarchies;
	}

	public Iterator<Position> getPositionIterator() {
		// The iterator is a view over the array; its remove throws UnsupportedOperationException.
		return Arrays.asList(positions).iterator();
	}

	public Position[] getPositions() {
		return positions;
	}

	public Position getPosition(int i) {
		// An index outside 0 to getPositionCount() - 1 throws ArrayIndexOutOfBoundsException.
		return positions[i];
	}

	public int getPositionCount() {
		return positions.length;
	}

	public boolean removeEmpty() {
		// Always returns false, and no position is removed.
		return false;
	}
}
