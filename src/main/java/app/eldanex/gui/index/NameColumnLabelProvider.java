/*
 * Label provider for the key column of the index tree. An IndexInfo shows its keys as text; any
 * other element gets an empty string.
 */
package app.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.eldanex.gui.index.model.IndexInfo;

/** Supplies the index keys text. */
class NameColumnLabelProvider extends ColumnLabelProvider {

	final IndexManagerTab owner;

	NameColumnLabelProvider(IndexManagerTab owner) {

		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
			return element instanceof IndexInfo ? ((IndexInfo) element).getKeysAsString() : "";
	}
}
