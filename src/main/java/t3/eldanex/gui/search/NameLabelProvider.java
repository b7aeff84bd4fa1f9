/*
 * Column label provider that shows, for each result row, the id field of its parent's document,
 * formatted through the search view's formatter.
 */
package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.ItemInfo;

class NameLabelProvider extends ColumnLabelProvider {
	final SearchView owner;

	NameLabelProvider(SearchView owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		ItemInfo t = (ItemInfo) element;
		return owner.formatter.getDisplayValue(t.getParent().getDocumentField().getIdField());
	}
}
