/*
 * Generates PostgreSQL SQL text from the base builder's table definitions. It covers CREATE TABLE
 * with SERIAL or BIGSERIAL for auto-increment integers, a single-row INSERT with one placeholder
 * per column, DROP TABLE with optional IF EXISTS and CASCADE, and SELECT using the shared limit
 * clause. Identifiers are double-quoted with inner quotes doubled and are cut to 63 characters.
 * Literal helpers render strings, hex byte strings and UTC timestamps for
 * PostgresLiteralFormatter. A schema override supplies a client-encoding statement.
 */
package t3.veltavio.dialect;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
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

public class PostgresDialect extends AbstractSqlBuilder {
	public PostgresDialect(SqlFormat sqlFormat) {
		super(sqlFormat);
		// Both limits are 63, and escapeIdentifier cuts names to this length.
		this.maxTableNameLength = 63;
		this.maxColumnNameLength = 63;
	}
	// ========================== [SCHEMA GENERATION ] ======================================
	@Override
	public Statement2 selectQuery(String table) {
		Preconditions.checkNotNull(table);
		TableDefinition tableDefinition = getTable(table);
		SqlStatementBuilder sql = newStatement();
		Set<String> usednames = new HashSet<>();

		// Slot i holds the escaped name of the i-th primary key column, matched by identity, so
		// PRIMARY KEY lists columns in key order. An unmatched slot is only logged.
		String[] primaryColumnNames = new String[tableDefinition.getPrimaryKey().size()];
		sql.append("CREATE TABLE ");
		sql.append(qualify(tableDefinition.getName()));
		sql.append(" (");
		boolean first = true;
		for (Column column : tableDefinition.getColumns()) {
			String uniqueName = uniqueName(usednames, column.getName());
			// The column object is mutated with its escaped name.
			column.setEscapedName(uniqueName);
			if (!first) {
				sql.append(",");
			}
			first = false;
			sql.append("\n    ");
			sql.append(uniqueName);
			sql.append(" ");
			// Auto-increment maps INT32 to SERIAL and INT64 to BIGSERIAL. Any other type throws
			// IllegalArgumentException, and the partly written statement is never built.
			if (column.isAutoIncrement()) {
				switch (column.getSqlType()) {
				case INT32:
					sql.append("SERIAL");
					break;
				case INT64:
					sql.append("BIGSERIAL");
					break;
				default:
					throw new IllegalArgumentException("Only integer columns can be auto-incremented.");

				}
			} else {
				sql.append(nativeType(column.getSqlType(), column.getTypeSpec()));
				if (!column.isNullable()) {
					sql.append(" NOT NULL");
				}
				if (!column.isNullable()) {
					sql.append(" NOT NULL");
				}
			}
			// keep the escaped names in primary key order
			for (int i = 0; i < tableDefinition.getPrimaryKey().size(); i++) {
				if (tableDefinition.getPrimaryKey().get(i) == column) {
					primaryColumnNames[i] = uniqueName;
				}
			}
		}

		if (Arrays.stream(primaryColumnNames).anyMatch(Objects::isNull)) {
			Logger.error("Expected escaped names for all columns of the primary key");
		}

		if (primaryColumnNames.length > 0) {
			sql.append(",\n    PRIMARY KEY (" + Arrays.stream(primaryColumnNames).collect(Collectors.joining(", ")) + ")");
		}

		sql.append("\n);\n\n");

		return sql.build();
	}
	// ========================== [INSERTS ] ================================================
	@Override
	public SqlBuilder insert(String table, List<String> columns) {
		Preconditions.checkNotNull(table);
		Preconditions.checkNotNull(columns);
		SqlStatementBuilder sql = newStatement();
		// Appends one placeholder per column, comma-separated and in the order of columns, so
		// three columns give three placeholders inside a single VALUES row.
		addColumns(table, columns);

		sql.append("INSERT INTO ");
		sql.append(qualify(table));
		sql.append(" (");
		sql.append(columns.stream().map(this::quote).collect(Collectors.joining(", ")));
		sql.append(")\n");
		sql.append("    VALUES\n");
		sql.append("        (");
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.appendPlaceholder();
		}
		sql.append(");\n");
		return sql;
	}
	// ========================== [DROP TABLE ] =============================================
	@Override
	public Statement2 queryWithFlags(String table, boolean isLegacy, boolean exists, boolean orReplace) {
		Preconditions.checkNotNull(table);
		String extra = "";
		// When exists is set, CASCADE is added. isLegacy removes the IF EXISTS guard, so a legacy
		// drop of a missing table raises an error.
		if (exists) {
			extra = " CASCADE";
		}
		SqlStatementBuilder sql = newStatement();
		sql.append("DROP TABLE " + (isLegacy ? "" : "IF EXISTS ") + qualify(table) + extra + ";\n");
		return sql.build();
	}
	//=======================================[ SELECT ]========================================
	@Override
	public SqlBuilder toStatement(SelectQuery query) {
		SqlStatementBuilder sql = newStatement();
		sql.append("SELECT ");
		sql.append(selectClause(query));
		sql.append(fromClause(query));
		sql.append(whereClause(query, sql.placeholder));
		// Unlike the Oracle dialect, the row cap comes from the shared limitClause rather than
		// ROWNUM.
		sql.append(limitClause(query));
		sql.append(";\n");
		return sql;
	}
	// ========================== [STRING/IDENT QUOTATION ] =================================
	@Override
	public String toStringLiteral(String value) {
		StringBuilder quoted = new StringBuilder();
		quoted.append('\'');
		// Each single quote is doubled and NUL is written as backslash-zero. For it's the result
		// is 'it''s'.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\0':
				quoted.append("\\0");
				break;
			case '\'':
				quoted.append("''");
				break;
			default:
				quoted.append(c);
			}
		}
		quoted.append('\'');
		return quoted.toString();
	}
	@Override
	public String quoteIdentifier(String identifier) {
		// Inner double quotes are doubled, so a"b becomes "a""b".
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	@Override
	public String escapeIdentifier(String escapedName) {
		// NUL becomes ?, an empty name becomes ?, and names over 63 characters keep their first
		// 63. Double quotes are left in place for quoteIdentifier to double.
		String value = escapedName.replace("\0", "?");
		if (value.length() == 0) {
			value = "?";
		}
		if (value.length() > maxTableNameLength) {
			value = value.substring(0, maxTableNameLength);
		}
		return value;
	}

	// ========================== [TYPES ] ==================================================
	@Override
	public String toNativeType(SqlValue binary, String rawInsert) {
		// A null value returns NULL directly. Otherwise PostgresLiteralFormatter visits the value;
		// rawInsert is not passed to it.
		if (binary.getValue() == null) {
			return "NULL";
		}
		return binary.accept(new PostgresLiteralFormatter(this));
	}


	final String toHexLiteral(byte[] value) {
		// Writes an escape-string literal whose SQL text is E'\\x followed by upper-case hex. The
		// escape string reduces this to the bytea hex form, so bytes 0x0A, 0xFF become \x0AFF.
		return "E'\\\\x" + BaseEncoding.base16().upperCase().encode(value) + "'";
	}
	static String formatDate(Date instant) {
		// Uses a T separator and milliseconds in UTC, and the result is returned bare, with no
		// quotes or cast, unlike the Oracle version.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(instant);
	}

	@Override
	public Optional<Statement2> getSchemaOverride() {
		// Always supplies one fixed statement setting the client encoding, given as a lambda
		// returning the SQL text.
		return Optional.of(()-> "SET NAMES 'utf8';\n\n");
	}
}
