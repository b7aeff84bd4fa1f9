/*
 * Column label provider that returns the name of a DocumentField element and an empty string for
 * any other element, null included.
 */
package t3.eldanex.gui.reschema2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class NameLabelProvider extends ColumnLabelProvider {
	NameLabelProvider(MergePageBase owner) {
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
