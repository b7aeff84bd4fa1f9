/*
 * Paint listener that, on Windows only, fills the bounds of hot and selected tree items itself.
 * For selected items it uses the system list-selection colours and clears the SELECTED bit so the
 * default highlight is not drawn as well.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.Platform2;

class TreeItemPainter implements Listener {
    final DatasetTreePanel owner;

    TreeItemPainter(DatasetTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(Event event) {
        TreeItem item = (TreeItem)event.item;
        if ((event.detail & SWT.HOT) != 0 && Platform2.isWindows()) {
            GC gc = event.gc;
            gc.setForeground(item.getForeground());
            gc.fillRectangle(event.getBounds());
        }
        if((event.detail & SWT.SELECTED) != 0 && Platform2.isWindows()) {
            GC gc = event.gc;
            gc.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
            gc.setBackground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
            gc.fillRectangle(event.getBounds());
            event.detail &= ~SWT.SELECTED;
        }
        // Both colours are then assigned back to the item on every event, on any platform.
        item.setForeground(item.getForeground());
        item.setBackground(item.getBackground());
    }
}
