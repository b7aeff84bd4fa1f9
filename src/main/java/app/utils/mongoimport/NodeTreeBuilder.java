package app.utils.mongoimport;

import java.util.List;

import app.veltavio.SqlException;
import app.veltavio.SqlFieldTypes;
import app.veltavio.SqlSource;
import t3.veltavio.schema.SqlColumn;

/**
 * Builds the default mapping of a dataset: one document per row, with one field per column.
 */
public class NodeTreeBuilder {

	private final DatasetCache cache;

	public NodeTreeBuilder(DatasetCache cache) {
		this.cache = cache;
	}

	/**
	 * The default mapping of a whole table. The table reference holds catalog, schema and table
	 * name, as FullTableDataset.toTableRef writes them.
	 */
	public NodeTree buildTree(SqlSource table) throws SqlException {
		// The root dataset is the whole table. populateRoot then adds one field per column.
		final NodeTree tree = new NodeTree(new FullTableDataset(table.getSchema(), table.getTable(), table.getColumn()));
		populateRoot(tree);
		return tree;
	}

	/**
	 * Adds a field for every column of the root dataset to the root document.
	 * Names are made valid field names, and unique.
	 */
	public void populateRoot(NodeTree tree) throws SqlException {
		final Dataset dataset = tree.getRootDataset();
		final ObjectNode root = tree.getRootObject();
		// Fields are added in the order the cache returns the columns.
		for (SqlColumn column : (List<SqlColumn>) cache.getColumns(dataset)) {
			// The reserved names are the fields added so far, so columns "a.b" and "a_b" become
			// "a_b" and "a_b_1". The column reference keeps the unsanitized name.
			final String name = NameSanitizer.uniqueName(column.getName(), root.getFieldNames());
			root.addField(name, new FieldNode(new ColumnRef(dataset.getName(), column.getName()),
					SqlFieldTypes.resolveFieldType(column, SqlFieldTypes.basicFieldTypes)));
		}
	}
}
