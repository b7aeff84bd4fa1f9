package app.utils.export.jsonimport;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.utils.columns.CellEditorProvider;
import t3.utils.columns.ColumnView;

/**
 * Edits the "Overwrite name" column of the CSV field mapping table: the name the field gets in
 * the imported documents.
 */
class TextCellEditorSupport implements CellEditorProvider {
	final CsvImportTab owner;
	final ColumnView table;

	TextCellEditorSupport(CsvImportTab owner, ColumnView table) {
		this.owner = owner;
		this.table = table;
	}

	@Override
	public CellEditor createEditor(Object element, Composite parent) {
		return new TextCellEditor(parent);
	}

	@Override
	public boolean canEdit(Object element) {
		// Only enabled columns can be renamed; the editor does not open for the others.
		return ((ColumnRef) element).isEnabled();
	}

	@Override
	public Object getValue(Object element) {
		String alias = ((ColumnRef) element).getAlias();
		// A column without an alias opens the editor with empty text, since TextCellEditor works
		// on String values.
		return alias != null ? alias : "";
	}

	@Override
	public void setValue(Object element, Object value) {
		ColumnRef column = (ColumnRef) element;
		String name = (String) value;
		// A null or unchanged name returns early, so the options, the preview and the dirty flag
		// stay untouched.
		if (name == null || name.equals(column.getAlias())) {
			return;
		}
		column.setAlias(name);
		// The options keep the new names by the column's position in the source.
		int sourceIndex = (int) ((Pair) owner.mappedFields.get(column.getIndex())).getSecond();
		owner.renameField(sourceIndex, name);
		// The row is refreshed first, then the preview that is built from the renamed options.
		table.refreshElement(column);

		owner.refreshOutputPreview();
		owner.markDirty();
	}
}
