/*
 * Registered through TableManager.registerFactory, and called with the manager being built and one
 * parameter value.
 */
package kd.epm.eb.algo.olap.dbsource;

/**
 * 把参数中的数据对象变成TableProvider。不处理的对象返回null，交给下一个工厂。
 */
public abstract class TableProviderFactory {
    public abstract TableProvider _createTableProvider(TableManager tableManager, Object object);
}
