/*
 * Selection handler for the drop-down run item. The tab kind is set to top-level in both cases;
 * clicking the arrow opens the menu, and clicking the item body runs the query.
 */
package t3.utils.findquery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.TabKind;
import t3.utils.nps.NpsSurveyManager;

class ViewMenuListener extends SelectionAdapter {

	final QueryTabBase panel;
	final Menu menu;

	ViewMenuListener(QueryTabBase panel, Menu menu) {
		this.panel = panel;
		this.menu = menu;

	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.activeTabKind = TabKind.TOP_LEVEL_TAB;
		
		// The arrow part places the menu just below runItem, in display coordinates.
		if (e.detail == SWT.ARROW) {
			final Rectangle bounds = panel.runItem.getBounds();
			final Point p = new Point(bounds.x, bounds.y + bounds.height);
			final Point p2 = panel.mainToolBar.toDisplay(p);
			menu.setLocation(p2.x, p2.y);
			menu.setVisible(true);
		} else {
			// A survey check runs before the query, and the bookmark execution is logged after it.
			NpsSurveyManager.getInstance().scheduleSurveyIfNeeded();
			
			panel.runQuery(panel.pageSize, 0);
			panel.logBookmarkExecution();
		}

	}
}
