/*
 * Turns the named data objects passed in as parameters into table providers, and hands out cursors
 * by name. A static factory list is tried in registration order: the customized factory first, the
 * ResultSet factory second, and any later registrations after those. Each manager keeps its own
 * name-to-provider map, which is filled once in the constructor.
 */
package kd.epm.eb.algo.olap.dbsource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.epm.eb.algo.olap.CustomizedTableProviderFactory;
import kd.epm.eb.algo.olap.OlapException;

/**
 * 按名字管理建方体用到的表。参数中每个数据对象依次交给已注册的工厂，第一个不返回null的工厂给出它的TableProvider。
 */
public class TableManager {
    /**
     * Static and shared by every TableManager. registerFactory appends, so a factory registered
     * later only sees objects that the earlier factories decline.
     */
    private static final List<TableProviderFactory> factories = new ArrayList<TableProviderFactory>();

    static {
        registerFactory(new CustomizedTableProviderFactory());
        registerFactory(new TableProviderFactory() {
            public TableProvider _createTableProvider(TableManager tableManager, Object object) {
                if (!(object instanceof ResultSet)) {
                    return null;
                }
                final ResultSet rs = (ResultSet) object;
                // A result set is a single cursor: a second read goes back to the start, which
                // needs a scrollable result set.
                return new TableProvider() {
                    private boolean read = false;

                    public Table createTable() {
                        try {
                            // Skipped on the first call, so a forward-only result set can still be
                            // read once. A later call on such a set raises SQLException, which
                            // surfaces as OlapException.
                            if (read) {
                                rs.beforeFirst();
                            }
                        } catch (SQLException e) {
                            throw new OlapException(e);
                        }
                        read = true;
                        return new ResultSetTable(rs);
                    }
                };
            }
        });
    }

    private final Map<String, TableProvider> providers = new HashMap<String, TableProvider>();

    public static void registerFactory(TableProviderFactory factory) {
        factories.add(factory);
    }

    public TableManager(Map params) throws OlapException {
        if (params == null) {
            // A null map gives a manager with no tables, so every getTable call then throws.
            return;
        }
        for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            TableProvider provider = null;
            // The loop stops at the first factory that returns a provider, so registration order
            // decides the winner when two factories accept the same object.
            for (int i = 0; i < factories.size() && provider == null; i++) {
                provider = factories.get(i)._createTableProvider(this, entry.getValue());
            }
            if (provider == null) {
                throw new OlapException("Table '" + entry.getKey() + "' has an unsupported data object: " + entry.getValue());
            }
            // Keys are stored through String.valueOf, so a null key becomes "null". getTable
            // matches names case-sensitively.
            providers.put(String.valueOf(entry.getKey()), provider);
        }
    }

    /**
     * A new cursor over the named table.
     */
    public Table getTable(String name) throws OlapException {
        TableProvider provider = providers.get(name);
        if (provider == null) {
            throw new OlapException("Table '" + name + "' not found.");
        }
        return provider.createTable();
    }

    public void close() {
        // After close, every getTable call throws "not found". The providers are only dropped, not
        // closed.
        providers.clear();
    }
}
