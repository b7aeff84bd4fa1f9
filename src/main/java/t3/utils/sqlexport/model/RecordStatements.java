package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows that one document gives, table by table, in the order the tables first appear.
 * Instances are never changed: merge and append return new ones.
 */
public class RecordStatements {
    private final Map<TableRef, TableData> tableData;

    private RecordStatements(Map<TableRef, TableData> tableData) {
        this.tableData = tableData;
    }

    public static RecordStatements empty() {
        // The immutable empty map is only ever copied by merge and append, never written to.
        return new RecordStatements(Collections.emptyMap());
    }

    /**
     * One row in the cell's table holding just that cell.
     */
    public static RecordStatements of(ColumnIndex cell) {
        Map<ColumnRef, ColumnIndex> values = new HashMap<>();
        values.put(cell.getColumn(), cell);
        List<Row> rows = new ArrayList<>();
        rows.add(new Row(values));
        Map<TableRef, TableData> data = new LinkedHashMap<>();
        data.put(cell.getColumn().getTable(), new TableData(cell.getColumn().getTable(), rows));
        return new RecordStatements(data);
    }

    public Map<TableRef, TableData> getTableData() {
        // A read-only view of the map only; the TableData values are the ones held here.
        return Collections.unmodifiableMap(tableData);
    }

    /**
     * Adds the rows of other as rows of their own, after the rows of this one.
     */
    public RecordStatements merge(RecordStatements other) {
        // The copy keeps first-appearance order. put on an existing table keeps its position, and
        // tables found only in other are added at the end.
        Map<TableRef, TableData> result = new LinkedHashMap<>(tableData);
        for (TableData data : other.tableData.values()) {
            TableData own = result.get(data.getTable());
            // This merge calls TableData.append, and append below calls TableData.merge.
            result.put(data.getTable(), own == null ? data : own.append(data));
        }
        return new RecordStatements(result);
    }

    /**
     * Adds the cells of other to the rows of this one where their values agree, so the fields of
     * one record end up in one row per table.
     */
    public RecordStatements append(RecordStatements other) {
        Map<TableRef, TableData> result = new LinkedHashMap<>(tableData);
        for (TableData data : other.tableData.values()) {
            TableData own = result.get(data.getTable());
            // A table present only in other is taken over as it is.
            result.put(data.getTable(), own == null ? data : own.merge(data));
        }
        return new RecordStatements(result);
    }

    /**
     * The first cell held for the column, or null.
     */
    public ColumnIndex getIndex(ColumnRef column) {
        // Rows are searched in order, so the cell in the earliest row wins.
        TableData data = tableData.get(column.getTable());
        if (data != null) {
            for (Row row : data.getRows()) {
                ColumnIndex cell = row.getValues().get(column);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "RecordStatements" + tableData.values();
    }
}
