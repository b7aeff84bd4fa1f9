/*
 * Labels a table column with the index type description of each DocumentField row, resolved by
 * IndexType.fromValue from the field's value and the dialog's server info. Rows of any other type,
 * and values with no matching type, show an empty string.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.eldanex.gui.index.util.IndexType;
import app.utils.document.DocumentField;

/**
 * ValueDescriptionLabelProvider - type of indexed field
 */
class ValueDescriptionLabelProvider extends ColumnLabelProvider {

	final IndexedFieldsPanel factory;
	final IndexDialogModel serverInfo;

	ValueDescriptionLabelProvider(IndexedFieldsPanel factory, IndexDialogModel serverInfo) {
		this.factory = factory;
		this.serverInfo = serverInfo;
	}


	@Override
	public String getText(Object element) {
		if (element instanceof DocumentField) {
			IndexType idx = IndexType.fromValue(((DocumentField) element).getValue(), serverInfo.getServerInfo());
			if (idx == null) {
				return "";
			}
			return idx.getDescription();
		} else {
			return "";
		}
	}

}
