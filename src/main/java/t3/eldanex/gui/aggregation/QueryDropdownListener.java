package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppFeature;
import app.utils.AppInfo;

/**
 * <p>
 * Shows the query dropdown menu of an {@link AggregationComposite} when the arrow of its
 * dropdown item is clicked. A click on the item itself saves the query if saved queries are
 * available, otherwise it saves the file.
 * </p>
 */
class QueryDropdownListener extends SelectionAdapter {
    final AggregationComposite owner;
    final Menu menu;

    QueryDropdownListener(AggregationComposite owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(SelectionEvent event) {
        // SWT.ARROW marks a click on the dropdown arrow; any other detail is a click on the item
        // body.
        if(event.detail == SWT.ARROW) {
            Rectangle bounds = owner.saveItem.getBounds();
            // The menu is anchored at the bottom-left corner of the item, converted from container
            // coordinates to display coordinates, so it opens just below the button.
            Point point = new Point(bounds.x, bounds.y + bounds.height);
                   point = owner.saveItem.getParent().toDisplay(point);
            menu.setLocation(point.x, point.y);
            menu.setVisible(true);
        } else {
            // When saved queries are not available, a body click falls back to saving the file.
            if(AppInfo.checkFeature(owner.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
                owner.saveQuery();
            } else {
                owner.saveFile();
            }
        }
    }
}
