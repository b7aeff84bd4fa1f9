package t3.utils.widgets;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Shows the info text of an info tool item that has no tooltip in a popup below the item.
 */
class InfoToolItemNoTooltipListener extends InfoToolItemListener {

    InfoToolItemNoTooltipListener(ToolBar toolBar, String text, int width, ToolItem item) {
        // With a null tooltip, the item stays without one after the popup closes.
        super(toolBar, text, width, item, null);
    }
}
