package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.veltavio.tosql.SqlValue;

public class TableData {
    private final TableRef table;
    private final List<Row> rows;
    private Map<SqlValue, Row> rowsByKey;

    /**
     * The list is wrapped, not copied, so later changes to the passed list show through.
     */
    public TableData(TableRef table, List<Row> rows) {
        this.table = table;
        this.rows = Collections.unmodifiableList(rows);
        this.rowsByKey = null;
    }

    public TableRef getTable() {
        return table;
    }

    public List<Row> getRows() {
        return rows;
    }

    /**
     * The key index is built on the first lookup and never rebuilt. When key values repeat, the
     * later row wins. By then every row needs a primary-key cell.
     */
    public Row findRow(ColumnIndex column) {
        if (rowsByKey == null) {
            rowsByKey = indexRows();
        }

        return rowsByKey.get(column.getValue());
    }

    private Map<SqlValue, Row> indexRows() {
        Map<SqlValue, Row> index = new HashMap<>();

        for (Row row : rows) {
            index.put(row.getPrimaryKeyCell().getValue(), row);
        }

        return index;
    }

    /**
     * Returns null when the tables differ by name. For each right row, every left row is added,
     * merged where the values agree. The right row itself is added only when no left row merged
     * with it.
     */
    final TableData merge(TableData data) {
        TableRef table = data.getTable();

        if (!this.table.equals(table)) {
            // Inconsistency
            return null;
        }

        List<Row> result = new ArrayList<>();

        for (Row rightRow : data.getRows()) {
            boolean foundRow = false;

            for (Row leftRow : rows) {
                Row merged = leftRow.merge(rightRow);

                if (merged == null) {
                    result.add(leftRow);
                } else {
                    foundRow = true;
                    result.add(merged);
                }
            }

            if (!foundRow) {
                result.add(rightRow);
            }
        }

        return new TableData(this.table, result);
    }

    TableData append(TableData data) {

        TableRef table = data.getTable();

        if (!this.table.equals(table)) {
            // Inconsistency
            return null;
        }

        List<Row> thisRows;
        List<Row> dataRows;

        List<Row> newValues = new ArrayList<>();
        thisRows = this.rows;
        dataRows = data.getRows();

        newValues.addAll(thisRows);
        newValues.addAll(dataRows);

        return new TableData(this.table, newValues);
    }

    @Override
    public String toString() {
        return "TableRecord{" +
                "table='" + table.getName() + '\'' +
                ", rows=" + rows.size() +
                '\'' + '}';
    }
}
