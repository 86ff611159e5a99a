// Stand-in for the platform's data input (outside code): column names and rows held in memory.
package kd.bos.algo;

import java.util.List;

public class Input {
    private final String[] columnNames;
    private final List<Object[]> rows;

    public Input(String[] columnNames, List<Object[]> rows) {
        this.columnNames = columnNames;
        this.rows = rows;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
