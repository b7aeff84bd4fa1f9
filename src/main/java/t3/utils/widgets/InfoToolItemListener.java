package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.FormLayouts;

/**
 * Shows the info text of an info tool item in a popup below the item. The item's tooltip is taken
 * away while the popup is open, so the two do not cover each other, and put back when it closes.
 */
class InfoToolItemListener extends SelectionAdapter {
    final ToolBar toolBar;
    final String text;
    final int width;
    final ToolItem item;
    /** The tooltip to put back; null leaves the item without one. */
    final String toolTip;

    InfoToolItemListener(ToolBar toolBar, String text, int width, ToolItem item, String toolTip) {
        this.toolBar = toolBar;
        this.text = text;
        this.width = width;
        this.item = item;
        this.toolTip = toolTip;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Cleared before the popup opens, so the tooltip does not show over it.
        item.setToolTipText(null);
        Rectangle bounds = item.getBounds();
        // The popup's top-left corner: the item's lower-left corner in display coordinates.
        Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
        Shell popup = FormLayouts.createPopupAt(toolBar.getShell(), text, width, 100, true, location, true);
        // Put back when the popup closes, unless the item was disposed meanwhile, as setting it
        // would then throw.
        popup.addDisposeListener(event -> {
            if (!item.isDisposed()) {
                item.setToolTipText(toolTip);
            }
        });
        popup.setVisible(true);
        // Focus goes to the popup, so it receives the keys.
        popup.setFocus();
    }
}
