/*
 * Paints selected tree rows in the highlight colours while the search bar is active, in place of
 * SWT's own selection drawing.
 */
package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import app.utils.gui.ColorUtil;

class HighlightPaintListener implements Listener {
	final DocumentTreeView owner;
	HighlightPaintListener(DocumentTreeView owner) {
		this.owner = owner;
	}
	@Override
	public void handleEvent(final Event event) {
		// Outside search mode the event is left untouched.
		if (owner.searchBar.isActive()) {
			int state = event.detail;
			state &= ~SWT.HOT; // avoids changing the background color for hovering
			event.detail = state;
			// Once the hover bit is cleared, rows that are not selected keep SWT's default
			// painting.
			if ((state & SWT.SELECTED) == 0) {
				return;
			}
			final GC gc = event.gc;
			gc.setForeground(ColorUtil.listBackground());
			gc.setBackground(ColorUtil.highlightBackground());
			final Rectangle bounds = event.getBounds();
			gc.fillRectangle(bounds.x, bounds.y-1, bounds.width, bounds.height);
			// clear the selected state so that SWT does not paint it
			event.detail &= ~SWT.SELECTED;
		}
	}
}
