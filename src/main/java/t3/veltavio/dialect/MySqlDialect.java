/*
 * Generates MySQL text: CREATE TABLE with a utf8mb4 charset, INSERT with placeholders, DROP TABLE,
 * SELECT with a trailing limit clause, and ALTER TABLE statements that drop foreign keys. Each
 * statement starts from a fresh SqlStatementBuilder from newStatement, and table metadata comes
 * from getTable and groupConstraints. Non-null values render through MySqlLiteralFormatter, which
 * calls back into toStringLiteral, hexLiteral and formatTimestamp here. Identifiers are
 * backtick-quoted, and getSchemaOverride supplies a SET NAMES line for the connection.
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
import java.util.Optional;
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

public class MySqlDialect extends AbstractSqlBuilder {
    public MySqlDialect(SqlFormat sqlFormat) {
        super(sqlFormat);
        // Both limits are 63, and escapeIdentifier truncates to maxTableNameLength.
        this.maxTableNameLength = 63;
        this.maxColumnNameLength = 63;
    }

    /**
     * Defaults to the plain MYSQL format.
     */
    @Deprecated
    MySqlDialect() {
        this(SqlFormat.MYSQL);
    }

    @Override
    public Statement2 selectQuery(String table) {
        Preconditions.checkNotNull(table);
        TableDefinition tableDefinition = getTable(table);
        SqlStatementBuilder sb = newStatement();
        // Created per call, so whatever uniqueName records in it covers only this table's columns.
        Set<String> usedColumnNames = new HashSet<>();
        // One slot per primary-key column, filled in key order rather than column order.
        final String[] columnNames = new String[tableDefinition.getPrimaryKey().size()];
        sb.append("CREATE TABLE ");
        sb.append(qualify(tableDefinition.getName()));
        sb.append(" (");
        // False until the first column is written, and then a comma precedes each later column.
        boolean first = false;
        for (Column column : tableDefinition.getColumns()) {
            String name = uniqueName(usedColumnNames, column.getName());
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
                // MySQL auto-increment column.
                sb.append(" AUTO_INCREMENT");
            }
            for (int j = 0; j < tableDefinition.getPrimaryKey().size(); j++) {
                // Compares by reference, so only the very Column object from getColumns fills a
                // key slot.
                if (tableDefinition.getPrimaryKey().get(j) == column ) {
                    columnNames[j] = name;
                }
            }
        }
        // A null slot means a key column was not among getColumns, and this is only logged while
        // the statement is still built.
        if (Arrays.stream(columnNames).anyMatch(Objects::isNull)) {
            Logger.error("Expected escaped names for all primary keys");
        }
        if (columnNames.length > 0) {
            sb.append(",\n    PRIMARY KEY (" + Arrays.stream(columnNames).collect(Collectors.joining(", ")) + ")");
        }
        // Sets the table's default character set to utf8mb4, matching the SET NAMES from
        // getSchemaOverride.
        sb.append("\n) CHARSET=utf8mb4;\n\n");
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
        for (int j = 0; j < columns.size(); j++) {
            if (j > 0) {
                sb.append(", ");
            }
            sb.appendPlaceholder();
        }

        sb.append(");\n");
        return sb;
    }

    @Override
    public Statement2 queryWithFlags(String table, boolean strict, boolean debug, boolean columns) {
        Preconditions.checkNotNull(table);
        SqlStatementBuilder sb = newStatement();
        // Non-strict drops add IF EXISTS, so a missing table is skipped instead of raising an
        // error.
        boolean testFirst = !strict;
        StringBuilder sql = new StringBuilder();
        sql.append("DROP TABLE ");
        if (testFirst) {
            sql.append("IF EXISTS ");
        }
        sql.append(qualify(table)
                    + ";\n");
        sb.append(sql.toString());
        return sb.build();
    }

    @Override
    public Statement2 dropForeignKey(String table, String name) {
        // The text is rebuilt each time the lambda is read, starts with a space, and passes the
        // table through quote rather than qualify.
        return () -> " ALTER TABLE " + quote(table) + " DROP FOREIGN KEY " + quote(name);
    }

    @Override
    public SqlBuilder toStatement(SelectQuery selectQuery) {
        SqlStatementBuilder sb = newStatement();
        sb.append("SELECT ");
        sb.append(selectClause(selectQuery));
        sb.append(fromClause(selectQuery));
        sb.append(whereClause(selectQuery, sb.placeholder));
        // MySQL takes the row limit at the end, after WHERE, not after SELECT.
        sb.append(limitClause(selectQuery));
        sb.append(";\n");
        return sb;
    }

    /**
     * Uses MySQL backslash escapes for control characters and for the backslash itself, and
     * doubles single quotes, so a\b'c becomes 'a\\b''c'; the string must be non-null.
     */
    @Override
    public String toStringLiteral(String string) {
        final StringBuilder sb = new StringBuilder();
        sb.append('\'');
        for (int i = 0; i < string.length(); i++) {
            final char ch = string.charAt(i);
            switch (ch) {
                case '\0':
                    sb.append("\\0");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case 26:
                    sb.append("\\Z"); // ctrl-Z
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("''");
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
        // Backticks are doubled, so a`b becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }

    @Override
    public String escapeIdentifier(String columnName) {
        String escaped = columnName;
        escaped = escaped.replace("\0", "?");
        // Trailing spaces are stripped before the empty check, so an all-space name becomes a
        // single question mark.
        while (escaped.endsWith(" ")) {
            escaped = escaped.substring(0, escaped.length() - 1);
        }
        if (escaped.length() == 0) {
            escaped = "?";
        }
        // Cut to maxTableNameLength, which this class sets to 63, the same as its column limit.
        if (escaped.length() > maxTableNameLength) {
            escaped = escaped.substring(0, maxTableNameLength);
        }
        return escaped;
    }

    @Override
    public Optional<Statement2> getSchemaOverride() {
        // Emitted ahead of the schema so the connection uses utf8mb4 before any statements run.
        return Optional.of(() -> "SET NAMES 'utf8mb4' COLLATE 'utf8mb4_general_ci';\n\n");
    }

    @Override
    public String toNativeType(SqlValue sqlValue, String ref) {
        // A null value prints as the NULL keyword before dispatch, so this path never hands null
        // to the formatter.
        if (sqlValue.getValue() == null) {
            return "NULL";
        }
        // MySqlLiteralFormatter implements the raw LiteralVisitor type, and the visit result is
        // cast to String.
        return (String) sqlValue.accept(new MySqlLiteralFormatter(this));
    }

    final String hexLiteral(byte[] value) {
        // e.g. x'82244510BFB9D240B7FD71C3F32B1865'
        return "x'" + BaseEncoding.base16().upperCase().encode(value) + "'";
    }

    static String formatTimestamp(Date value) {
        // The trailing 000 is literal text, padding milliseconds to six digits, so 12:00:00.123
        // UTC prints as 12:00:00.123000.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS000");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(value);
    }

    /**
     * Emits one ALTER TABLE dropping every foreign key of the table in sorted key order, or empty
     * text when there are none.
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
                        // Every entry repeats DROP FOREIGN KEY, joined by a comma and newline, as
                        // MySQL expects for several drops in one ALTER TABLE.
                        if (fkList.length() > 0) {
                            fkList.append(",\n");
                        }
                        fkList.append("DROP FOREIGN KEY " + quote(conName));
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
}
