/*
 * Label provider for the type column. It returns IndexInfo.getType for index rows and an empty
 * string for anything else.
 */
package app.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.eldanex.gui.index.model.IndexInfo;

/** Supplies type info. */
class TypeColumnLabelProvider extends ColumnLabelProvider {

	final IndexManagerTab owner;

	TypeColumnLabelProvider(IndexManagerTab owner) {

		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
			return element instanceof IndexInfo ? ((IndexInfo) element).getType() : "";
	}
}
