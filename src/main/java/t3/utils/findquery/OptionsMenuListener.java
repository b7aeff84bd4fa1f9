/*
 * Selection handler for a drop-down tool item: clicking the arrow opens the given menu, and
 * clicking the item body sets the default query.
 */
package t3.utils.findquery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class OptionsMenuListener extends SelectionAdapter {

    final QueryTabBase panel;
    final Menu menu;
    
    OptionsMenuListener(QueryTabBase panel, Menu menu) {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The menu is placed just below setDefaultItem by converting that item's toolbar-relative
        // bottom-left corner to display coordinates, which is what Menu.setLocation expects.
        if (e.detail == SWT.ARROW) {
            final Rectangle bounds = panel.setDefaultItem.getBounds();
            final Point p = new Point(bounds.x, bounds.y + bounds.height);
            final Point p2 = panel.mainToolBar.toDisplay(p);
            menu.setLocation(p2.x, p2.y);
            menu.setVisible(true);
        } else {
            panel.setDefaultQuery();
        }

    }

}
