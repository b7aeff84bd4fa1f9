/*
 * On selection, shows the given menu directly below the owner's tokenItem.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class TokenMenuListener extends SelectionAdapter {
    final Menu menu;
    final TokenizedTextField owner;

    TokenMenuListener(TokenizedTextField owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Rectangle selectionBounds = owner.tokenItem.getBounds();
        // The item's bounds are relative to its parent, so they are converted to screen
        // coordinates. Example: an item at (10,20) with height 24, in a parent whose origin is at
        // screen (100,200), puts the menu at (110,244).
        Point location =
                owner.tokenItem.getParent().toDisplay(new Point(selectionBounds.x, selectionBounds.y));
        menu.setLocation(location.x, location.y + selectionBounds.height);
        menu.setVisible(true);
    }
}
