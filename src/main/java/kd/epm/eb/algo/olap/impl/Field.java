/*
 * Reads one named column from table rows and keeps the column position after the first read.
 */
package kd.epm.eb.algo.olap.impl;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.dbsource.Table;

/**
 * 表中的一列。列序号在第一次读取时取得，此后同一布局的表都沿用。
 */
class Field {
	final String column;
	byte type;
	private int index = -2;

	Field(String column) {
		this.column = column;
	}

	Object getValue(Table table) throws OlapException {
		// -2 marks a position not yet looked up.
		if (index == -2) {
			index = table.getColumnIndex(column);
		}
		return table.getValue(index);
	}
}
