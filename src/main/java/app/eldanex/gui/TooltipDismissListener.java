package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Dismiss tooltip is triggered by a mouse button down recorded on textLabel.
 */
class TooltipDismissListener extends MouseAdapter {
    final Tooltip tooltip;

    TooltipDismissListener(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        tooltip.dispose();
    }
}
