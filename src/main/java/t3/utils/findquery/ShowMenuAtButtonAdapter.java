/*
 * On selection, pops up the given menu directly below the panel's open-query tool item.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class ShowMenuAtButtonAdapter extends SelectionAdapter {
	
	final QueryTabBase panel;
	final Menu menu;
	
	ShowMenuAtButtonAdapter(QueryTabBase panel, Menu menu) {
		this.panel = panel;
		this.menu = menu;
	}

	public void widgetSelected(SelectionEvent e) {
		Rectangle mbBounds = panel.openQueryInItem.getBounds();
		// The item's bottom-left corner in toolbar coordinates, converted next because menu
		// locations use display coordinates.
		Point menuTopLeft = new Point(mbBounds.x, mbBounds.y+mbBounds.height);
		Point displayTopLeft = panel.mainToolBar.toDisplay(menuTopLeft);
		menu.setLocation(displayTopLeft.x, displayTopLeft.y);
		menu.setVisible(true);
	}
	
}
