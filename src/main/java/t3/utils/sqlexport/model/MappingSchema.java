/*
 * A named schema that holds its tables by name in creation order, plus two name pools. Table names
 * come from the database's dialect policy, made unique against the reserved table names and the
 * existing table names. Constraint names are made unique against the reserved names and every name
 * generated so far; generated names build up until clearGeneratedNames. Equality and hash use the
 * name only, so same-named schemas of different databases are equal.
 */
package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MappingSchema {
    private final String name;
    private final Database database;
    private final Map<String, TableRef> tables;
    private final Set<String> generatedNames;
    private final Set<String> reservedTableNames;
    private final Set<String> reservedNames;

    public MappingSchema(Database database, String name) {
        this.name = name;
        this.database = database;
        this.tables = new LinkedHashMap<>();
        this.reservedTableNames = new HashSet<>();
        this.reservedNames = new HashSet<>();
        this.generatedNames = new HashSet<>();
    }

    public String getName() {
        return name;
    }

    public Database getDatabase() {
        return database;
    }

    public List<TableRef> getTables() {
        return Collections.unmodifiableList(new ArrayList<>(tables.values()));
    }

    /**
     * Returns the live set, so adding to it affects the next created table; the setter instead
     * copies its argument's contents.
     */
    public Set<String> getReservedTableNames() {
        return reservedTableNames;
    }

    public void setReservedTableNames(Set<String> reservedTableNames) {
        this.reservedTableNames.clear();
        this.reservedTableNames.addAll(reservedTableNames);
    }

    public TableRef getTable(String name) {
        return tables.get(name);
    }

    public TableRef createTable(String name) {
        // The stored name can differ from the requested one after case folding, escaping,
        // truncation or a numeric suffix, so look the table up by getName of the result.
        String newName = nextTableName(name);
        TableRef table = new TableRef(this, newName);
        tables.put(newName, table);

        return table;
    }

    public void dropTable(TableRef table) {
        // Removal happens only when this exact instance is registered, so a stale object with the
        // same name cannot remove its replacement.
        if (tables.get(table.getName()) == table) {
            tables.remove(table.getName());
        }
    }

    public void clearTables() {
        tables.clear();
    }

    public void clearGeneratedNames() {
        generatedNames.clear();
    }

    public String qualifiedName() {
        return name;
    }

    private String nextTableName(String name) {
        Set<String> reserved = new HashSet<>(reservedTableNames);
        reserved.addAll(tables.keySet());

        return database.getPolicy().tableName(name, reserved);
    }

    public void setReservedNames(Set<String> reservedNames) {
        this.reservedNames.clear();
        this.reservedNames.addAll(reservedNames);
    }

    public Set<String> getReservedNames() {
        return reservedNames;
    }

    public String generateConstraintName(String tableName, String columnName) {
        String newName = makeConstraintName(tableName, columnName);
        // Recording the name makes a repeat call for the same table and column get the next
        // suffix, e.g. s3t_orders_id_0 and then s3t_orders_id_1. Dropping or clearing tables does
        // not release recorded names.
        generatedNames.add(newName);

        return newName;
    }

    private String makeConstraintName(String tableName, String columnName) {
        Set<String> reserved = new HashSet<>(reservedNames);
        reserved.addAll(generatedNames);

        return database.getPolicy().constraintName(tableName, columnName, reserved);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MappingSchema)) {
            return false;
        }

        MappingSchema that = (MappingSchema) o;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
