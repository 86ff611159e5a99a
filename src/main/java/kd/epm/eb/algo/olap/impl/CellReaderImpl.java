/*
 * Reads a cell by building a full coordinate. Every dimension starts at its default member, and
 * the given members are written into their own dimensions' slots.
 */
package kd.epm.eb.algo.olap.impl;

import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.cubedata.CubeDataReader;
import kd.epm.eb.algo.olap.mdx.CellReader;

/**
 * 读格子：给出的成员放到各自维度的位置，其余维度取默认成员。
 */
public class CellReaderImpl implements CellReader {
	private final CubeDataReader reader;

	public CellReaderImpl(CubeDataReader reader) {
		this.reader = reader;
	}

	public Object get(Member[] members) {
		Dimension[] dims = reader.getCube().getDimensions();
		Member[] context = new Member[dims.length];
		for (int i = 0; i < dims.length; i++) {
			// The slots follow the cube's dimension order, with the measures last.
			context[i] = dims[i].getDefaultHierarchy().getDefaultMember();
		}
		for (Member m : members) {
			if (m != null) {
				// A dimension's ordinal is its index in getDimensions. If two members share a
				// dimension, the later one wins; null entries are skipped.
				context[((DimensionImpl) m.getDimension()).ordinal] = m;
			}
		}
		return reader.getValue(context);
	}
}
