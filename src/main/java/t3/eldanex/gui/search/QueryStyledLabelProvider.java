/*
 * Column label provider that renders each result row's name as the styled name label Connection3
 * builds for the search view's connection.
 */
package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.StyledString;

import app.utils.ItemInfo;
import app.utils.connman.Connection3;
import t3.utils.widgets.StyledColumnLabelProvider;

class QueryStyledLabelProvider extends StyledColumnLabelProvider {
	final SearchView owner;

	QueryStyledLabelProvider(SearchView owner) {
		this.owner = owner;
	}

	public StyledString getStyledText(Object element) {
		ItemInfo t = (ItemInfo) element;
		return Connection3.getStyledNameLabel(owner.getConnection(), t.getName());
	}
}
