/*
 * Generates SQL Server text: CREATE TABLE, INSERT with placeholders, DROP TABLE scripts, SELECT
 * with TOP, and ALTER TABLE statements that add or drop foreign keys. Each method starts from a
 * fresh SqlStatementBuilder from newStatement and reads table metadata through getTable and
 * groupConstraints. Values go through toNativeType, which hands non-null values to
 * SybaseLiteralFormatter, and that formatter calls back into toStringLiteral, hexLiteral and
 * formatTimestamp here. Identifiers are bracket-quoted.
 */
package t3.veltavio.dialect;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlBuilder;
import app.veltavio.SqlFormat;
import app.veltavio.Statement2;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.tosql.Column;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.TableDefinition;
import t3.veltavio.tosql.TypedColumn;

public class MsSqlDialect extends AbstractSqlBuilder {
    public MsSqlDialect(SqlFormat sqlFormat) {
        super(sqlFormat);
        // Both limits are 128, and escapeIdentifier truncates to maxTableNameLength.
        this.maxTableNameLength = 128;
        this.maxColumnNameLength = 128;
    }

    /**
     * Emits a CREATE TABLE statement for the named table, with columns in getColumns order and a
     * trailing PRIMARY KEY clause.
     */
    @Override
    public Statement2 selectQuery(String table) {
        Preconditions.checkNotNull(table);
        TableDefinition tableDefinition = getTable(table);
        SqlStatementBuilder sb = newStatement();
        // Created per call, so whatever uniqueName records in it covers only this table's columns.
        Set<String> usedColumnNames = new HashSet<>();
        // One slot per primary-key column in key order, so the PRIMARY KEY clause follows key
        // order, not column order.
        final String[] columnNames = new String[tableDefinition.getPrimaryKey().size()];
        sb.append("CREATE TABLE ");
        sb.append(qualify(tableDefinition.getName()));
        sb.append(" (");
        // False until the first column is written, and from then on a comma goes before each new
        // column, so the list has no leading or trailing comma.
        boolean first = false;
        for (Column column : tableDefinition.getColumns()) {
            String name = uniqueName(usedColumnNames, column.getName());
            // Stores the chosen name on the Column object itself, so this call changes the table
            // definition returned by getTable.
            column.setEscapedName(name);
            if (first) {
                sb.append(",");
            }
            first = true;
            sb.append("\n    ");
            sb.append(name);
            sb.append(" ");
            sb.append(nativeType(column.getSqlType(), column.getTypeSpec()));
            if (!column.isNullable()) {
                sb.append(" NOT NULL");
            }
            if (column.isAutoIncrement()) {
                // SQL Server identity column starting at 1 and stepping by 1.
                sb.append(" IDENTITY(1,1)");
            }
            for (int j = 0; j < tableDefinition.getPrimaryKey().size(); j++) {
                // Compares by reference, so a key entry matches only the very Column object
                // returned by getColumns, not an equal copy.
                if (tableDefinition.getPrimaryKey().get(j) == column) {
                    columnNames[j] = name;
                }
            }
        }
        // A null slot means a key column never appeared in getColumns, and this is only logged
        // while the statement is still built.
        if (Arrays.stream(columnNames).anyMatch(Objects::isNull)) {
            Logger.error("Expected escaped names for all primary keys");
        }
        // A table with no key gets no PRIMARY KEY clause, and with key columns a and b the clause
        // reads PRIMARY KEY (a, b), using the names chosen above.
        if (columnNames.length > 0) {
            sb.append(",\n    PRIMARY KEY (" + Arrays.stream(columnNames).collect(Collectors.joining(", ")) + ")");
        }
        sb.append("\n);\n\n");
        return sb.build();
    }

    @Override
    public SqlBuilder insert(String table, List<String> columns) {
        Preconditions.checkNotNull(table);
        Preconditions.checkNotNull(columns);
        SqlStatementBuilder sb = newStatement();
        addColumns(table, columns);
        sb.append("INSERT INTO ");
        sb.append(qualify(table));
        sb.append(" (");
        sb.append(columns.stream().map(this::quote).collect(Collectors.joining(", ")));
        sb.append(")\n");
        sb.append("    VALUES\n");
        sb.append("        (");
        // One placeholder per column, comma-separated, so three columns give three placeholders in
        // the parentheses and an empty list gives ().
        for (int j = 0; j < columns.size(); j++) {
            if (j > 0) {
                sb.append(", ");
            }
            sb.appendPlaceholder();
        }

        sb.append(");\n");
        return sb;
    }

    /**
     * Emits a script that drops the table, with the schema resolved by SCHEMA_NAME() when the
     * script runs rather than when it is generated.
     */
    @Override
    public Statement2 queryWithFlags(String table, boolean strict, boolean isImport, boolean schema) {
        Preconditions.checkNotNull(table);
        SqlStatementBuilder sb = newStatement();
        // Empty unless a catalog is set, and the prefix lands inside the first string literal,
        // ahead of the opening bracket.
        String prefix = "";
        if (catalog != null) {
            prefix = quote(catalog) + ".";
        }
        // Builds a T-SQL string expression, not a plain name: for table t with no catalog it reads
        // '[' + SCHEMA_NAME() + '].[t]'.
        String name = toStringLiteral(prefix + "[") + " + SCHEMA_NAME() + " + toStringLiteral("]." + quoteIdentifier(table));
        // Non-strict mode runs the drop as dynamic SQL guarded by an INFORMATION_SCHEMA.TABLES
        // lookup for this table name in the current schema, so a missing table is skipped.
        if (!strict) {
            // The DECLARE line is written only when schema is true, and otherwise the batch must
            // already declare these variables; REPLACE doubles single quotes in the table name as
            // it is spliced into the inner quoted string.
            String s =
                    (schema ? "DECLARE @name VARCHAR(MAX), @sql VARCHAR(MAX), @table_name VARCHAR(MAX)\n" : "")
                            + "SET @table_name = N" + toStringLiteral(table) + "\n"
                            + "SET @name = " + name + "\n"
                            + "SET @sql = 'IF EXISTS (SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = '''+ REPLACE(@table_name, '''', '''''') +''' \n"
                            + "AND TABLE_SCHEMA = ''' + SCHEMA_NAME() + ''')\n"
                            + "DROP TABLE ' + @name + ' '\n"
                            + "EXECUTE (@sql)\n";
            sb.append(s);
        } else {
            // Strict mode drops unconditionally, so running it raises an error when the table is
            // absent, and it declares only @name and @sql because @table_name is not used.
            final String s = (schema ? "DECLARE @name VARCHAR(MAX), @sql VARCHAR(MAX)\n" : "" )
                    + "SET @name = " + name + "\n"
                    + "SET @sql = 'DROP TABLE ' + @name + ' '\n"
                    + "EXECUTE (@sql)\n";
            sb.append(s);
        }
        return sb.build();
    }

    @Override
    public SqlBuilder toStatement(SelectQuery selectQuery) {
        SqlStatementBuilder sb = newStatement();
        sb.append("SELECT ");
        // TOP goes right after SELECT, so limit 10 gives SELECT TOP 10, and a limit of zero or
        // below leaves the row count unbounded.
        if (selectQuery.limit > 0) {
            sb.append("TOP ");
            sb.append(selectQuery.limit + " ");
        }
        sb.append(selectClause(selectQuery));
        sb.append(fromClause(selectQuery));
        sb.append(whereClause(selectQuery, sb.placeholder));
        sb.append(";\n");
        return sb;
    }

    /**
     * Emits one ALTER TABLE that adds every foreign key of the table, or empty text when it has
     * none.
     */
    @Override
    public Statement2 addForeignKeysSql(String table) {
        TableDefinition tableDefinition = getTable(table);
        // The map key is written after REFERENCES, so each key names a referenced table and its
        // list holds the columns pointing at it.
        Map<String, List<TypedColumn>> constraintListMap = groupConstraints(tableDefinition);
        List<String> constraints =new ArrayList<>(constraintListMap.keySet());
        // Sorting the keys gives the same constraint order on every run, whatever order the map
        // holds.
        Collections.sort(constraints);
        StringBuilder out = new StringBuilder();
        if (!constraints.isEmpty()) {
            out.append("ALTER TABLE ");
            out.append(qualify(tableDefinition.getName()));
            out.append("\n");

            StringBuilder fkList = new StringBuilder();
            for (String constraint : constraints) {
                StringBuilder column = new StringBuilder();
                StringBuilder destination = new StringBuilder();
                List<TypedColumn> conCCols = constraintListMap.get(constraint);
                // Each pass overwrites this, so the constraint name comes from the last column in
                // the group.
                String conName = "";
                for (TypedColumn cCol : conCCols) {
                    if (column.length() > 0) {
                        column.append(", ");
                    }
                    if (destination.length() > 0) {
                        destination.append(", ");
                    }
                    conName = cCol.getConstraintName();
                    column.append(cCol.getName());
                    destination.append(quote(cCol.getReferencedColumn()));
                }
                String constraintName = conName;
                // The first constraint opens with ADD and later ones follow after a comma, newline
                // and tab, so with two keys the text reads ADD CONSTRAINT c1 ..., then CONSTRAINT
                // c2 ....
                if (fkList.length() > 0) {
                    fkList.append(",\n\t");
                } else {
                    fkList.append("ADD ");
                }
                fkList.append("CONSTRAINT " + quote(constraintName));
                fkList.append(" ");
                fkList.append("FOREIGN KEY ");
                fkList.append("(");
                fkList.append(column.toString());
                fkList.append(")");
                fkList.append(" ");
                fkList.append("REFERENCES ");
                fkList.append(qualify(constraint));
                fkList.append("(");
                // Each destination column is quoted on its own, so a multi-column reference gets
                // one pair of brackets per column.
                fkList.append(destination.toString());
                fkList.append(")");
            }
            out.append(fkList.toString() + ";\n\n");
        }

        SqlStatementBuilder sb = newStatement();
        sb.append(out.toString());
        return sb.build();
    }

    /**
     * Emits one ALTER TABLE that drops every foreign-key constraint of the table, or empty text
     * when there are none.
     */
    @Override
    public Statement2 dropForeignKeysSql(String table) {
        StringBuilder drops = new StringBuilder();
        TableDefinition tableDefinition = getTable(table);
        Map<String, List<TypedColumn>> constraintListMap = groupConstraints(tableDefinition);
        List<String> constraints = new ArrayList<>(constraintListMap.keySet());
        Collections.sort(constraints);
        if (!constraints.isEmpty()) {
            drops.append("ALTER TABLE ");
            drops.append(qualify(tableDefinition.getName()));
            drops.append("\n");
            StringBuilder fkList = new StringBuilder();
            // Spans all groups, so a constraint listed once per column is dropped only once.
            Set<String> dropped = new HashSet<>();
            for (String constraint : constraints) {
                List<TypedColumn> constraintCols = constraintListMap.get(constraint);
                for (TypedColumn cCol : constraintCols) {
                    String conName = cCol.getConstraintName();
                    if (!dropped.contains(conName)) {
                        // Only the first entry gets the DROP keyword, and later ones are joined
                        // with a comma, newline and tab, giving DROP CONSTRAINT c1, CONSTRAINT c2.
                        if (fkList.length() > 0) {
                            fkList.append(",\n\t");
                        } else {
                            fkList.append("DROP ");
                        }
                        fkList.append("CONSTRAINT " + quote(conName));
                        dropped.add(conName);
                    }
                }
            }
            drops.append(fkList.toString() + ";\n\n");
        }
        SqlStatementBuilder sb = newStatement();
        sb.append(drops.toString());
        return sb.build();
    }

    /**
     * Requires a non-null string because length() is read directly, and O'Brien becomes
     * 'O''Brien'.
     */
    @Override
    public String toStringLiteral(String string) {
        final StringBuilder sb = new StringBuilder();
        sb.append('\'');
        for (int i = 0; i < string.length(); i++) {
            final char ch = string.charAt(i);
            switch (ch) {
                case '\'':
                    sb.append("''");
                    break;
                case '\0':
                    // NUL becomes the two characters backslash and zero, and every other
                    // character, newlines included, is copied as is.
                    sb.append("\\0");
                    break;
                default:
                    sb.append(ch);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    @Override
    public String quoteIdentifier(String name) {
        // Closing brackets are doubled, so a]b becomes [a]]b].
        return "[" + name.replace("]", "]]") + "]";
    }

    @Override
    public String escapeIdentifier(String columnName) {
        String escaped = columnName;
        // NUL and vertical bar both become question marks, and an empty result becomes a single
        // question mark, so the identifier is never empty.
        escaped = escaped.replace("\0", "?").replace("|", "?");
        if (escaped.length() == 0) {
            escaped = "?";
        }
        // Cut to maxTableNameLength, which this class sets to 128, the same as its column limit.
        if (escaped.length() > maxTableNameLength) {
            escaped = escaped.substring(0, maxTableNameLength);
        }
        return escaped;
    }

    @Override
    public String toNativeType(SqlValue sqlValue, String ref) {
        // A null value prints as the NULL keyword before dispatch, so this path never hands null
        // to the formatter.
        if (sqlValue.getValue() == null) {
            return "NULL";
        }
        // SybaseLiteralFormatter implements the raw LiteralVisitor type, and the visit result is
        // cast to String.
        return (String) sqlValue.accept(new SybaseLiteralFormatter(this));
    }


    final String hexLiteral(byte[] value) {
        // Uppercase hex after 0x, so bytes 0A and FF give 0x0AFF and an empty array gives 0x.
        return "0x" + BaseEncoding.base16().upperCase().encode(value);
    }

    static String formatTimestamp(Date value) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe, and
        // the output is UTC with a T separator and milliseconds, so the epoch prints as
        // 1970-01-01T00:00:00.000.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(value);
    }

}
