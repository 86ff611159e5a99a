/*
 * Reads one measure's value from the current row of a table. The column index and type are
 * resolved on the first fetch and reused afterwards, so later tables must share the first table's
 * column layout.
 */
package kd.epm.eb.algo.olap.impl;

import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.dbsource.Table;
import kd.epm.eb.algo.olap.def.MeasureDef;

class MeasureFetch {
    MemberImpl measure;
    String column;
    int columnIndex = -1;
    // marks a column type not read yet
    int columnType = -7777777;

    MeasureFetch(MemberImpl measure, MeasureDef def) {
        column = def.column;
        this.measure = measure;
    }

    Object fetch(Table table) throws OlapException {
        if (measure.isInnerCountMeasure()) {
            // The inner count measure gives 1 for each row without reading the table.
            return 1;
        }
        if (columnIndex < 0) {
            columnIndex = table.getColumnIndex(column);
        }
        if (columnType == -7777777) {
            columnType = table.getColumnType(columnIndex);
            measure.dataType = columnType;
        }
        return table.getValue(columnIndex);
    }
}
