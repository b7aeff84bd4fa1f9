/*
 * Generates Oracle SQL text from the table definitions held by the base builder. It covers CREATE
 * TABLE, drop statements, PL/SQL insert blocks that bind each value to a local variable, SELECTs
 * capped through ROWNUM, foreign-key ALTER statements, and catalog queries over ALL_TABLES,
 * ALL_VIEWS and ALL_SYNONYMS. Each public method starts a fresh builder via newStatement. Insert
 * and select return that builder unbuilt so callers can bind placeholder values; the others build
 * it at once. Table creation writes an escaped name back onto each Column, which changes the
 * shared table definition. Literal, identifier, date and binary formatting helpers serve
 * OracleValueFormatter.
 */
package t3.veltavio.dialect;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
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
import t3.veltavio.query.AndQuery;
import t3.veltavio.query.EqualsQuery;
import t3.veltavio.query.LikeQuery;
import t3.veltavio.query.NotQuery;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.tosql.Column;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.TableDefinition;
import t3.veltavio.tosql.TypedColumn;

public class OracleDialect extends AbstractSqlBuilder {

	public OracleDialect(SqlFormat sqlFormat) {
		super(sqlFormat);
		// Only the ORACLE_12_2C_PLUS format gets a 128-character identifier limit; every other
		// format gets 30. The same limit is used for tables and columns, and escapeIdentifier
		// truncates names to it.
		int maxIdentifierLength = sqlFormat.equals(SqlFormat.ORACLE_12_2C_PLUS) ? 128 : 30;
		this.maxTableNameLength = maxIdentifierLength;
		this.maxColumnNameLength = maxIdentifierLength;
	}

	// ========================== [SCHEMA GENERATION ] ======================================
	@Override
	public Statement2 selectQuery(String table) {
		// Emits a CREATE TABLE statement with one line per column in declaration order, followed
		// by a single composite PRIMARY KEY clause when the table has a key.
		Preconditions.checkNotNull(table);
		TableDefinition tableDefinition = getTable(table);
		SqlStatementBuilder sql = newStatement();
		// One set is shared across all columns of this table and passed to uniqueName for each
		// column in turn.
		Set<String> usednames = new HashSet<>();
		// Slot i receives the escaped name of the i-th primary key column, so the PRIMARY KEY
		// clause follows key order rather than column order.
		String[] primaryColumnNames = new String[tableDefinition.getPrimaryKey().size()];
		sql.append("CREATE TABLE ");
		sql.append(qualify(tableDefinition.getName()));
		sql.append(" (");
		boolean firstColumn = true;
		for (Column column : tableDefinition.getColumns()) {
			String uniqueName = uniqueName(usednames, column.getName());
			// Storing the escaped name on the column mutates the table definition itself as a side
			// effect of this call.
			column.setEscapedName(uniqueName);
			if (!firstColumn) {
				sql.append(",");
			}
			firstColumn = false;
			sql.append("\n    ");
			sql.append(uniqueName);
			sql.append(" ");
			// Auto-increment columns ignore the declared type and nullability. They become RAW(16)
			// with DEFAULT SYS_GUID(), a generated 16-byte identifier, instead of a numeric
			// sequence.
			if (!column.isAutoIncrement()) {
				sql.append(nativeType(column.getSqlType(), column.getTypeSpec()));
				if (!column.isNullable()) {
					sql.append(" NOT NULL");
				}
			} else {
				sql.append("RAW(16)");
			}
			if (column.isAutoIncrement()) {
				sql.append(" DEFAULT SYS_GUID()");
			}
			// keep the escaped names in primary key order
			for (int i = 0; i < tableDefinition.getPrimaryKey().size(); i++) {
				// This is an identity comparison, so the key list must hold the same Column
				// instances as getColumns; otherwise the slot stays null.
				if (tableDefinition.getPrimaryKey().get(i) == column) {
					primaryColumnNames[i] = uniqueName;
				}
			}
		}
		// A null slot means a key column was not matched among the columns; this only logs, and
		// generation continues.
		if (Arrays.stream(primaryColumnNames).anyMatch(Objects::isNull)) {
			Logger.error("Expected escaped names for all primary keys");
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
		TableDefinition tableDefinition = getTable(table);
		sql.setTypeKey(table);
		// Builds an anonymous PL/SQL block in three parts: DECLARE one local per column, assign
		// each local from a placeholder after BEGIN, then INSERT the locals. Placeholder order
		// therefore equals the order of the columns list.
		sql.append("DECLARE\n");
		for (String colName : columns) {
			// An unknown column fails fast with IllegalArgumentException, before any placeholder
			// is appended.
			Column column = tableDefinition.findColumn(colName).orElseThrow(() -> new IllegalArgumentException("Table " + quote(table) + " does not have a column named " + quote(colName) + "!"));
			// Each local is named "#value_" plus the column's position from indexOf. For columns
			// [a, b] the locals are "#value_0" and "#value_1". A name listed twice maps to its
			// first index.
			sql.append("    " + quote("#value_" + columns.indexOf(colName)) + " " + nativeType(column.getSqlType(), column.getTypeSpec()));
			sql.append(";\n");
		}
		sql.append("BEGIN\n");
		addColumns(table, columns);
		for (String col : columns) {
			sql.append("    " + quote("#value_" + columns.indexOf(col)) + " := ");
			sql.appendPlaceholder();
			sql.append(";\n");
		}
		sql.append("\n");
		sql.append("    INSERT INTO ");
		sql.append(qualify(tableDefinition.getName()));
		sql.append(" (");
		sql.append(columns.stream().map(this::quote).collect(Collectors.joining(", ")));
		sql.append(")\n\tVALUES(\n");
		sql.append(columns.stream().map(col -> "\t\t" + quote("#value_" + columns.indexOf(col))).collect(Collectors.joining(",\n")));
		sql.append("\n);\nEND;;\n");
		return sql;
	}

	// ========================== [DROP TABLE ] =============================================
	@Override
	public Statement2 queryWithFlags(String table, boolean fullSchema, boolean exists, boolean dummy) {
		Preconditions.checkNotNull(table);
		SqlStatementBuilder sql = newStatement();
		// When exists is set, CASCADE CONSTRAINTS is added so dependent foreign keys go with the
		// table.
		String extra = "";
		if (exists) {
			extra = " CASCADE CONSTRAINTS ";
		}
		// With fullSchema a bare DROP TABLE is written. Otherwise the drop runs through EXECUTE
		// IMMEDIATE inside a block whose WHEN OTHERS handler discards any error, such as a missing
		// table, so a script carries on.
		if (fullSchema) {
			sql.append("DROP TABLE " + qualify(table) + extra + ";\n");
		} else {
			sql.append("BEGIN\n\tEXECUTE IMMEDIATE 'DROP TABLE " + qualify(table) + extra + "';\n" +
					"EXCEPTION\n" +
					"\tWHEN OTHERS THEN NULL;\n" +
					"END;;\n");
		}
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
		// The row cap uses ROWNUM instead of a LIMIT clause. It is joined with AND when
		// query.where is set, or opens a new WHERE otherwise. For limit 10 and no filter the tail
		// is " WHERE  ROWNUM <= 10". A limit of 0 or less adds nothing.
		if (query.limit > 0) {
			sql.append(query.where != null ? " AND " : " WHERE ");
			sql.append(" ROWNUM <= " + query.limit);
		}
		sql.append(";\n");
		return sql;
	}


	// ========================== [ ALTERING SCHEMA ] =======================================

	@Override
	public Statement2 addForeignKeysSql(String table) {

		TableDefinition tableDefinition = getTable(table);

		// Referenced table names are sorted, so output order does not depend on the map's order.
		// An empty map yields an empty statement.
		Map<String, List<TypedColumn>> constraintMap = groupConstraints(tableDefinition);
		List<String> tables = new ArrayList<>(constraintMap.keySet());
		Collections.sort(tables);
		StringBuilder alterBuilder = new StringBuilder();
		// ALTER TABLE "metadata_credentials"
		// ADD( CONSTRAINT "fk_credential_user_id" FOREIGN KEY ("user_id") REFERENCES "metadata_users"("id")
		if (!tables.isEmpty()) {
			alterBuilder.append("ALTER TABLE ");
			alterBuilder.append(qualify(tableDefinition.getName()));
			alterBuilder.append("\n");
			alterBuilder.append("ADD(\n");
			StringBuilder add = new StringBuilder();

			for (String refTable : tables) {
				// For each referenced table, local and referenced columns are joined pairwise in
				// list order. Local names are appended as getName returns them, while referenced
				// names go through quote. The constraint name is taken from the last link in the
				// group.
				StringBuilder columns = new StringBuilder();
				StringBuilder refColums = new StringBuilder();
				String constraintName = "";
				List<TypedColumn> connected = constraintMap.get(refTable);
				for (TypedColumn link : connected) {
					if (columns.length() > 0) {
						columns.append(", ");
					}
					if (refColums.length() > 0) {
						refColums.append(", ");
					}
					constraintName = link.getConstraintName();
					columns.append(link.getName());
					refColums.append(quote(link.getReferencedColumn()));
				}

				// All constraints are comma-separated inside one ADD( ... ) list, giving a single
				// ALTER statement for every referenced table.
				if (add.length() > 0) {
					add.append(",\n");
				}
				add.append("\tCONSTRAINT " + quote(constraintName));
				add.append(" ");
				add.append("FOREIGN KEY (");
				add.append(columns.toString());
				add.append(") REFERENCES ");
				add.append(qualify(refTable));
				add.append("(");
				// Each referenced column is quoted on its own before the list is joined.
				add.append(refColums.toString());
				add.append(")");

			}
			alterBuilder.append(add.toString() + "\n);\n\n");
		}
		SqlStatementBuilder buff2 = newStatement();
		buff2.append(alterBuilder.toString());
		return buff2.build();
	}
	@Override
	public Statement2 dropForeignKeysSql(String table) {
		StringBuilder alterBuilder = new StringBuilder();
		TableDefinition tableDefinition = getTable(table);

		Map<String, List<TypedColumn>> constraintMap = groupConstraints(tableDefinition);
		List<String> tables = new ArrayList<>(constraintMap.keySet());
		Collections.sort(tables);
		if (!tables.isEmpty()) {
			alterBuilder.append("ALTER TABLE ");
			alterBuilder.append(qualify(tableDefinition.getName()));
			alterBuilder.append("\n");

			StringBuilder drop = new StringBuilder();
			// Several links can share one constraint name. This set makes each DROP CONSTRAINT
			// appear once, newline-separated within one ALTER statement.
			Set<String> seenConstraints = new HashSet<>();
			for (String refTable : tables) {
				List<TypedColumn> connected = constraintMap.get(refTable);
				for (TypedColumn link : connected) {
					String constraintName = link.getConstraintName();
					if (!seenConstraints.contains(constraintName)) {
						if (drop.length() > 0) {
							drop.append("\n");
						}
						drop.append("DROP CONSTRAINT " + quote(constraintName));
						seenConstraints.add(constraintName);
					}

				}

			}
			alterBuilder.append(drop.toString() + ";\n\n");
		}
		SqlStatementBuilder buff2 = newStatement();
		buff2.append(alterBuilder.toString());
		return buff2.build();
	}


	public Statement2 selectTables(String owner, String filterTableName) {
		// Filters and params are filled in step so that each placeholder lines up with its value.
		// First comes DROPPED negated-equal to "YES", then optional LIKE filters on OWNER and
		// TABLE_NAME.
		List filters = new ArrayList<>();
		List<SqlValue> params = new ArrayList<>();
		filters.add(new NotQuery(new EqualsQuery("DROPPED")));
		params.add(new SqlValue(SqlType.TEXT, "YES"));
		if (owner != null) {
			filters.add(new LikeQuery("OWNER"));
			params.add(new SqlValue(SqlType.TEXT, owner));
		}
		if (filterTableName != null) {
			filters.add(new LikeQuery("TABLE_NAME"));
			params.add(new SqlValue(SqlType.TEXT, filterTableName));
		}
		// Runs through this class's toStatement, so no ROWNUM is added because the query sets no
		// limit; buildWith binds params in list order.
		Statement2 statement = toStatement(
				SelectQuery.select("OWNER", "TABLE_NAME")
						.from("ALL_TABLES")
						.where(new AndQuery(filters))
				).buildWith(params.toArray(new SqlValue[0]));
		return statement;
	}

	public Statement2 selectViews(String owner, String viewName) {
		// Unlike selectTables there is no DROPPED filter, so with both arguments null the query
		// has no WHERE clause at all.
		List filters = new ArrayList<>();
		List<SqlValue> values = new ArrayList<>();
		if (owner != null) {
			filters.add(new LikeQuery("OWNER"));
			values.add(new SqlValue(SqlType.TEXT, owner));
		}
		if (viewName != null) {
			filters.add(new LikeQuery("VIEW_NAME"));
			values.add(new SqlValue(SqlType.TEXT, viewName));
		}

		SelectQuery select = SelectQuery.select("OWNER", "VIEW_NAME")
				.from("ALL_VIEWS");
		if (!filters.isEmpty()) {
			select.where(new AndQuery(filters));
		}

		return toStatement(select).buildWith(values.toArray(new SqlValue[0]));
	}
	public Statement2 selectSynonyms(String owner, String viewName) {
		// Follows the same shape as selectViews, except that the viewName argument is matched
		// against SYNONYM_NAME.
		List filters = new ArrayList<>();
		List<SqlValue> values = new ArrayList<>();
		if (owner != null) {
			filters.add(new LikeQuery("OWNER"));
			values.add(new SqlValue(SqlType.TEXT, owner));
		}
		if (viewName != null) {
			filters.add(new LikeQuery("SYNONYM_NAME"));
			values.add(new SqlValue(SqlType.TEXT, viewName));
		}
		SelectQuery select = SelectQuery.select("OWNER", "SYNONYM_NAME")
				.from("ALL_SYNONYMS");
		if (!filters.isEmpty()) {
			select.where(new AndQuery(filters));
		}

		return toStatement(select).buildWith(values.toArray(new SqlValue[0]));
	}

	// ========================== [STRING/IDENT QUOTATION ] =================================
	@Override
	public String toStringLiteral(String value) {
		StringBuilder quoted = new StringBuilder();
		quoted.append('\'');
		// Each single quote is doubled and NUL is written as backslash-zero; every other character
		// passes through. For it's the result is 'it''s'.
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
		// Inner double quotes are not doubled here; escapeIdentifier is the step that replaces
		// them with ?.
		return "\"" + identifier + "\"";
	}

	@Override
	public String escapeIdentifier(String escapedName) {
		// NUL and double quote become ?, an empty name becomes ?, and the result is cut to
		// maxTableNameLength. Under the 30 limit, a 40-character name keeps its first 30
		// characters.
		String value = escapedName.replace("\0", "?");
		value = value.replace("\"", "?");
		if (value.length() == 0) {
			value = "?";
		}
		if (value.length() > this.maxTableNameLength) {
			value = value.substring(0, this.maxTableNameLength);
		}
		return value;
	}
	// ========================== [UTILS ] ==================================================
	protected static final int LONG_THRESHOLD = 4000;

	public String quoteLongString(String value) {
		// The threshold is checked against the quoted literal, but splitting works on the raw
		// value in chunks of 3500 characters. Each chunk is quoted again, wrapped in TO_CLOB, and
		// joined with ||. A 9000-character value gives chunks of 3500, 3500 and 2000.
		String asQuoted = toStringLiteral(value);
		if (asQuoted.length() < LONG_THRESHOLD) {
			return asQuoted;
		}
		return Splitter.fixedLength(LONG_THRESHOLD - 500)
				.splitToList(value)
				.stream()
				.map(part -> "TO_CLOB(" + toStringLiteral(part) + ")")
				.collect(Collectors.joining(" || "));
	}

	// ========================== [TYPES ] ==================================================
	@Override
	public String toNativeType(SqlValue binary, String rawInsert) {
		// A null value returns the NULL keyword directly. Otherwise OracleValueFormatter visits
		// the value, receiving this dialect and rawInsert.
		if (binary.getValue() == null) {
			return "NULL";
		}
		return binary.accept(new OracleValueFormatter(this, rawInsert));
	}

	final String toHexLiteral(byte[] value) {
		// Encodes the bytes as upper-case base16 inside single quotes, so bytes 0x0A, 0xFF give
		// '0AFF'.
		return "'" + BaseEncoding.base16().upperCase().encode(value) + "'";
	}
	static String formatDate(Date instant) {
		// A fresh SimpleDateFormat per call avoids sharing a class that is not thread-safe. The
		// time is rendered in UTC with milliseconds and wrapped in TO_TIMESTAMP with a matching
		// FF3 mask.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return "TO_TIMESTAMP('" + sdf.format(instant) + "', 'YYYY-MM-DD HH24:MI:SS.FF3')";
	}
}
