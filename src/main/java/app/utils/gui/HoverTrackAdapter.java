/*
 * Mouse-track listener that shows the owning DurationLabel's tooltip on hover.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

class HoverTrackAdapter extends MouseTrackAdapter {

    final DurationLabel owner;

    HoverTrackAdapter(DurationLabel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseHover(MouseEvent e) {
        owner.showTooltip(e);
    }

    public void mouseExit(MouseEvent e) {
        // Leaving the label onto the tooltip itself keeps it open; otherwise an existing tooltip
        // is hidden.
        if (owner.tooltip != null && !owner.tooltip.isMouseOver()) {
            owner.hideTooltip();
        }
    }

}
