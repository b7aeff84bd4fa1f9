/*
 * Gives access to one column of a ColumnStore by its position. Each getter and setter reads or
 * writes the store's per-column names, types, exclusion flags and aliases at the same index, so
 * changes are seen by every holder of that store.
 */
package app.utils.export.jsonimport;

import app.utils.export.BsonTypeMapping;

/**
 * Represents a column in a table, identified by its table and
 * its column index.
 */
public class ColumnRef
{
    /**
     * Position into each per-column list and array of the table; an index past their length throws
     * on access.
     */
    private final int index;
    final ColumnStore table;

    ColumnRef(
        ColumnStore table,
        int index)
    {
        this.table = table;
        this.index = index;
    }

    int getIndex()
    {
        return index;
    }

    ColumnStore getTable()
    {
        return table;
    }

    public String getName()
    {
        return table.columnNames.get(index);
    }

    BsonTypeMapping getKind()
    {
        return table.columnTypes[index];
    }

    void setKind(BsonTypeMapping kind)
    {
        table.columnTypes[index] = kind;
    }

    boolean isEnabled()
    {
        // The store records exclusion, so enabled is its negation; setEnabled(false) stores true.
        final boolean excluded = table.excludedColumns[index];
        return !excluded;
    }

    void setEnabled(boolean enabled)
    {
        table.excludedColumns[index] = !enabled;
    }

    public String getAlias()
    {
        return table.columnAliases.get(index);
    }

    public void setAlias(String alias)
    {
        table.columnAliases.set(index, alias);
    }
}
