/*
 * A forward-only row cursor for building cubes: resolve column names to indexes once, read values
 * by index after each successful next, then close.
 */
package kd.epm.eb.algo.olap.dbsource;

import kd.epm.eb.algo.olap.OlapException;

/**
 * 表的游标：逐行读出，按列序号取值。
 */
public interface Table {
    /** 移到下一行，没有下一行时返回false。 */
    boolean next() throws OlapException;

    /** 列的序号，没有这一列时返回-1。 */
    int getColumnIndex(String column) throws OlapException;

    /** 当前行上的值；序号为-1时返回null。 */
    Object getValue(int index) throws OlapException;

    /** 列的类型，为java.sql.Types的代码；序号为-1时为Types.NULL。 */
    int getColumnType(int index) throws OlapException;

    void close() throws OlapException;
}
