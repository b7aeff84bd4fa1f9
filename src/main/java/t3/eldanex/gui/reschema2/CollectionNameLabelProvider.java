/*
 * Column label provider that shows the name of a DocumentField element and an empty string for any
 * other element, null included.
 */
package t3.eldanex.gui.reschema2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class CollectionNameLabelProvider extends ColumnLabelProvider {
	CollectionNameLabelProvider(MergePageBase owner) {
		this.owner = owner;
	}
	
	final MergePageBase owner;

	@Override
	public String getText(Object element) {
		if (element instanceof DocumentField) {
			return ((DocumentField)element).getName();
		} else {
			return "";
		}
	}
}
