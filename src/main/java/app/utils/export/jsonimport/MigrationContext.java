package app.utils.export.jsonimport;

import java.io.IOException;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.export.BsonTypeMapping;
import t3.utils.columns.CellEditorProvider;
import t3.utils.columns.ColumnView;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Edits the "Type" column of the CSV field mapping table: a drop-down of the BSON types a column
 * can be converted to.
 */
class MigrationContext implements CellEditorProvider {
	final CsvImportTab owner;
	final ColumnView table;

	MigrationContext(CsvImportTab owner, ColumnView table) {
		this.owner = owner;
		this.table = table;
	}

	@Override
	public CellEditor createEditor(Object element, Composite parent) {
		ComboCellEditor editor = new ComboCellEditor(parent);
		editor.setContentProvider(ArrayContentProvider.getInstance());
		editor.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object type) {
				return ((BsonTypeMapping) type).name;
			}
		});
		editor.setInput(BsonTypeMapping.values());
		return editor;
	}

	@Override
	public boolean canEdit(Object element) {
		return ((ColumnRef) element).isEnabled();
	}

	@Override
	public Object getValue(Object element) {
		return ((ColumnRef) element).getKind();
	}

	@Override
	public void setValue(Object element, Object value) {
		ColumnRef column = (ColumnRef) element;
		// An empty selection leaves the type as it was.
		if (value == null || value == column.getKind()) {
			return;
		}
		BsonTypeMapping type = (BsonTypeMapping) value;
		column.setKind(type);
		owner.applyColumnTypes(column.getTable().columnTypes);
		table.refreshElement(column);

		// The preview rows are checked against the new type, counted on the column's position in
		// the source rather than its row in this table.
		int sourceIndex = (int) ((Pair) owner.mappedFields.get(column.getIndex())).getSecond();
		try {
			Pair matches = owner.countTypeMatches(sourceIndex);
			if (matches != null && (int) matches.getSecond() > 0) {
				int failed = (int) matches.getSecond();
				int total = failed + (int) matches.getFirst();
				MessageDialogs.showWarning(owner.getShell(), "Type Mismatch",
						String.format("%d of %d preview values of field '%s' cannot be converted to %s.",
								failed, total, column.getName(), type.name));
			}
		}
		catch (IOException e) {
			Logger.error(e);
		}

		owner.refreshOutputPreview();
		owner.markDirty();
	}
}
