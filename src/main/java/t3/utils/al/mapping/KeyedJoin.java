/*
 * Runs one batched join from a list of RowContext records to a child SQL source and attaches the
 * matching child rows to each record. The constructor wraps every context in a ColumnIndex and
 * indexes those entries by their valuesByName key in a multimap. execute collects the
 * parent-column values of each context, has QueryExecutor fetch the child rows whose child columns
 * match, and addResult routes each returned row back to every entry with the same key.
 */
package t3.utils.al.mapping;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.veltavio.SqlSource;
import t3.veltavio.schema.Row;
import app.utils.mongoimport.JoinColumnPair;

class KeyedJoin {

	final String parentDatasetName;
	final SqlSource dataset;
	final List joinConditions;
	/**
	 * The columns to select from the child source; execute passes them to the query as its select
	 * list.
	 */
	final Set keys;
	final List rows;
	// One keyed entry per input row context
	final List keyedRows;
	/**
	 * Built once in the constructor; several entries with equal keys share one key, so a single
	 * result row is added to all of them.
	 */
	private final Multimap rowsByKey;

	public KeyedJoin(String parentDatasetName,
			SqlSource dataset,
			List joinConditions,
			Set keys,
			List rows
	) {
		this.parentDatasetName = parentDatasetName;
		this.dataset = dataset;
		this.joinConditions = joinConditions;
		this.keys = keys;
		this.rows = rows;
		this.keyedRows = (List) ((List<RowContext>) rows).stream().map(ri -> new ColumnIndex(this, ri)).collect(Collectors.toList());
		rowsByKey = HashMultimap.create();
		for (Object o : keyedRows) {
			ColumnIndex r = (ColumnIndex) o;
			rowsByKey.put(r.valuesByName, r);
		}
	}

	/**
	 * Only contexts that already hold a row for the parent dataset contribute a tuple. Each tuple
	 * lists the parent column values in join-condition order, so for conditions (a→x, b→y) a
	 * context yields [value of a, value of b].
	 */
	public List collectKeyValues() {
		List keyValues = new ArrayList();
		for (Object row : rows) {
			RowContext rowContext = (RowContext) row;
			if (rowContext.containsKey(parentDatasetName)) {
				List container = (List) ((List<JoinColumnPair>) joinConditions).stream().map((j) -> rowContext.get(parentDatasetName).getValue(j.getParentColumn())).collect(Collectors.toList());
				keyValues.add(container);
			}
		}
		return keyValues;
	}

	void execute(QueryExecutor queryExecutor) {
		// Child column names in the same order as the tuples from collectKeyValues, so
		// QueryExecutor can pair the i-th column with the i-th value.
		List columns = (List) ((List<JoinColumnPair>) joinConditions).stream().map(JoinColumnPair::getChildColumn).collect(Collectors.toList());
		List results = queryExecutor.executeQuery(dataset, List.copyOf(keys), columns, collectKeyValues());
		for (Object oRow : results) {
			Row row = (Row) oRow;
			addResult(row);
		}
	}

	/**
	 * Builds the lookup key as parent column name to the raw value of the matching child column,
	 * the form the multimap is indexed by; a row whose key matches no entry is dropped.
	 */
	private void addResult(Row row) {
		Map b = new HashMap<>();
		for (Object joinCondition : joinConditions) {
			JoinColumnPair j = (JoinColumnPair) joinCondition;
			b.put(j.getParentColumn(), row.getValue(j.getChildColumn()).getRawValue());
		}
		Collection indices = rowsByKey.get(b);
		for (Object indexedRow : indices) {
			ColumnIndex ri = (ColumnIndex) indexedRow;
			ri.rows.add(row);
		}

	}
}
