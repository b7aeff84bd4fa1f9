/*
 * Streams documents built from SQL data according to a NodeTree. open validates the tree, obtains
 * a connection and starts the root query; iteration happens through the FieldValueDialog that
 * iterator returns, which calls back into attachRelations and mergeResults. Nested datasets are
 * loaded level by level: collectNodeMap joins a batch of parent RowContext records to a child
 * table through KeyedJoin, attaches one-to-one relations, builds the child node's values, and
 * groups them back under each parent record. close releases the cursor and the connection obtained
 * by open.
 */
package t3.utils.al.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.veltavio.RowConverter;
import app.veltavio.SqlBuilder;
import app.veltavio.SqlSource;
import app.veltavio.ValueDefaults;
import t3.veltavio.connection.ConnectionProvider;
import t3.veltavio.connection.FixedConnectionHandle;
import t3.veltavio.dialect.AbstractSqlBuilder;
import t3.veltavio.jdbc.ResultCursor;
import t3.veltavio.jdbc.VeltaVioEditor;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.schema.Row;
import t3.veltavio.settings.AliasedFieldDescriptor;
import app.utils.Predicates2;
import app.utils.connman.ConnectionException;
import t3.utils.cursor.DocumentIterator;
import t3.utils.cursor.ScanResult;
import app.utils.document.DocumentField;
import app.utils.document.FieldNestingBuilder;
import t3.utils.export.ui.ExportEmptyException;
import t3.utils.export.ui.ExportLoadException;
import t3.utils.export.ui.ExportSkipException;
import t3.utils.importexport.ExportException;
import app.utils.mongoimport.CollectionNode;
import app.utils.mongoimport.CustomQueryDataset;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.DatasetCache;
import app.utils.mongoimport.DatasetNode;
import app.utils.mongoimport.FieldMapping;
import app.utils.mongoimport.FieldNode;
import app.utils.mongoimport.FullTableDataset;
import app.utils.mongoimport.NodeState;
import app.utils.mongoimport.NodeTree;
import app.utils.mongoimport.ObjectNode;
import app.utils.mongoimport.TreeNode;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.IssueCollection;
import t3.utils.al.validation.ValidationContext;

public class SqlDatasetReader implements ScanResult {
	public static final int NO_LIMIT = -1;
	private final ConnectionProvider datasetTree;
	private final ValueDefaults sqlSource;
	private final NodeTree query;
	/**
	 * Used as the fetch size for the root cursor; collectNodeMap uses the same number, written
	 * inline, for its join batches.
	 */
	final int batchSize = 5000;
	final int limit;
	/**
	 * Caps how many child results each parent record receives in collectNodeMap; -1 means no cap.
	 */
	private final int maxValuesPerKey;
	/**
	 * Maps a dataset name to the set of columns to select from it; filled in open from the tree's
	 * join columns.
	 */
	private Map keyMap;
	private VeltaVioEditor connection;
	private QueryExecutor executor;
	/**
	 * Counted only for the root table query built in open.
	 */
	public int queryCount = 0;
	ResultCursor resultSet;

	public SqlDatasetReader(ConnectionProvider datasetTree, NodeTree query, ValueDefaults sqlSource) {
		// Both limit and maxValuesPerKey default to -1, the same value as NO_LIMIT.
		this(datasetTree, query, sqlSource, -1, -1);
	}

	public SqlDatasetReader(VeltaVioEditor connection, NodeTree query, ValueDefaults sqlSource) {
		this(connection, query, sqlSource, -1, -1);
	}

	public SqlDatasetReader(VeltaVioEditor connection, NodeTree query, ValueDefaults sqlSource, int limit, int maxValuesPerKey) {
		this(new FixedConnectionHandle(connection), query, sqlSource, limit, maxValuesPerKey);
	}

	public SqlDatasetReader(ConnectionProvider datasetTree, NodeTree query, ValueDefaults sqlSource, int limit, int maxValuesPerKey) {
		this.datasetTree = datasetTree;
		this.query = query;
		this.sqlSource = sqlSource;
		this.limit = limit;
		this.maxValuesPerKey = maxValuesPerKey;
		FieldNestingBuilder nestingBuilder = new FieldNestingBuilder(sqlSource);
		// Every ObjectNode in the tree has its field names checked by the FieldNestingBuilder
		// here, before any connection is opened.
		Iterator nodes = Predicates2.castAll(query.getAllNodes(), ObjectNode.class).iterator();

		while (nodes.hasNext()) {
			ObjectNode oNode = (ObjectNode) nodes.next();
			nestingBuilder.validateFieldNames(oNode.getFieldNames());
		}

	}

	@Override
	public void open(Consumer statusConsumer) {
		String query;
		try {
			// The connection must be set before the executor and the DatasetCache below are
			// created, as both use it.
			this.connection = this.datasetTree.getSqlConnection();
			this.executor = new QueryExecutor(this.connection);
		} catch (InterruptedException e) {
			throw new ExportException(e);
		} catch (ConnectionException e) {
			throw new ExportException(e);
		}

		ValidationContext vc = new ValidationContext(new DatasetCache(this.connection));
		IssueCollection issues = vc.validate(this.query);
		if (issues.hasIssues()) {
			// All validation issues are joined into one message, one per line, and no query is
			// run.
			throw new ExportException(((List<Issue>) issues.copyAll()).stream().map(Issue::toString).collect(Collectors.joining(System.lineSeparator())));
		} else {
			this.keyMap = this.query.getJoinColumns();
			final Dataset collection = this.query.getRoot().getCollection().getMainDataset();
			if (collection instanceof FullTableDataset) {
				String catalog = ((FullTableDataset) collection).getCatalog();
				String schema = ((FullTableDataset) collection).getSchema();
				String table = ((FullTableDataset) collection).getTableName();
				AbstractSqlBuilder sb = this.connection.createStatementBuilder();
				sb.setNamespace(catalog, schema);
				statusConsumer.accept("Performing SQL query...");
				// Selects only the key columns recorded for the root dataset, with the configured
				// limit.
				SqlBuilder sql = sb.toStatement(SelectQuery.selectList(List.copyOf(this.getDatasetKeys(collection.getName()))).from(table).limit(this.limit));
				++this.queryCount;
				query = sql.buildEmpty().toSqlString();
			} else if (collection instanceof CustomQueryDataset) {
				// Custom Query
				query = ((CustomQueryDataset) collection).getQuery();
			} else {
				throw new UnsupportedOperationException("Not implemented yet");
			}
			// The cursor is kept in resultSet for iteration and closed in close.
			this.resultSet = this.connection.executeQuery(query, this.batchSize);
		}
	}

	private Set getDatasetKeys(String dataset) {
		// A dataset without recorded keys yields an empty set, which makes collectNodeMap skip it.
		return (Set) this.keyMap.getOrDefault(dataset, Collections.emptySet());
	}

	@Override
	public void close() throws Exception {
		Logger.debug("Total queries: " + this.queryCount);
		// Both checks allow close to run after a failed or skipped open.
		if (this.resultSet != null) {
			this.resultSet.close();
		}

		if (this.connection != null) {
			this.datasetTree.releaseConnection();
		}

	}

	@Override
	public long getCount() {
		return -2L;
	}

	@Override
	public String getDisplayString() {
		Dataset collection = this.query.getRootDataset();
		if (collection instanceof FullTableDataset) {
			return String.format("%s @ %s", ((FullTableDataset) collection).getQualifiedName(), this.datasetTree.getConnection().getDisplayName());
		} else {
			return String.format("%s @ %s", collection.getName(), this.datasetTree.getConnection().getDisplayName());
		}
	}

	@Override
	public DocumentIterator iterator() {
		CollectionNode collection = this.query.getRoot();
		ObjectNode root = this.query.getRootObject();
		Dataset baseCollection = collection.getCollection().getMainDataset();
		return new FieldValueDialog(this, baseCollection, collection, root);
	}

	/**
	 * Relations are handled in dependency order so a relation whose parent is another relation's
	 * dataset finds that parent row already stored in each context. For each context, only the
	 * first matched row is stored under the relation's dataset name; further matches are ignored.
	 */
	final void attachRelations(List contexts, NodeState co) {
		List allRelations = co.sortedRelations();

		for (Object allRelation : allRelations) {
			FieldMapping relation = (FieldMapping) allRelation;
			final Dataset dataset = relation.getDataset();
			// Each relation's dataset is cast to FullTableDataset to get its table reference.
			SqlSource datasetRef = ((FullTableDataset) dataset).toTableRef();
			KeyedJoin lookup = new KeyedJoin(relation.getParentDatasetName(), datasetRef, relation.getJoinConditions(), this.getDatasetKeys(dataset.getName()), contexts);
			lookup.execute(this.executor);
			for (Object o : lookup.keyedRows) {
				ColumnIndex r = (ColumnIndex) o;
				if (!r.rows.isEmpty()) {
					r.issues.put(dataset.getName(), (Row) r.rows.get(0));
				}
			}
		}

	}

	/**
	 * Returns a map from each input context to a ValueList of the child node's results, in input
	 * order. For 12000 input contexts the join runs in three batches of 5000, 5000 and 2000, each
	 * issuing one query.
	 */
	private Map collectNodeMap(DatasetNode datasetNode, List results) throws ExportLoadException {
		NodeState co = datasetNode.getCollection();
		Dataset collection = co.getMainDataset();
		Set keys = this.getDatasetKeys(collection.getName());
		// With no key columns there is nothing to select, so no query runs and the caller receives
		// an empty map, not empty lists.
		if (keys.isEmpty()) {
			return new HashMap();
		} else {
			SqlSource datasetRef = ((FullTableDataset) collection).toTableRef();
			List allRows = new ArrayList();
			Map rowsSourceMap = new LinkedHashMap();
			int index = 0;

			// Parent contexts are joined in batches of 5000
			while (index < results.size()) {
				int offset = index + 5000;
				List batch = new ArrayList();

				for (; index < offset && index < results.size(); ++index) {
					batch.add((RowContext) results.get(index));
				}

				KeyedJoin lookup = new KeyedJoin(co.getParentDatasetName(), datasetRef, co.getJoinConditions(), keys, batch);
				lookup.execute(this.executor);
				for (Object o : lookup.keyedRows) {
					ColumnIndex r = (ColumnIndex) o;
					for (Object rowContexts : r.rows) {
						Row row = (Row) rowContexts;
						// Each matched child row produces a new context: a copy of the parent's
						// context plus the child row under this dataset's name.
						RowContext context = new RowContext(r.issues.values);
						context.put(collection.getName(), row);
						allRows.add(context);
						// Remembers which parent context each new context came from, so the child
						// results can be grouped back under it below.
						rowsSourceMap.put(context, r.issues);
					}
				}
			}

			// Relations must be attached before the child node is evaluated, since field values of
			// related datasets are read from the contexts.
			this.attachRelations(allRows, co);
			TreeNode child = datasetNode.getChild();
			Map workNodeResult = null;
			if (child instanceof ObjectNode) {
				workNodeResult = this.mergeResults(allRows, ((ObjectNode) child).getFieldEntries());
			} else if (child instanceof FieldNode) {
				workNodeResult = this.fetchFieldValues(allRows, (FieldNode) child);
			} else if (child instanceof DatasetNode) {
				workNodeResult = this.collectNodeMap((DatasetNode) child, allRows);
			} else if (child != null) {
				Logger.error("Unexpected Node type: " + child.getClass().getCanonicalName());
			}

			// Every input context gets a list, so parents with no matching child rows end up with
			// an empty ValueList.
			Map result = new LinkedHashMap();
			for (Object a : results) {
				result.put((RowContext) a, new ValueList());
			}

			if (workNodeResult != null) {
				for (Object oEntry : workNodeResult.entrySet()) {
					Map.Entry entry = (Map.Entry) oEntry;
					ValueList list = (ValueList) result.get((RowContext) rowsSourceMap.get(entry.getKey()));
					// With maxValuesPerKey set to 3, a parent receives its first 3 child results
					// in result order and the rest are dropped.
					if (this.maxValuesPerKey == -1 || this.maxValuesPerKey > list.size()) {
						list.add((ResultNode) entry.getValue());
					}
				}
			}

			return result;
		}
	}

	/**
	 * Builds one DocumentNode per context, created with all field names, then fills it in three
	 * passes: plain fields, nested objects (recursively over the same contexts), and nested
	 * datasets through collectNodeMap. A context missing from a field's result keeps no child
	 * under that alias.
	 */
	final Map mergeResults(List results, List fields) throws ExportLoadException {
		List fieldNames = (List) ((List<Pair>) fields).stream().map(Pair::getKey).collect(Collectors.toList());
		Map fieldsByDataset = (Map) ((List<Pair>) filterFieldNodes(fields)).stream().collect(Collectors.groupingBy((p) -> ((FieldNode) p.getValue()).getColumn().getDatasetName()));
		Map sourceObjectMap = new LinkedHashMap();
		for (Object context : results) {
			sourceObjectMap.put((RowContext) context, new DocumentNode(fieldNames));
		}

		for (Object a : filterFieldNodes(fields)) {
			Pair fieldEntry = (Pair) a;
			String alias = (String) fieldEntry.getKey();
			Map fieldResult = this.fetchFieldValues(results, (FieldNode) fieldEntry.getValue());

			for (Object o : fieldResult.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				ValueResult result = (ValueResult) entry.getValue();
				((DocumentNode) sourceObjectMap.get((RowContext) entry.getKey())).addChild(alias, result);
			}
		}

		for (Object b : filterObjectNodes(fields)) {
			Pair objectEntry = (Pair) b;
			String alias = (String) objectEntry.getKey();
			Map objectResult = this.mergeResults(results, ((ObjectNode) objectEntry.getValue()).getFieldEntries());

			for (Object o : objectResult.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				((DocumentNode) sourceObjectMap.get((RowContext) entry.getKey())).addChild(alias, (ResultNode) entry.getValue());
			}
		}

		for (Object c : filterDatasetNodes(fields)) {
			Pair datasetEntry = (Pair) c;
			String alias = (String) datasetEntry.getKey();
			Map datasetResult = this.collectNodeMap((DatasetNode) datasetEntry.getValue(), results);

			for (Object o : datasetResult.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				((DocumentNode) sourceObjectMap.get((RowContext) entry.getKey())).addChild(alias, (ResultNode) entry.getValue());
			}
		}

		return sourceObjectMap;
	}

	/**
	 * Reads the value of one field for each context from the row stored under the field's dataset
	 * name. Contexts without that row, or whose conversion yields no child, get no entry.
	 */
	private Map fetchFieldValues(List results, FieldNode fieldNode) throws ExportLoadException {
		Map fieldResult = new LinkedHashMap();
		String column = fieldNode.getColumn().getDatasetName();
		for (Object result : results) {
			RowContext context = (RowContext) result;
			Row row = context.get(column);
			if (row != null) {
				try {
					// The field is converted on its own through RowConverter with a single
					// descriptor named "placeholder", which is then read back under that name.
					DocumentField arr = (new RowConverter(this.connection.getValueConverter())).convertRows(row, this.sqlSource, List.of(newPlaceholderField("placeholder", fieldNode))).getChild("placeholder");
					if (arr != null) {
						fieldResult.put((RowContext) result, ValueResult.ofValue(arr.getValue()));
					}
				} catch (ExportSkipException e) {
					fieldResult.put((RowContext) result, ValueResult.ofError(e));
				} catch (ExportEmptyException e) {
					fieldResult.put((RowContext) result, ValueResult.ofError(e));
				}
			}
		}

		return fieldResult;
	}

	private static AliasedFieldDescriptor newPlaceholderField(String alias, FieldNode field) {
		return new PlaceholderField(field, alias);
	}

	private static List filterFieldNodes(List input) {
		return filterByType(input, FieldNode.class);
	}

	private static List filterDatasetNodes(List input) {
		return filterByType(input, DatasetNode.class);
	}

	private static List filterObjectNodes(List input) {
		return filterByType(input, ObjectNode.class);
	}

	/**
	 * Keeps the pairs whose node is an instance of type, preserving their order and rebuilding
	 * each pair with the same alias and node.
	 */
	private static List filterByType(List input, Class type) {
		return (List) ((List<Pair>) input).stream().filter((p) -> type.isInstance(p.getValue())).map((p) -> new Pair((String) p.getKey(), (TreeNode) type.cast(p.getValue()))).collect(Collectors.toList());
	}
}
