/*
 * Handles a drop-down tool item: a click on its arrow opens the given menu under the save item,
 * and any other click saves the query.
 */
package t3.utils.findquery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.TabKind;

class ContextMenuAdapter extends SelectionAdapter {
	
	final QueryTabBase panel;
	final Menu menu;
	
	ContextMenuAdapter(QueryTabBase panel, Menu menu) {
		this.panel = panel;
		this.menu = menu;
	}

	public void widgetSelected(SelectionEvent e) {
		panel.activeTabKind = TabKind.TOP_LEVEL_TAB;
		if (e.detail == SWT.ARROW) {
			Rectangle ddBounds = panel.saveQueryItem.getBounds();
			// Example: bounds x=40, y=2, height=24 give (40, 26), the item's bottom-left corner,
			// in toolbar coordinates.
			Point menuTopLeft = new Point(ddBounds.x, ddBounds.y+ddBounds.height);
			// Menu locations use display coordinates, so the toolbar-relative point is converted
			// first.
			Point displayTopLeft = panel.mainToolBar.toDisplay(menuTopLeft);
			menu.setLocation(displayTopLeft.x, displayTopLeft.y);
			menu.setVisible(true);
		} else {
			panel.saveQuery();
		}
	};
}
