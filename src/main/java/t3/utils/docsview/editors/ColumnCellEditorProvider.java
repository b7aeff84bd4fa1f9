/*
 * Connects one table column to JFace in-place editing. canEdit checks the in-place editing feature
 * and asks the table, and getValue reads the cell's matching field or a default of the column's
 * most common type. createEditor picks the field type the same way, checks it with the
 * FieldValueHandler and hands out a cached editor bound to the host's cell format. setValue writes
 * through the DocsTableView. The format captured by createEditor is kept in operation and reused
 * by setValue, so a write uses the format of the last editor created.
 */
package t3.utils.docsview.editors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

import app.capture.CaptureFlags;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FieldValueHandler;
import t3.utils.columns.CellEditorProvider;
import app.utils.docsview.ViewLevelPath;
import t3.utils.docsview.editors2.NumberValueEditor;
import app.utils.docsview.tableview.Column;
import app.utils.docsview.tableview.DocsTableView;
import app.utils.docsview.tableview.TableCell;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * Provides type specific value editing using {@link CellEditor}s.
 * 
 */
public class ColumnCellEditorProvider implements CellEditorProvider {

	protected final Column column;
	private final FieldType fieldType;

	private final DocsTableView editorHost;
	protected final FieldValueHandler context;

	protected final String fieldName;

	/**
	 * Keyed by parent composite; an editor set is dropped when its parent is disposed, and
	 * each parent reuses one editor per field type.
	 */
	private static final WeakHashMap editorCache = new WeakHashMap();

	private CaptureFlags operation;

	public ColumnCellEditorProvider(DocsTableView editorHost, 
			FieldValueHandler context, Column column) {
		this.editorHost = editorHost;
		this.column = column;
		this.context = context;
		this.fieldName = column.getName();
		this.fieldType = column.getMostCommonType();
	}

	private DocumentField findField(final TableCell cell) {
		return column.getMatchingColumn(cell).orElse(null);
	}

	public CellEditor createEditor(final TableCell cell, Composite parent) {
		if (cell == null)
			return null;
		if (!AppInfo.hasFeature(AppFeature.IN_PLACE_EDITING))
			return null;
		DocumentField field = findField(cell);
		FieldType fieldType = null;
		String name = null;
		// A field whose type is NULL is treated like a missing one, so the column's own name and
		// most common type are used.
		if (field != null && field.getType() != FieldType.NULL) {
			fieldType = field.getType();
			name = field.getQualifiedName();
		} else {
			/*
			 * Creating a new field.
			 */
			fieldType = this.fieldType;
			name = this.fieldName;
			if (null == fieldType)
				return null;
		}
		if (!context.isCompatible(name, fieldType)) {
			return null;
		}
		operation = editorHost.getCellFormat();
		return createCachedEditor(parent, fieldType, operation);
	}

	private static CellEditor createCachedEditor(Composite parent, FieldType fieldType, CaptureFlags operation) {
		// The dispose listener is registered only when a parent is first seen, because
		// computeIfAbsent runs this lambda only for an absent key.
		Map m = (Map) editorCache.computeIfAbsent(parent, key -> {
			parent.addDisposeListener(e -> editorCache.remove(parent));
			return new HashMap();
		});
		// One editor per field type per parent is created and then reused for every later cell of
		// that type; the binding below is set on each call, so a reused editor carries the current
		// format.
		CellEditor editor = (CellEditor) m.computeIfAbsent(fieldType, key -> {
			return CellEditorFactory.createCellEditor((FieldType) key, parent);
		});
		if (editor instanceof BindingAware) {
			((BindingAware) editor).setBinding(operation);
		}
		return editor;
	}

	public boolean isEditable(final TableCell cell) {
		if (!AppInfo.hasFeature(AppFeature.IN_PLACE_EDITING))
			return false;
		return column.getTable().canEdit(column, cell);
	}

	/**
	 * Provides the value shown in the editor.
	 */
	public Object getCellValue(final TableCell cell) {

		if (cell == null)
			return "";

		DocumentField field = findField(cell);
		if (field != null && field.getType() != FieldType.NULL) {
			final Object value = field.getValue();
			// An existing field that holds null shows a fresh default of its type from the handler
			// rather than null.
			if (null == value)
				return context.createValue(field.getType());
			return value;
		} else {
			/*
			 * Not existing field.
			 */
			FieldType fieldType = this.fieldType; 
			if (null == fieldType)
				return "";
			return context.createValue(fieldType);
		}
	}

	/**
	 * Sets value.
	 */
	public void setCellValue(final TableCell cell, final Object value) {

		if (cell == null)
			return;

		DocumentField matchingField = findField(cell);
		FieldType type = null;
		String name = null;
		// && binds before ||, so this branch is taken for an existing non-NULL field or whenever
		// fieldName is empty; with an empty name and no matching field, nothing is written.
		if (matchingField != null && matchingField.getType() != FieldType.NULL || fieldName.isEmpty()) {
			if (matchingField != null) {
				name = matchingField.getQualifiedName();
				type = matchingField.getType();
				if (!context.isCompatible(name, type))
					return;
				// The stored type may be replaced by one that NumberValueEditor derives from the
				// value being written.
				type = NumberValueEditor.fieldTypeFor(value, type);
				editorHost.setValue(matchingField, type, value, operation);
			}
		} else {
			/*
			 * New field creation.
			 */
			name = fieldName;
			type = this.fieldType;
			if (null == type)
				return;
			if (!context.isCompatible(name, type))
				return;
			if (null == matchingField) {
				// The column path becomes a chain of DocumentFields whose last element is the new
				// leaf: for path elements a, b, c, the list a, b is passed as parents from index 0
				// and c names the field. An empty path writes nothing.
				ViewLevelPath path = column.getPath();
				List<DocumentField> dpath = new ArrayList<>();
				path.getElements().forEach(pd -> {
					dpath.add(new DocumentField(pd.getName(), pd.getType()));
				});
				if (dpath.isEmpty()) {
					return;
				} else {
					matchingField = dpath.remove(dpath.size() - 1);
					editorHost.setFieldValue(cell.getField().getDocument(), dpath, 0, matchingField.getName(), type, value, operation);
				}
			} else {
				// The cell matched a field typed NULL, which is overwritten using the column's
				// most common type.
				editorHost.setValue(matchingField, type, value, operation);
			}

		}
	}

	@Override
	public void setValue(Object element, Object value) {
		setCellValue((TableCell) element, value);
	}

	@Override
	public Object getValue(Object element) {
		return getCellValue((TableCell) element);
	}

	@Override
	public boolean canEdit(Object element) {
		return isEditable((TableCell) element);
	}

	@Override
	public CellEditor createEditor(Object element, Composite parent) {
		return createEditor((TableCell) element, parent);
	}
}
