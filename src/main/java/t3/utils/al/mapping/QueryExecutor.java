/*
 * Runs the lookup queries for KeyedJoin against one VeltaVioEditor connection. executeQuery
 * selects the requested columns from a table, filtered by one condition on the join columns for
 * each key tuple, and binds the tuple values as typed SqlValue parameters. Table metadata used to
 * pick each parameter's SQL type is read once for each source and then kept in tableMetadataCache
 * for the executor's lifetime.
 */
package t3.utils.al.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.veltavio.SqlBuilder;
import app.veltavio.SqlFieldTypes;
import app.veltavio.SqlSource;
import t3.veltavio.dialect.AbstractSqlBuilder;
import t3.veltavio.jdbc.VeltaVioEditor;
import t3.veltavio.query.Query;
import t3.veltavio.query.Queries;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.schema.ColumnValue;
import t3.veltavio.schema.SqlColumn;
import t3.veltavio.schema.Table2;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;

class QueryExecutor {

	private final VeltaVioEditor connection;
	/**
	 * Keyed by SqlSource; each entry holds the Table2 read for that source.
	 */
	private final Map tableMetadataCache = new HashMap<>();

	public QueryExecutor(VeltaVioEditor connection) {
		this.connection = connection;
	}

	List executeQuery(SqlSource tableRef, List keys, List columns, List values) {
		AbstractSqlBuilder statementBuilder = this.connection.createStatementBuilder();
		statementBuilder.setNamespace(tableRef.getSchema(), tableRef.getTable());
		final Query query;
		// One condition on the join columns per key tuple, combined with OR
		if (!columns.isEmpty() && !values.isEmpty()) {
			Query columnQuery = Queries.andColumnList(columns);
			// For 2 join columns and 3 tuples this is three copies of the same column condition
			// joined by OR, and buildRows supplies 6 values in matching order.
			query = Queries.or(Collections.nCopies(values.size(), columnQuery));
		} else {
			query = null;
		}
		SqlBuilder sql = statementBuilder.toStatement(SelectQuery.selectList(keys).from(tableRef.getColumn()).where(query));
		List boundValues = buildRows(tableRef, columns, values);
		return this.connection.queryList(sql, boundValues);
	}

	/**
	 * Flattens tuple by tuple, so the bound values follow the order of the OR branches and, within
	 * each branch, the order of the columns.
	 */
	private List buildRows(SqlSource tableRef, List columns, List values) {
		List result = new ArrayList<>();
		for (Object value : values) {
			List row = (List) value;
			result.addAll(buildRow(tableRef, columns, row));
		}
		return result;
	}

	private List buildRow(SqlSource tableRef, List columns, List row) {
		// The lambda reads metadata for tableRef; the cache key is the same tableRef, so each
		// source is read at most once.
		Table2 table = (Table2) this.tableMetadataCache.computeIfAbsent(tableRef, (k) -> SqlFieldTypes.readTableMetadata(connection, tableRef).toTable());
		List result = new ArrayList();
		for (int i = 0; i < columns.size(); ++i) {
			String column = (String) columns.get(i);
			// Values must be ColumnValue objects and the tuple must be at least as long as
			// columns; index i of the tuple pairs with column i.
			Object rawValue = ((ColumnValue) row.get(i)).getRawValue();
			SqlColumn sourceColumn =
					table.findColumn(column).get();
			// The column's kind selects the SQL type used to bind the raw value, via the
			// SqlTypeMapper visitor.
			SqlType sqlType = (SqlType) sourceColumn.getKind().visit(new SqlTypeMapper(this));
			result.add(new SqlValue(sqlType, rawValue));
		}

		return result;
	}
}
