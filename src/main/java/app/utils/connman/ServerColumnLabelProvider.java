/*
 * Supplies the text and colour for connection entries in the tree column. The text comes from each
 * entry's own formatLabel, and entries that the list panel reports as dimmed are drawn in the
 * system dark gray.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * A class to create labels for Connection tree view to handle caching
 */
class ServerColumnLabelProvider extends ColumnLabelProvider {
	final ConnectionListPanel highlighter;

	ServerColumnLabelProvider(ConnectionListPanel highlighter) {
		this.highlighter =  highlighter;
	}
	
	@Override
	public Color getForeground(Object element) {
		if (element instanceof Connection2) {
			final Connection2 item = (Connection2) element;
			return this.highlighter.isDimmed(item) ? Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY) : super.getForeground(element);
		}
		return super.getForeground(element);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(final Object element) {
		// Elements that are not connections get an empty label.
		if (!(element instanceof Connection2)) {
			return "";
		}
		// This is only reached by Connection2 elements; those that are also Connection4 are
		// labelled through the Connection4 cast.
		if (element instanceof Connection4) {
			return ((Connection4) element).formatLabel(false);
		}
		return ((Connection2) element).formatLabel(false);
	}
}
