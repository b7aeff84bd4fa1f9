/*
 * Column text for the tags dialog: a ConnectionItem's value, or the "(enter a value)" prompt when
 * that value is empty; any other element gets an empty string.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ValueLabelProvider extends ColumnLabelProvider {

	final TagsDialog owner;

	ValueLabelProvider(TagsDialog owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof ConnectionItem)) return "";
		ConnectionItem item = (ConnectionItem) element;
		return item.value.isEmpty() ? "(enter a value)" : item.value;
	}

}
