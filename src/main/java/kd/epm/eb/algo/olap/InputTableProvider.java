/*
 * Exposes one or more platform Input objects as a single table. Each createTable call returns a
 * fresh cursor that starts at the first row of the first input and moves on to the next input when
 * the current one runs out. Column lookup uses only the first input's names, so later inputs must
 * hold their values in the same positions. Column types are not declared; they are inferred by
 * scanning rows for the first non-null value.
 */
package kd.epm.eb.algo.olap;

import java.sql.Types;
import java.util.Iterator;

import kd.bos.algo.Input;
import kd.epm.eb.algo.olap.dbsource.Table;
import kd.epm.eb.algo.olap.dbsource.TableManager;
import kd.epm.eb.algo.olap.dbsource.TableProvider;

/**
 * 以平台数据输入（Input）为数据源的表。多个输入按顺序依次读出，列以第一个输入为准。
 */
public class InputTableProvider implements TableProvider {
    private final TableManager tableManager;
    private final Input[] inputs;

    public InputTableProvider(TableManager tableManager, Input input) {
        this(tableManager, new Input[] {input});
    }

    public InputTableProvider(TableManager tableManager, Input[] inputs) {
        this.tableManager = tableManager;
        this.inputs = inputs;
    }

    public Table createTable() {
        return new InputTable();
    }

    /**
     * Column indexes are 0-based positions in the first input's column names.
     */
    private class InputTable implements Table {
        private int inputIndex = 0;
        /**
         * The cursor starts before the first row. inputs[0] is read when a table is created, so an
         * empty inputs array throws ArrayIndexOutOfBoundsException there.
         */
        private Iterator<Object[]> rows = inputs[0].getRows().iterator();
        private Object[] row;

        public boolean next() {
            // This is a loop rather than an if, so empty inputs in the middle are skipped. With
            // inputs of 2, 0 and 3 rows, the third call goes past the empty second input straight
            // to the third.
            while (!rows.hasNext()) {
                if (++inputIndex >= inputs.length) {
                    // Clearing row makes getValue return null once the cursor is exhausted.
                    row = null;
                    return false;
                }
                rows = inputs[inputIndex].getRows().iterator();
            }
            row = rows.next();
            return true;
        }

        public int getColumnIndex(String column) {
            String[] names = inputs[0].getColumnNames();
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(column)) {
                    return i;
                }
            }
            return -1;
        }

        public Object getValue(int index) {
            return index < 0 || row == null || index >= row.length ? null : row[index];
        }

        /**
         * Taken from the first non-null value of the column.
         */
        public int getColumnType(int index) {
            for (Input input : inputs) {
                // Each call rescans every input from its start. A Number maps to NUMERIC and
                // anything else to VARCHAR; a column that is null in every row gives NULL.
                for (Object[] r : input.getRows()) {
                    if (index >= 0 && index < r.length && r[index] != null) {
                        return r[index] instanceof Number ? Types.NUMERIC : Types.VARCHAR;
                    }
                }
            }
            return Types.NULL;
        }

        public void close() {
            row = null;
        }
    }
}
