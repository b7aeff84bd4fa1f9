package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

import app.utils.gui.StyledTooltip;

/**
 * Shows the host's description in a tooltip while the pointer is over the control, wrapped at the
 * given width (the length of the description's first part, so the current component starts a line).
 */
class HoverTrackAdapter extends MouseTrackAdapter {

    final DragAndDropComposite host;
    final Control control;
    final int wrapWidth;
    private StyledTooltip tooltip;

    HoverTrackAdapter(DragAndDropComposite host, Control control, int wrapWidth) {
        super();
        this.host = host;
        this.control = control;
        this.wrapWidth = wrapWidth;
    }

    @Override
    public void mouseEnter(MouseEvent e) {
        // A new tooltip is made on every enter; the tooltip from an earlier enter is not disposed
        // here.
        this.tooltip = new StyledTooltip(this.control, this.wrapWidth);
        this.tooltip.setContent(this.host.description);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        // Disposes only a tooltip that is showing; one still waiting out its delay is left alone.
        if (this.tooltip != null && this.tooltip.isShowing()) {
            this.tooltip.dispose();
        }
    }
}
