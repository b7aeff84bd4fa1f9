package t3.veltavio.dialect;

import com.google.common.base.Preconditions;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlBuilder;
import app.veltavio.SqlFormat;
import app.veltavio.Statement2;
import t3.veltavio.query.AndQuery;
import t3.veltavio.query.EqualsQuery;
import t3.veltavio.query.LikeQuery;
import t3.veltavio.query.NotQuery;
import t3.veltavio.query.OrQuery;
import t3.veltavio.query.Query;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.tosql.Column;
import t3.veltavio.tosql.ColumnInfo;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.TableDefinition;
import t3.veltavio.tosql.TypedColumn;

/**
 * A class that represents an object that can be used for building type-specific SQL statements.
 */
public abstract class AbstractSqlBuilder {
    protected final SqlFormat api;
    private final Map<String, TableDefinition> tables;
    /**
     * Quoted names of all registered tables, regardless of catalog and schema, used to reject
     * duplicate table names.
     */
    private final Set<String> tableNames;
    /**
     * What is the maximum size of a table name?
     */
    protected int maxTableNameLength;
    /**
     * What is the maximum column table name?
     */
    protected int maxColumnNameLength;
    /**
     * A map of columns that are pending to be added to a table.
     */
    private Map<String, List<String>> pendingColumns;
    /**
     * A catalog name to use for determining context.
     */
    protected String catalog;
    /**
     * A schema name to use for determining context.
     */
    protected String schema;

    /**
     * Creates a new instance.
     *
     * @param api the SQL-type to build.
     */
    public AbstractSqlBuilder(SqlFormat api) {
        this.tables = new HashMap<>();
        this.tableNames = new HashSet<>();
        this.pendingColumns = new HashMap<>();
        this.api = api;
    }

    public int getMaxTableNameLength() {
        return this.maxTableNameLength;
    }

    public int getMaxColumnNameLength() {
        return this.maxColumnNameLength;
    }


    /*
     * API
     */

    /**
     * Given a partial name (in other words, not catalog qualified), will generate a fully qualified name
     * for any table or column.
     *
     * @param name The name to fully qualify.
     * @return a fully-qualified name based on the catalog and schema information set via {@link #setNamespace}.
     */
    final String qualify(String name) {
        // Example: catalog "c", schema null, name "t" gives quote("c") + "." + quote("t").
        String fullyQualifiedName = "";
        if (this.catalog != null) {
            fullyQualifiedName += quote(this.catalog) + ".";
        }
        if (this.schema != null) {
            fullyQualifiedName += quote(this.schema) + ".";
        }
        fullyQualifiedName += quote(name);
        return fullyQualifiedName;
    }

    /**
     * Sets a namespace override for SQL data generated.
     */
    public final void setNamespace(String catalog, String schema) {
        this.catalog = catalog;
        this.schema = schema;
    }

    /**
     * Registers and caches a table and it's schema.
     *
     * @param table The table.
     * @throws IllegalArgumentException if this table was registered before.
     */
    public final void registerTable(TableDefinition table) {
        Preconditions.checkNotNull(table);
        final String tableName = quote(table.getName());
        // Checks the raw name against tables first, then the quoted form against tableNames.
        if (this.tables.containsKey(table.getName())) {
            throw new IllegalArgumentException("A table with the name " + tableName + " already exists.");
        }
        else if (this.tableNames.contains(tableName)) {
            throw new IllegalArgumentException("A table with the name " + tableName + " already exists.");
        }
        else if (table.getColumns().size() != table.getColumns().stream()
                .map(c -> quote(c.getName()))
                .distinct()
                .count()) {
            throw new IllegalArgumentException("The given schema has column name collisions after applying MySQL identifier escaping.");
        }
        // Both collections are updated together so the raw and quoted lookups stay in step.
        this.tables.put(table.getName(), table);
        this.tableNames.add(tableName);
    }

    /**
     * Gets the table definition for the given table or throws an exception if it was not found.
     *
     * @param tableName The table name to search for.
     * @return the table definition.
     */
    protected final TableDefinition getTable(String tableName) {
        Preconditions.checkNotNull(tableName);
        TableDefinition table = this.tables.get(tableName);
        if (table == null) {
            throw new IllegalArgumentException("Table with name " + quote(tableName) + " was not registered with this pipeline.");
        }
        return table;
    }

    /**
     * Converts a column in the API to a column in native SQL format.
     *
     * @param sqlType    The SQL-native type.
     * @param columnInfo The corresponding column descriptor.
     * @return the SQL-native type for the value.
     */
    protected final String nativeType(SqlType sqlType, ColumnInfo columnInfo) {
        return sqlType.toNativeSqlType(this.api, columnInfo);
    }

    /**
     * Gets all pending columns for a table.
     *
     * @param table the table name.
     * @return a list of pending column statements, or an empty list if the table does not have any.
     */
    public List<String> getPendingColumns(String table) {
        // Creates and stores an empty list on first access, so the returned list is live and
        // callers may append to it.
        if (!this.pendingColumns.containsKey(table)) {
            this.pendingColumns.put(table, new ArrayList<>());
        }
        return this.pendingColumns.get(table);
    }

    /**
     * Appends a column to a pending list of columns.
     *
     * @param table The table name.
     * @param names the column names (must be registered with the table).
     */
    public void addColumns(String table, List<String> names) {

        // Throws before any column is added if the table is not registered.
        final TableDefinition table_ = getTable(table);

        // Columns are appended one by one, so a missing name midway leaves the earlier ones
        // already pending.
        for (String name : names) {
            // Find the column we are trying to create.
            Column column = table_
                    .findColumn(name)
                    .orElseThrow(() -> new IllegalArgumentException("Table " + quote(table) + " does not have a column named " + quote(name) + "!"));

            // Convert it's code to SQL native text and add it to the list.
            getPendingColumns(table).add(nativeType(column.getSqlType(), column.getTypeSpec()));
        }
    }

    /**
     * Creates a new instance of a SQL statement builder.
     */
    protected final SqlStatementBuilder newStatement() {
        return new SqlStatementBuilder(this);
    }

    /**
     * Gets a unique name from a set.
     *
     * @param names The names to search.
     * @param name  The name to validate and add to the set.
     * @return A unique name.
     */
    protected final String uniqueName(Set<String> names, String name) {
        // Names in the set are compared in quoted form.
        String columnName = quote(name);
        int i = 1;
        // Example: with "a" and "a_2" taken, "a" yields "a_3"; the result is also added to the
        // set.
        while (names.contains(columnName)) {
            // The counter is advanced before use, so the first suffix tried is "_2".
            i++;
            columnName = quote(name + "_" + i);
        }
        names.add(columnName);
        return columnName;
    }

    /**
     * Gets a map grouping typed columns by their referenced tables.
     *
     * @param tableDefinition A table definition.
     * @return a map of grouped columns.
     */
    protected final Map<String, List<TypedColumn>> groupConstraints(TableDefinition tableDefinition) {
        return tableDefinition
                .getColumns()
                .stream()
                .filter(TypedColumn.class::isInstance)
                .map(TypedColumn.class::cast)
                .collect(Collectors.groupingBy(TypedColumn::getReferencedTable));
    }

    public abstract Statement2 selectQuery(String table);

    public abstract SqlBuilder insert(String table, List<String> columns);

    /**
     * Given a table name, generates the appropriate standard select statement.
     *
     * @param table The table name to select.
     * @return a SQL statement.
     */
    public String selectAll(String table) {
        Preconditions.checkNotNull(table);
        return "SELECT * FROM " + qualify(table);
    }

    public abstract SqlBuilder toStatement(SelectQuery query);

    /**
     * Generate the result column list based on a query
     *
     * @param query the query
     * @return a comma-separated list of the quoted result columns
     */
    protected final String selectClause(SelectQuery query) {
        return query.columns.stream().map(this::quote).collect(Collectors.joining(", "));
    }

    /**
     * Generate a "FROM" string based on a query string
     *
     * @param query the query
     * @return a formatted table string, with leading space
     */
    protected final String fromClause(SelectQuery query) {
        String sTable = qualify(query.table);
        return " FROM " + sTable;
    }

    /**
     * Generate a "WHERE" string based on a query and a parameter pointer.
     *
     * @param query    the query
     * @param rowIndex A parameter pointer
     * @return a formatted predicate tree, with leading space
     */
    protected final String whereClause(SelectQuery query, String rowIndex) {
        if (query.where == null) {
            return "";
        }
        return " WHERE\n    " + predicateSql(query.where, rowIndex);
    }

    /**
     * Generate a "LIMIT" string based on a query.
     *
     * @param query the query
     * @return a formatted LIMIT string, with leading space
     */
    protected final String limitClause(SelectQuery query) {
        // Zero and negative limits both mean no limit.
        if (query.limit > 0) {
            return " LIMIT " + query.limit;
        }

        return "";
    }

    /**
     * Every term uses the same parameter text; parentheses around each term keep precedence
     * regardless of nesting.
     */
    private String predicateSql(Query term, String parameter) {
        if (term instanceof AndQuery) {
            List<String> operands = new ArrayList<>();
            for (Query operand : ((AndQuery) term).operands) {
                operands.add(predicateSql(operand, parameter));
            }
            // An empty operand list renders as "()".
            return "(" + String.join(" AND\n    ", operands) + ")";
        }
        if (term instanceof OrQuery) {
            List<String> operands = new ArrayList<>();
            for (Query operand : ((OrQuery) term).operands) {
                operands.add(predicateSql(operand, parameter));
            }
            return "(" + String.join(" OR\n    ", operands) + ")";
        }
        if (term instanceof NotQuery) {
            return "( NOT " + predicateSql(((NotQuery) term).operand, parameter) + ")";
        }
        if (term instanceof EqualsQuery) {
            return "(" + quote(((EqualsQuery) term).column) + " = " + parameter + ")";
        }
        if (term instanceof LikeQuery) {
            return "(" + quote(((LikeQuery) term).column) + " LIKE " + parameter + ")";
        }
        // Unknown Query subtypes, including null, fail here.
        throw new UnsupportedOperationException();
    }

    public abstract Statement2 queryWithFlags(String table, boolean tOLD, boolean tHIS, boolean select);

    /**
     * Creates the foreign key constraint statements for a table previously registered with the pipeline.
     * <p>
     * Note that statements must be executed AFTER the table is created or the constraints will always fail.
     *
     * @param tableName The table name to get statements for.
     * @return a new {@linkplain Statement2} instance.
     */
    public Statement2 addForeignKeysSql(String tableName) {

        final TableDefinition tableDefinition = getTable(tableName);

        // Group by referenced table, to ensure composite keys are grouped together.
        final Map<String, List<TypedColumn>> constraintGroups = groupConstraints(tableDefinition);

        // Generate table constraints:
        final List<String> keys = new ArrayList<>(constraintGroups.keySet());
        // Sorted so the constraint order is stable between runs, since the map is a HashMap.
        Collections.sort(keys);

        StringBuilder statementBuilder = new StringBuilder();

        // Append each constraint group into a constraint statement.
        if (!keys.isEmpty()) {

            statementBuilder.append("ALTER TABLE ");
            statementBuilder.append(qualify(tableDefinition.getName()));
            statementBuilder.append("\n");

            StringBuilder constraints = new StringBuilder();
            for (String group : keys) {

                StringBuilder column = new StringBuilder();
                StringBuilder reference = new StringBuilder();

                String name = "";

                for (TypedColumn constraintColumn : constraintGroups.get(group)) {
                    if (column.length() > 0) {
                        column.append(", ");
                    }
                    if (reference.length() > 0) {
                        reference.append(", ");
                    }
                    // The name is overwritten on each pass, so the group uses its last column's
                    // constraint name.
                    name = constraintColumn.getConstraintName();
                    column.append(quote(constraintColumn.getName()));
                    reference.append(quote(constraintColumn.getReferencedColumn()));
                }

                if (constraints.length() > 0) {
                    constraints.append(",\n");
                }

                constraints.append("ADD CONSTRAINT " + quote(name));
                constraints.append(" ");
                constraints.append("FOREIGN KEY (");
                constraints.append(column.toString());
                constraints.append(") REFERENCES ");
                constraints.append(qualify(group));
                constraints.append("(");
                // Each referenced column in the joined list is already quoted individually.
                constraints.append(reference.toString());
                constraints.append(")");
            }
            statementBuilder.append(constraints.toString() + ";\n\n");
        }

        SqlStatementBuilder builder = newStatement();
        builder.append(statementBuilder.toString());
        return builder.build();
    }



    /**
     * Creates the foreign key remove statements for a table previously registered with the pipeline.
     * <p>
     * Note that statements must be executed BEFORE the table is dropped or the constraints will always fail.
     *
     * @param tableName The table name to get statements for.
     * @return a new {@linkplain Statement2} instance.
     */
    public Statement2 dropForeignKeysSql(String tableName) {
        StringBuilder statementBuilder = new StringBuilder();

        final TableDefinition tableDefinition = getTable(tableName);

        // Group by referenced table, to ensure composite keys are grouped together.
        final Map<String, List<TypedColumn>> constraintGroups = groupConstraints(tableDefinition);

        // Generate table constraints:
        final List<String> keys = new ArrayList<>(constraintGroups.keySet());
        Collections.sort(keys);

        // Append each constraint group into a constraint statement.
        if (!keys.isEmpty()) {

            statementBuilder.append("ALTER TABLE ");
            statementBuilder.append(qualify(tableDefinition.getName()));
            statementBuilder.append("\n");

            StringBuilder constraints = new StringBuilder();

            // Several columns can share one constraint name; each name is dropped only once.
            Set<String> names = new HashSet<>();
            for (String group : keys) {
                for (TypedColumn constraintColumn : constraintGroups.get(group)) {
                    String name = constraintColumn.getConstraintName();
                    if (!names.contains(name)) {
                        if (constraints.length() > 0) {
                            constraints.append(",\n");
                        }
                        constraints.append("DROP CONSTRAINT " + quote(name));
                        names.add(name);
                    }
                }
            }
            statementBuilder.append(constraints.toString() + ";\n\n");
        }

        SqlStatementBuilder builder = newStatement();
        builder.append(statementBuilder.toString());
        return builder.build();
    }

    /**
     * Creates a statement adding a single foreign key constraint.
     *
     * @param constraintName    The constraint name.
     * @param table             The table to alter.
     * @param columns           The constrained columns.
     * @param referencedTable   The referenced table.
     * @param referencedColumns The referenced columns.
     * @return a new {@linkplain Statement2} instance.
     */
    public Statement2 addForeignKey(String constraintName, String table, List<String> columns, String referencedTable, List<String> referencedColumns) {
        // The table names here are quoted but not qualified with catalog or schema, unlike
        // addForeignKeysSql.
        return () -> " ALTER TABLE " + quote(table) + " ADD CONSTRAINT " + quote(constraintName) + " FOREIGN KEY ("
                + columns.stream().map(this::quote).collect(Collectors.joining(", ")) + ") REFERENCES " + quote(referencedTable)
                + "(" + referencedColumns.stream().map(this::quote).collect(Collectors.joining(", ")) + ") ";
    }

    /**
     * Creates a statement dropping a single constraint.
     *
     * @param table          The table to alter.
     * @param constraintName The constraint name.
     * @return a new {@linkplain Statement2} instance.
     */
    public Statement2 dropForeignKey(String table, String constraintName) {
        return () -> " ALTER TABLE " + quote(table) + " DROP CONSTRAINT " + quote(constraintName);
    }

    /**
     * Converts a value (specified as a string) to a SQL string literal. This method is database specific.
     *
     * @param value The value to treat as a literal.
     * @return a string, which when injected into SQL will be treated as a literal.
     */
    public abstract String toStringLiteral(String value);

    /**
     * Quote a pre-escaped SQL identifier. This method is, again, database specific.
     *
     * @param ident A pre-escaped identifier.
     * @return a string, which when injected into SQL will be treated as an identifier.
     */
    public abstract String quoteIdentifier(String ident);

    /**
     * Quote a raw identifier. This method is, again, database specific.
     */
    public final String quote(String ident) {
        // Escaping is done first, then quoting, so quoteIdentifier always sees an escaped name.
        return quoteIdentifier(escapeIdentifier(ident));
    }

    /**
     * Escapes an identifier for use in generated SQL. This method is database specific.
     *
     * @param ident The identifier to escape.
     * @return An escaped identifier.
     */
    public abstract String escapeIdentifier(String ident);

    /**
     * Converts a column in the API to a column in native SQL format.
     *
     * @param type     The SQl type.
     * @param typeCode The type code.
     * @return the SQL-native type name for the value.
     */
    public abstract String toNativeType(SqlValue type, String typeCode);

    /**
     * By overriding this method, a dialect can describe the appropriate methods to decide on what
     * SQL types to map API types.
     *
     * @return an empty {@linkplain Optional} unless a dialect provides an override.
     */
    public Optional getSchemaOverride() {
        return Optional.empty();
    }

    /**
     * Reads the database metadata.
     *
     * @param metaData the database metadata (could be null).
     */
    public void readRestrictions(final DatabaseMetaData metaData) {
        // With null metadata, the length limits keep their current values, which start at zero.
        if (metaData != null) {
            try {
                this.maxTableNameLength = metaData.getMaxTableNameLength();
                this.maxColumnNameLength = metaData.getMaxColumnNameLength();
            }
            catch (SQLException e) {
                // On failure the error is logged and not rethrown; a limit read before the failure
                // is kept.
                Logger.error(e, "Error reading SQL restrictions from database metadata.");
            }
        }
    }
}
