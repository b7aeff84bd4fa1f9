/*
 * Column label provider that renders each result row's field as the styled field label Connection3
 * builds from the connection, name and path.
 */
package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.StyledString;

import app.utils.ItemInfo;
import app.utils.connman.Connection3;
import t3.utils.widgets.StyledColumnLabelProvider;

class ValueLabelProvider extends StyledColumnLabelProvider {
	final SearchView owner;

	ValueLabelProvider(SearchView owner) {
		this.owner = owner;
	}

	public StyledString getStyledText(Object element) {
		ItemInfo t = (ItemInfo) element;
		return Connection3.getStyledFieldLabel(owner.getConnection(), t.getName(), t.getPath());
	}
}
