/*
 * A table with an ordered column list, which is the output order, plus a map from column name to
 * column that insertColumn and removeColumn keep in step. Plain columns get their names from the
 * dialect policy, made unique against the names already in the map, while foreign key columns keep
 * the name given. setPrimaryKey moves the chosen column to the front. Equality and hash use the
 * table name only and ignore the schema.
 */
package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t3.veltavio.tosql.ColumnInfo;
import t3.veltavio.tosql.SqlType;

/**
 * Describes a table in a database schema.
 */
public class TableRef {
    private final String name;
    private final MappingSchema schema;
    private final List<ColumnRef> columns;
    private final Map<String, ColumnRef> columnsByName;
    private ColumnRef primaryKey;

    public TableRef(MappingSchema schema, String name) {
        this.name = name;
        this.schema = schema;
        columns = new ArrayList<>();
        columnsByName = new HashMap<>();
    }

    public String getName() {
        return name;
    }

    public MappingSchema getSchema() {
        return schema;
    }

    public List<ColumnRef> getColumns() {
        // Returns the live list; changing it directly bypasses the name map.
        return columns;
    }

    public ColumnRef getColumn(String name) {
        return columnsByName.get(name);
    }

    public ColumnRef addColumn(String name, SqlType type, ColumnInfo info) {
        // Appends after the current last column. On an empty table lastColumn is null, which
        // inserts at position 0.
        return addColumn(name, type, info, lastColumn());
    }

    public ColumnRef addColumn(String name, SqlType type, ColumnInfo info, ColumnRef after) {
        String newName = nextColumnName(name);
        ColumnRef col = new ColumnRef(this, newName, type, info);
        insertColumn(col, after);

        return col;
    }

    public ColumnRef removeColumn(String name) {
        ColumnRef col = columnsByName.remove(name);
        if (col != null) {
            columns.remove(col);
        }

        return col;
    }

    private String nextColumnName(String name) {
        // The map's live key set serves as the reserved names, so a requested id becomes id_1 when
        // id exists and neither case folding nor escaping changes it.
        return getSchema().getDatabase().getPolicy().columnName(name, columnsByName.keySet());
    }

    private ColumnRef lastColumn() {
        ColumnRef col = null;
        if (!columns.isEmpty()) {
            col = columns.get(columns.size() - 1);
        }

        return col;
    }

    private void insertColumn(ColumnRef col, ColumnRef after) {

        // A null anchor means the first position, not the last.
        if (after == null) {
            columns.add(0, col);
        } else {
            int index = columns.indexOf(after);
            if (index >= 0 && index < columns.size()) {
                columns.add(index + 1, col);
            } else {
                // An anchor that is not in this table appends the column at the end.
                columns.add(col);
            }
        }

        // put replaces any entry with the same name. Only foreign key names can collide here,
        // because other names were already made unique.
        columnsByName.put(col.getName(), col);
    }

    public ColumnRef removeColumn(ColumnRef column) {
        String colName = column.getName();
        ColumnRef currentColDef = columnsByName.get(colName);
        // Identity is checked, so a different object that merely shares the name is left alone.
        if (currentColDef != null && currentColDef == column) {
            return this.removeColumn(colName);
        }

        return null;
    }

    public ColumnRef getPrimaryKey() {
        return primaryKey;
    }

    public boolean setPrimaryKey(ColumnRef col) {
        String colName = col.getName();
        ColumnRef currentColDef = columnsByName.get(colName);
        if (currentColDef != null && currentColDef == col) {
            // The key moves to index 0. A previous primary key stays where it is and simply stops
            // being reported by isPrimaryKey.
            columns.remove(currentColDef);
            columns.add(0, currentColDef);
            primaryKey = currentColDef;

            return true;
        }

        return false;
    }

    public ColumnRef addForeignKey(String name, TableRef referencedTable, ColumnInfo info) {
        // The argument order differs from addColumn: the anchor comes before the column info.
        return addForeignKey(name, referencedTable, lastColumn(), info);
    }

    public ColumnRef addForeignKey(String name, TableRef referencedTable, ColumnRef after, ColumnInfo info) {
        ForeignKeyColumn refCol = new ForeignKeyColumn(this, name, referencedTable, info);
        insertColumn(refCol, after);

        return refCol;
    }

    public Set<TableRef> getReferencedTables() {
        // TableRef equality is by name, so several foreign keys to one table give one entry, and a
        // self-reference includes this table.
        Set<TableRef> referencedTables = new HashSet<>();
        List<ColumnRef> columns = getColumns();

        for (ColumnRef column : columns) {
            if (column.isForeignKey()) {
                ForeignKeyColumn fkColumn = (ForeignKeyColumn) column;
                referencedTables.add(fkColumn.getReferencedTable());
            }
        }

        return referencedTables;
    }

    public void drop() {
        getSchema().dropTable(this);
    }

    public String qualifiedName() {
        StringBuilder s = new StringBuilder();

        // E.g. table orders in schema shop gives shop.orders.
        if (schema != null) {
            s.append(schema.qualifiedName());
            s.append(".");
        }

        s.append(name);

        return s.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TableRef tableDef = (TableRef) o;

        return name.equals(tableDef.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "SqlTable{" +
                "name='" + name + '\'' +
                ", database=" + schema +
                ", columns=" + columns +
                ", primaryKeyColumn=" + primaryKey +
                '}';
    }
}
