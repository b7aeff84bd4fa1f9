/*
 * Memoizes metadata read through SqlFieldTypes: column lists per table, column lists per custom
 * query, and foreign-key relations per table. It also keeps the exception from each failed table
 * or query load. Each getter first runs the matching load method, which fills its map only when
 * the key is absent, and then reads the map, so a successful read is not repeated. Table and query
 * loads hold the lock on their cache map across the check and the put, while foreign keys rely on
 * computeIfAbsent. Building foreign keys also loads the column lists of both tables of each
 * relation.
 */
package app.utils.mongoimport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlFieldTypes;
import app.veltavio.SqlException;
import app.veltavio.SqlSource;
import t3.veltavio.jdbc.VeltaVioEditor;
import t3.veltavio.jdbc.SqlRelation;
import t3.veltavio.jdbc.SqlTable;
import t3.veltavio.schema.Table2;
import t3.veltavio.schema.SqlColumn;

/**
 * Cache for the data gathered about the various datasets included in a NoSql collection
 */
public class DatasetCache {

	private final Map tableCache = new ConcurrentHashMap<>();
	private final Map foreignKeyCache = new ConcurrentHashMap<>();
	private final Map tableErrors = new ConcurrentHashMap<>();
	private final VeltaVioEditor config;
	private final Map customQueryCache = new ConcurrentHashMap<>();
	private final Map customQueryErrors = new ConcurrentHashMap<>();

	public DatasetCache(VeltaVioEditor config) {
		this.config = config;
	}

	/**
	 * Dispatches on the dataset subclass. A full table goes through the table cache and a custom
	 * query through the query cache. An UnnamedSource has no columns and yields an empty list, and
	 * any other subclass throws.
	 */
	public List getColumns(Dataset dataset) {
		final List result;
		if (dataset instanceof FullTableDataset) {
			result = getTableColumns(((FullTableDataset) dataset).toTableRef());
		} else if (dataset instanceof CustomQueryDataset) {
			result = getCustomQueryColumns(((CustomQueryDataset) dataset).getQuery());
		} else if (dataset instanceof UnnamedSource) {
			result = Collections.emptyList();
		} else {
			throw new UnsupportedOperationException("Not implemented yet");
		}
		return result;
	}

	public List getTableColumns(SqlSource table) throws SqlException {
		loadTable(table);

		return ((Table2) tableCache.get(table)).getColumns();
	}

	public List getCustomQueryColumns(String query) throws SqlException {
		loadCustomQuery(query);

		return (List) customQueryCache.get(query);
	}

	public List getColumnNames(Dataset table) {
		return toNames(getColumns(table));
	}

	public List getColumnNames(SqlSource table) {
		return toNames(getTableColumns(table));
	}

	private List toNames(List<SqlColumn> columns) {
		return columns.stream().map(SqlColumn::getName).collect(Collectors.toList());
	}

	public List getForeignKeys(SqlSource table) {
		loadForeignKeys(table);

		return (List) foreignKeyCache.get(table);
	}

	List getAttributes(SqlSource table) {
		return loadDataset(table).getColumns();
	}

	private Table2 loadDataset(SqlSource table) {
		loadTable(table);
		return (Table2) tableCache.get(table);
	}

	public void loadTable(SqlSource table) {
		// The lock spans both the check and the put, so two threads asking for the same uncached
		// table read its metadata only once. Only successes are cached: after a failure the
		// exception is kept in tableErrors and rethrown, and the next call reads the table again.
		synchronized (tableCache) {
			if (!tableCache.containsKey(table)) {
				try {
					tableCache.put(table, SqlFieldTypes.readTableMetadata(config, table).toTable());
				} catch (SqlException e) {
					tableErrors.put(table, e);
					throw e;
				}
			}
		}
	}

	void loadForeignKeys(SqlSource table) throws SqlException {
		// A read failure is logged and cached as an empty list, including a failure while loading
		// the column names of either side of a relation. That table is then not retried and
		// reports no foreign keys.
		foreignKeyCache.computeIfAbsent(table, tableRef1 -> {
			try {
				final SqlTable sqlTable = SqlFieldTypes.readTableMetadata(config, table);
				final List foundForeignKeys = new ArrayList<>();
				foundForeignKeys.addAll(sqlTable.getImportedKeys());
				foundForeignKeys.addAll(sqlTable.getExportedKeys());
				return toForeignKeys(foundForeignKeys);
			} catch (SqlException ex) {
				Logger.error(ex);
				return Collections.emptyList();
			}
		});
	}

	public void loadCustomQuery(String query) {
		synchronized (customQueryCache) {
			// Unlike a table, a query that already failed is not retried: the stored exception
			// object is thrown again.
			if (isCustomQueryFailed(query)) {
				throw (SqlException) customQueryErrors.get(query);
			}
			if (!customQueryCache.containsKey(query)) {
				try {
					customQueryCache.put(query, SqlFieldTypes.readQueryColumns(config, query));
				} catch (SqlException e) {
					customQueryErrors.put(query, e);
					throw e;
				}
			}
		}

	}

	private List toForeignKeys(List<SqlRelation> foundForeignKeys) {
		List result = new ArrayList<>();

		for (SqlRelation relation : foundForeignKeys) {
			result.add(new ForeignKeyRelation(
					relation,
					getColumnNames(relation.getTable()),
					getColumnNames(relation.getReferencedTable())));
		}
		return result;
	}

	public boolean isCustomQueryCached(String query) {
		return customQueryCache.containsKey(query);
	}

	public boolean isTableLoaded(SqlSource table) {
		return tableCache.containsKey(table);
	}

	public boolean hasForeignKeys(SqlSource table) {
		return foreignKeyCache.containsKey(table);
	}

	public boolean isCustomQueryLoaded(String query) {
		return customQueryCache.containsKey(query);
	}

	public boolean hasTableError(SqlSource table) {
		return tableErrors.containsKey(table);
	}

	public boolean hasCustomQueryError(String query) {
		return customQueryErrors.containsKey(query);
	}

	public boolean isTableFailed(SqlSource table) {
		// tableErrors keeps its entry even after a later retry succeeds, so a table counts as
		// failed only while it has an error and no cached metadata.
		return !isTableLoaded(table) && hasTableError(table);
	}

	public boolean isCustomQueryFailed(String query) {
		return !isCustomQueryLoaded(query) && hasCustomQueryError(query);
	}
}
