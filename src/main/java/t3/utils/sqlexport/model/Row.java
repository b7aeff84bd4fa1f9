/*
 * One record, mapping each column to its cell. merge combines two rows that hold equal values in
 * every column they share, and yields null on any disagreement. The primary key cell is found by
 * scanning the cells for the column its table names as the key.
 */
package t3.utils.sqlexport.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Row {
    private final Map<ColumnRef, ColumnIndex> values;

    public Row(Map<ColumnRef, ColumnIndex> values) {
        // The given map is stored itself, not copied.
        this.values = values;
    }

    public Map<ColumnRef, ColumnIndex> getValues() {
        return values;
    }

    public ColumnIndex getPrimaryKeyCell() {
        return values.values().stream()
                .filter(c -> c.getColumn().isPrimaryKey())
                .findFirst().orElse(null);
    }

    final Row merge(Row other) {
        if (other == null) {
            return this;
        }

        Map<ColumnRef, ColumnIndex> otherValues = other.getValues();

        Set<ColumnRef> thisColumns = this.values.keySet();
        Set<ColumnRef> otherColumns = otherValues.keySet();

        Set<ColumnRef> mergeColumns = new HashSet<>(thisColumns);
        // Only columns present in both rows are checked, so rows with no column in common always
        // merge.
        mergeColumns.retainAll(otherColumns);

        boolean ok = true;

        for (ColumnRef column : mergeColumns) {
            ColumnIndex thisCell = this.values.get(column);
            ColumnIndex otherCell = otherValues.get(column);

            if (!otherCell.getValue().equals(thisCell.getValue())) {
                ok = false;
                break;
            }
        }

        Map<ColumnRef, ColumnIndex> newValues = new HashMap<>(this.values);

        if (!ok) {
            // Data inconsistency
            return null;
        }

        // E.g. this {id=5, name} and other {id=5, price} give a new row {id=5, name, price}.
        // Shared cells are taken from other, but they equal this row's cells.
        newValues.putAll(otherValues);

        return new Row(newValues);
    }

    @Override
    public String toString() {
        return "Row{" +
                "columnValues=" + values +
                '}';
    }
}
