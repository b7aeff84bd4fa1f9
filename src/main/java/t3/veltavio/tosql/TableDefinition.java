package t3.veltavio.tosql;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * A sql schema table.
 */
public class TableDefinition {

    /**
     * Name of table
     */
    private final String name;

    /**
     * Map of column name string to a column object by the same key.
     */
    private final Map<String, Column> columnsByName = new LinkedHashMap<>();

    /**
     * List of columns that are the primary key.
     */
    private List<Column> primaryKey = null;

    public TableDefinition(String name) {
        this.name = name;
    }

    /**
     * Copies only name, info, nullability and comment; dialect fields of TypedColumn entries are
     * not kept, and duplicate names throw.
     */
    public TableDefinition(String name, List<Column> columns) {
        this.name = name;

        for (Column col : columns) {
            addColumn(col.getName(), col.getTypeSpec())
                    .setNullable(col.isNullable())
                    .setComment(col.getComment());
        }
    }

    /**
     * Determines whether this table contains a column with the given name.
     * @param name Column name.
     * @return Whether this table contains a column with the given name.
     */
    public final boolean hasColumn(String name) {
        Preconditions.checkNotNull(name);
        return columnsByName.containsKey(name);
    }

    /**
     * Adds a column to this table.
     * @param name Name of new column.
     * @param info Info of column.
     * @return The newly created column.
     * @throws java.lang.IllegalArgumentException if there's a column with same name.
     */
    public final Column addColumn(String name, ColumnInfo info) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(info);

        // Names are case-sensitive keys, so names differing only in case count as distinct
        // columns.
        if (columnsByName.containsKey(name)) {
            throw new IllegalArgumentException("A column with name `" + name + "` was already added.");
        }

        Column col = new Column(name, info);
        columnsByName.put(name, col);
        return col;
    }

    public final Column addColumn(String name, ColumnInfo info, String referencedTable, String referencedColumn, String constraintName) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(info);

        if (columnsByName.containsKey(name)) {
            throw new IllegalArgumentException("A column with name `" + name + "` was already added.");
        }

        // Shares the duplicate-name rule with the plain addColumn, so both kinds of column live in
        // one namespace.
        TypedColumn col = new TypedColumn(name, info, referencedTable, referencedColumn, constraintName);
        columnsByName.put(name, col);
        return col;
    }

    /**
     * Method to find a column by name.
     * @param name Name of column.
     * @return An optional holding the column if one is found, empty otherwise.
     */
    public final Optional<Column> findColumn(String name) {
        Preconditions.checkNotNull(name);
        return Optional.ofNullable(columnsByName.get(name));
    }

    /**
     * Retrieves name of table.
     * @return Name of table.
     */
    public final String getName() {
        return name;
    }

    /**
     * All columns in order.
     * @return Unmodifiable list of columns.
     */
    public final List<Column> getColumns() {
        // Returns a snapshot in insertion order; later additions do not show up in it.
        return Collections.unmodifiableList(new ArrayList<>(columnsByName.values()));
    }

    public Column getColumn(int index) {
        // Copies all columns on every call, so looping over indexes costs quadratic time; an
        // out-of-range index throws.
        return new ArrayList<>(columnsByName.values()).get(index);
    }

    public List<Column> getPrimaryKey() {
        // An unset key reads as empty, though setPrimaryKeyColumns still permits a single later
        // call.
        return primaryKey != null ? primaryKey : Collections.emptyList();
    }

    public void setPrimaryKey(String... columns) {
        setPrimaryKeyColumns(Arrays.asList(columns));
    }

    public void setPrimaryKeyColumns(List columns) {
        // The key may be set only once, even if the earlier call set an empty list.
        if (primaryKey != null) {
            throw new IllegalArgumentException("A primary key has already been set.");
        }

        // Every name must already exist as a column; the first unknown name throws and leaves the
        // key unset.
        List<Column> cols = (List<Column>) columns.stream()
                .map((name) -> findColumn((String) name).orElseThrow(() -> new IllegalArgumentException("A column named `" + name + "` does not exist.")))
                .collect(Collectors.toList());

        // Nullability is read now, so making a key column nullable afterwards is not caught.
        if (cols.stream().anyMatch(Column::isNullable)) {
            throw new IllegalArgumentException("All primary key columns must be non-nullable.");
        }

        primaryKey = Collections.unmodifiableList(cols);
    }

}
