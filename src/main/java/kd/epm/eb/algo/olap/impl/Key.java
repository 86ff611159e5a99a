/*
 * Resolves a named column to a position once, when the key is built, then reads that column's
 * value by the cached position from the bound table, another table, a JDBC result set or a raw row
 * array.
 */
package kd.epm.eb.algo.olap.impl;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.dbsource.ResultSetTable;
import kd.epm.eb.algo.olap.dbsource.Table;

public class Key {
	public Table table;
	public final String columns;
	private int keyIndex;

	public Key(Table _table, String _columns) throws OlapException {
		this.table = _table;
		this.columns = _columns;
		// The lookup runs only here; every getter below reuses keyIndex, so any source passed to
		// them must lay out its columns like the bound table.
		this.keyIndex = table.getColumnIndex(columns);
	}
	
	public Key(ResultSet _rs, String _columns) throws OlapException, SQLException {
		// The result set is wrapped in a ResultSetTable so the column lookup goes through the same
		// Table interface as the other constructor.
		this.table = new ResultSetTable(_rs);
		this.columns = _columns;
		this.keyIndex = table.getColumnIndex(columns);
	}
	
	public Object getCurrentValue() throws OlapException {
		return table.getValue(keyIndex);
	}
	
	public Object getValueFromTable(Table source) throws OlapException {
		return source.getValue(keyIndex);
	}
	
	public Object getValueFromResultSet(ResultSet rs) throws SQLException {
		return rs.getObject(keyIndex);
	}
	
	public Object getValueFromRowData(Object[] rowData) {
		return rowData[keyIndex];
	}
}
