/*
 * The source of fresh cursors for one named table in a TableManager.
 */
package kd.epm.eb.algo.olap.dbsource;

import kd.epm.eb.algo.olap.OlapException;

/**
 * 提供一张有名字的表，每次调用给出一个从头读的新游标。
 */
public interface TableProvider {
    Table createTable() throws OlapException;
}
