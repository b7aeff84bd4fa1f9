package t3.utils.widgets;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import app.utils.TabCloseUtils;

/**
 * Closes a tab clicked with the middle button, when it shows a close button and may be closed.
 */
class TabCloseListener implements Listener {
    final TabFolder2 tabFolder;

    TabCloseListener(TabFolder2 tabFolder) {
        this.tabFolder = tabFolder;
    }

    @Override
    public void handleEvent(Event event) {
        // Button 2 is the middle button; every other button is ignored here.
        if (event.button != 2) {
            return;
        }
        CTabItem item = tabFolder.getItem(new Point(event.x, event.y));
        // A tab without a close button is never closed this way, even when canCloseTab allows it.
        if (item != null && item.getShowClose() && TabCloseUtils.canCloseTab(item)) {
            item.dispose();
        }
    }
}
