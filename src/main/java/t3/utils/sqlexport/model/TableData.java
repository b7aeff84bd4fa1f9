/*
 * The rows of one table, held behind an unmodifiable view, with an index from primary key value to
 * row that is built on the first findRow call. merge and append each return a new TableData for
 * the same table, or null when the other object's table has a different name.
 */
package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t3.veltavio.tosql.SqlValue;

public class TableData {
    private final TableRef table;
    private final List<Row> rows;
    private Map<SqlValue, Row> rowsByKey;

    public TableData(TableRef table, List<Row> rows) {
        this.table = table;
        // The view wraps the caller's list without copying it, and the key index is built only
        // once, so findRow does not see later changes to that list.
        this.rows = Collections.unmodifiableList(rows);
        this.rowsByKey = null;
    }

    public TableRef getTable() {
        return table;
    }

    public List<Row> getRows() {
        return rows;
    }

    public Row findRow(ColumnIndex column) {
        if (rowsByKey == null) {
            rowsByKey = indexRows();
        }

        // Only the cell's value is used and its column is ignored, so any cell holding the key
        // value finds the row.
        return rowsByKey.get(column.getValue());
    }

    private Map<SqlValue, Row> indexRows() {
        Map<SqlValue, Row> index = new HashMap<>();

        for (Row row : rows) {
            // Each row needs a primary key cell, otherwise getPrimaryKeyCell returns null and this
            // line throws. With duplicate keys, the later row wins.
            index.put(row.getPrimaryKeyCell().getValue(), row);
        }

        return index;
    }

    /**
     * Returns null when the tables differ by name. Each left row is added once for every right row
     * whose values agree with it, merged with that row, or once unchanged when none agrees. A right
     * row that no left row merged with is added after them.
     */
    final TableData merge(TableData data) {
        TableRef table = data.getTable();

        if (!this.table.equals(table)) {
            // Inconsistency
            return null;
        }

        List<Row> result = new ArrayList<>();
        // Row does not override equals, so this set tracks right rows by identity.
        Set<Row> mergedRows = new HashSet<>();

        for (Row leftRow : rows) {
            boolean foundRow = false;

            for (Row rightRow : data.getRows()) {
                // E.g. left rows {id=1, a} and {id=2, b} with right row {id=1, c} give {id=1, a,
                // c} and {id=2, b}. A right row that shares no column with the left rows merges
                // with each of them.
                Row merged = leftRow.merge(rightRow);

                if (merged != null) {
                    foundRow = true;
                    mergedRows.add(rightRow);
                    result.add(merged);
                }
            }

            if (!foundRow) {
                result.add(leftRow);
            }
        }

        for (Row rightRow : data.getRows()) {
            if (!mergedRows.contains(rightRow)) {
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

        // Rows are concatenated with this table's rows first, without merging or removing
        // duplicates.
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
