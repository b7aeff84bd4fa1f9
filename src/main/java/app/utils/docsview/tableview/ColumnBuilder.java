package app.utils.docsview.tableview;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import app.utils.docsview.PathElement;
import app.utils.docsview.ViewLevelPath;
import app.utils.document.ArrayField;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

/**
 * Builds the column list from the displayed cells and the view settings. The constructor is
 * private, so install is the only entry point.
 */
public class ColumnBuilder {
	final RowOrdering tableModel;
	
	private ColumnBuilder(RowOrdering tableModel) {
		this.tableModel = tableModel;
	}
	
	public static void install(RowOrdering tableModel) {
		tableModel.setFilteredRows(new ColumnBuilder(tableModel).buildColumns());
		
	}
	
	public DrillDownLevel getState() {
		return tableModel.getTable();
	}
	
	/**
	 * Gets the array field of a {@link AbstractColumn} for a {@link TableCell}.
	 * @param column a non-null {@link AbstractColumn}
	 * @param cell a {@link TableCell}, may be null.
	 * @return the {@link ArrayField}, or empty.
	 */
	public static Optional resolveArrayField(AbstractColumn column, TableCell cell) {
		ViewLevelPath path = column.getParentPath();
		if (cell == null || path == null) {
			return Optional.empty();
		}
		// Only an array field whose type matches the column type.
		DocumentField arrayField = resolveFieldPath(path, cell.getField());
		if (arrayField != null) {
			// A column without a type accepts any field; a column with a type needs a field of
			// exactly that type.
			if (column.getOptionalType().map(t -> t != arrayField.getType()).orElse(false)) {
				return Optional.empty();
			}
			if (arrayField instanceof ArrayField) {
				return Optional.ofNullable((ArrayField)arrayField);
			}
		}
		return Optional.empty();
	}

	/**
	 * Gets the field of a column for a cell, if its container matches the column's type.
	 * @param column a non-null {@link AbstractColumn}.
	 * @param cell a {@link TableCell}, may be null; for computed columns its root document is used.
	 * @return a single {@link DocumentField}, or empty.
	 */
	public static Optional resolveField(AbstractColumn column, TableCell cell) {
		ViewLevelPath path = column.getPath();
		if (cell == null) {
			return Optional.empty();
		}
		DocumentField localField = cell.getField();
		// Computed columns, such as the _id columns, read from the cell's root document instead of
		// the cell's own field.
		if (column.isComputed()) {
			localField = cell.getField().getDocument();
		}
		// The parent path is resolved first. The last name is then looked up as an object child or
		// as an array entry.
		DocumentField target = resolveFieldPath(path.getParent(), localField);
		Optional field;
		if (target != null) {
			if (target instanceof ObjectField) {
				field = Optional.ofNullable(target.getChild(path.getName()));
			} else {
				if (target instanceof ArrayField) {
					field = Optional.ofNullable(((ArrayField)target).getAt(path.getName()));
				} else {
					field = Optional.empty();
				}
			}
			// Check for type match and exit early if the type does not match.
			if (column.getOptionalType().map(t -> t != target.getType()).orElse(false)) {
				return Optional.empty();
			}
			// Data and array-value columns also need the container to match the table's array
			// type, when one is set.
			if ((column.getSortType().isDataColumn() || column.getSortType().isArrayValueColumn()) &&
					column.getTable().getArrayType().map(t -> t != target.getType()).orElse(false)) {
				return Optional.empty();
			}
		} else {
			field = Optional.empty();
		}
		if (field.map((Function<DocumentField, Object>) f -> f.getValue()).orElse("").equals("hello")) {
			return field;
		}
		return field;
	}
	
	private boolean hasIdColumn(List<TableCell> cells) {
		// One cell whose root document has an _id child is enough to add the _id columns.
		String idFieldName = getState().getSettings().getIdFieldName();
		return cells.stream().anyMatch(e -> e.getField().getDocument().hasChild(idFieldName));
	}

	/**
	 * The path of the field the documents are identified by, "_id" unless the view names another.
	 */
	private ViewLevelPath getIdPath() {
		return ViewLevelPath.fieldPath(getState().getSettings().getIdFieldName(), null);
	}
	
	/**
	 * The steps run in this order: _id columns, index column, result or child columns, then custom
	 * columns. The preferred columns are moved to the front last.
	 */
	private List buildColumns() {
		List<AbstractColumn> result = new ArrayList<>();
		List<TableCell> cells = tableModel.getDisplayOrder();
		
		// Add the _id columns when any document has an _id.
		if (!getState().getSettings().isIdColumnHidden()) {
			if (hasIdColumn(cells)) {
				result.addAll(createIdColumns(cells));
			}
		}
		
		if (getState().isArrayValue()) {
			AbstractColumn column = createIndexColumn();
			result.add(column);
		}
		
		if (getState().isArrayValue()) {
			AbstractColumn column = createResultColumn();
			result.add(column);
			if (column.isExpandable()) {
				result.addAll(buildChildColumns(getState().getPath(), ViewLevelPath.getRoot(), cells));
			}
		} else {
			List<AbstractColumn> others = buildChildColumns(getState().getPath(), ViewLevelPath.getRoot(), cells);
			result.addAll(others);
			if (getState().isComputedView()) {
				// Mark as computed.
				others.forEach(e -> e.setComputed(true));
			}
		}
		
		for (ColumnDescriptor di : getState().getSettings().getCustomColumns()) {
			final String name = di.getName();
			// A custom column is skipped when its name is empty or already used by a data column.
			if (Strings.nullToEmpty(name).isEmpty() || result.stream().anyMatch(c -> {
				return c.getSortType().isDataColumn() && Objects.equals(c.getName(), name);
			})) {
				continue;
			}
			// Assume column path name is a field path.
			AbstractColumn column = createColumn(ViewLevelPath.child(getState().getPath(), name), ViewLevelPath.fieldPath(name, null));
			column.setDefaultType(di.getType());
			result.add(column);
		}
		
		// Move non-data columns, computed columns and columns in the preferred order to the front,
		// leaving the rest in the original order.
		List<AbstractColumn> preferred = result.stream()
				.filter(c -> (c.getSortType() != SortColumn.Data && c.getSortType() != SortColumn.ArrayValue) || 
						c.computed || getState().getSettings().getPreferredOrder().contains(c.getPath().relativeName(null)))
				.collect(Collectors.toList());
		// removeAll followed by addAll at index 0 keeps the preferred columns in their own
		// relative order.
		result.removeAll(preferred);
		result.addAll(0, preferred);
		// A result column leads the list only when _id columns are hidden and no column was
		// preferred.
		if (getState().getSettings().isIdColumnHidden() && preferred.isEmpty()) {
			result.add(0, createResultColumn());
		}
		return result;
	}

	protected AbstractColumn createResultColumn() {
		return new ArrayValueColumn(this, getState(), ViewLevelPath.getRoot(), ViewLevelPath.getRoot());
	}

	protected AbstractColumn createIndexColumn() {
		return new ArrayIndexColumn(this, getState(), ViewLevelPath.getRoot(), ViewLevelPath.fieldPath("[Index]", null));
	}

	/**
	 * False only for a container source at the top level of the view path.
	 */
	private boolean isIndexable() {
		return !(getState().getSourceValue() instanceof ContainerNode) || getState().getPath().hasParent();
	}
	
	/**
	 * Creates a column associated with an actual document field.
	 * @param path the column path.
	 * @param fieldPath the document field path.
	 * @return a new table column.
	 */
	protected AbstractColumn createColumn(ViewLevelPath path, ViewLevelPath fieldPath) {
		// A column holds array values when the table's array type is ARRAY or when its parent
		// path's effective type is ARRAY.
		boolean isArrayValueColumn = getState().getArrayType().map(t -> t == FieldType.ARRAY).orElse(false) ||
				(path.hasParent() && path.getParent().getEffectiveType() == FieldType.ARRAY);
		// Only the exact _id path makes a document id column.
		boolean isDocIdColumn = path.equals(getIdPath());
		return new FieldColumn(this, getState(), path, fieldPath, isDocIdColumn, isArrayValueColumn);
	}
	
	protected List<AbstractColumn> buildChildColumns(ViewLevelPath parentPath, ViewLevelPath parentField, Collection<TableCell> cells) {
		List<AbstractColumn> results = new ArrayList<>();
		List model = new ArrayList();
		Optional<FieldType> arrayType = getState().getArrayType();
		// Cells whose path does not resolve, or whose field differs from the table's array type,
		// are dropped before their children are read.
		addNestedColumns(model, parentPath, parentField, cells.parallelStream().map(c -> {
			DocumentField df = c.getField();
			if (parentPath.contains(getIdPath())) {
				// For _id path, change the container from element to root document.
				df = df.getDocument();
			}
			DocumentField field = resolveFieldPath(parentPath, df);
			return field != null && arrayType.map(t -> field.getType() != t).orElse(false) ? null : field;
		}).filter(f -> f != null).collect(Collectors.toList()));
		flattenColumns(results, model);
		return results;
	}
	
	/**
	 * Depth first: each column is followed by its nested columns, recursively.
	 */
	private void flattenColumns(List results, List<AbstractColumn> model) {
		for (AbstractColumn item : model) {
			results.add(item);
			flattenColumns(results, item.getValues());
		}
	}
	
	@SuppressWarnings("unchecked")
	private void addNestedColumns(List results, ViewLevelPath parentPath, ViewLevelPath parentField, List<DocumentField> parents) {
		// Maps a child name to the first column created for it at this level, so a name found in
		// many documents gives one column.
		Map items = new ConcurrentHashMap();
		List<AbstractColumn> nestedColumns = parents.stream().flatMap(p -> {
			return p.getChildren().parallelStream().map(c -> {
				ViewLevelPath vlp = ViewLevelPath.child(parentPath, c.getName());
				ViewLevelPath field = ViewLevelPath.child(parentField, c.getName());
				// _id is built by createIdColumns and is skipped here.
				if (vlp.equals(getIdPath())) {
					return null;
				}
				if (items.get(c.getName()) == null) {
					AbstractColumn col = createColumn(vlp, field);
					AbstractColumn prev = (AbstractColumn)items.computeIfAbsent(c.getName(), k -> col);
					// When the previous entry and current column are identical, return the column; otherwise the fields are already added to a different column.
					if (prev == col) {
						return col;
					}
				}
				return null;
			}).filter(e -> e != null);
		}).collect(Collectors.toList());
		
		results.addAll(nestedColumns);
		// Expandable columns get nested columns built from the matching child fields.
		nestedColumns.parallelStream().forEach(n -> {
			if (n.isExpandable()) {
				// Only the parents that actually have this child supply fields for the nested
				// level.
				List<DocumentField> vs = parents.parallelStream().map(p -> p.getChild(n.getPath().getName()))
						.filter(m -> m != null).collect(Collectors.toList());
				List linked = new ArrayList();
				addNestedColumns(linked, n.getPath(), n.getField(), vs);
				// Nested columns are kept in the column's values and flattened later by
				// flattenColumns.
				n.getValues().addAll(linked);
			}
		});
	}
	
	/**
	 * Creates the _id column and, when it can be expanded, its nested columns.
	 * @param cells the table cells.
	 * @return the _id columns, all marked as computed.
	 */
	@SuppressWarnings("unchecked")
	protected List<AbstractColumn> createIdColumns(Collection<TableCell> cells) {
		List<AbstractColumn> columns = new ArrayList<>();
		AbstractColumn idColV = createColumn(getIdPath(), getIdPath());
		columns.add(idColV);
		if (!getState().isComputedView() && idColV.isExpandable()) {
			// Nested _id columns are built only outside computed views.
			List nestedCols = buildChildColumns(idColV.path, getIdPath(), cells);
			columns.addAll(nestedCols);
		}
		// Update column field path to point to the root document.
		if (isIndexable()) {
			columns.forEach(h -> {
				ViewLevelPath field = h.getField();
				if (field.contains(getIdPath())) {
					// Paths that contain _id are rewritten to the doc id path followed by the
					// elements after the first.
					h.setField(ViewLevelPath.concat(ViewLevelPath.getDocIdPath(), ViewLevelPath.subPath(field, 1)));
				}
			});
		}
		// All _id columns count as computed, which also moves them to the front in buildColumns.
		columns.forEach(h -> h.setComputed(true));
		return columns;
	}
	
	/**
	 * Walks the path from rootField one element at a time and returns null as soon as a step is
	 * missing or a type hint disagrees. An empty path returns rootField unchanged, even when it is
	 * null.
	 */
	private static DocumentField resolveFieldPath(ViewLevelPath path, DocumentField rootField) {
		DocumentField childV = rootField;
		int n = 0;
		next:
		while (n < path.getElements().size()) {
			PathElement pe = path.getElements().get(n);
			FieldType fieldTypeHint = pe.getFieldType().orElse(null);
			if (childV instanceof ObjectField) {
				childV = childV.getChild(pe.getName());
			} else if (childV instanceof ArrayField) {
				childV = ((ArrayField)childV).getAt(pe.getName());
			} else {
				childV = null;
			}
			if (childV == null) {
				return null;
			}
			// An object matches only a DOCUMENT or OBJECT hint, and an array only an
			// ARRAY_DOCUMENT or ARRAY hint. An element with no hint accepts either.
			if (childV instanceof ObjectField && fieldTypeHint != null && fieldTypeHint != FieldType.DOCUMENT && fieldTypeHint != FieldType.OBJECT) {
				return null;
			}
			if (childV instanceof ArrayField && fieldTypeHint != null && fieldTypeHint != FieldType.ARRAY_DOCUMENT && fieldTypeHint != FieldType.ARRAY) {
				return null;
			}
			n++;
			continue next;
		}
		return childV;
	}
}
