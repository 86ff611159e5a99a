/*
 * Adapts a JDBC ResultSet to the Table cursor. Rows advance with rs.next, columns are found by
 * label, and SQL errors become OlapException except during column lookup. Index -1 is handled
 * before JDBC is called, so the result from getColumnIndex can be passed straight to getValue and
 * getColumnType.
 */
package kd.epm.eb.algo.olap.dbsource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import kd.epm.eb.algo.olap.OlapException;

/**
 * 以JDBC ResultSet为数据源的表。列序号沿用JDBC从1开始的序号。
 */
public class ResultSetTable implements Table {
    private final ResultSet rs;

    public ResultSetTable(ResultSet rs) {
        this.rs = rs;
    }

    public boolean next() throws OlapException {
        try {
            return rs.next();
        } catch (SQLException e) {
            throw new OlapException(e);
        }
    }

    public int getColumnIndex(String column) throws OlapException {
        try {
            // JDBC raises SQLException for an unknown label; it is mapped to -1, as the Table
            // contract asks.
            return rs.findColumn(column);
        } catch (SQLException e) {
            return -1;
        }
    }

    public Object getValue(int index) throws OlapException {
        try {
            return index < 0 ? null : rs.getObject(index);
        } catch (SQLException e) {
            throw new OlapException(e);
        }
    }

    public int getColumnType(int index) throws OlapException {
        try {
            // Reads the type from the result set metadata on every call.
            return index < 0 ? Types.NULL : rs.getMetaData().getColumnType(index);
        } catch (SQLException e) {
            throw new OlapException(e);
        }
    }

    /**
     * The caller owns the result set, so it is left open.
     */
    public void close() {
    }
}
