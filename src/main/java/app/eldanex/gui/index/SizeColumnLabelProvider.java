/*
 * Label provider for the size column. IndexInfo rows show getSizeAsString, and any other element
 * gets an empty string.
 */
package app.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.eldanex.gui.index.model.IndexInfo;

/** Supplies index size info. */
class SizeColumnLabelProvider extends ColumnLabelProvider {

	final IndexManagerTab owner;

	SizeColumnLabelProvider(IndexManagerTab owner) {

		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		return element instanceof IndexInfo ? ((IndexInfo) element).getSizeAsString() : "";
	}
	
	
}
