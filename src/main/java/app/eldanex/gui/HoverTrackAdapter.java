package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

import app.utils.gui.GuiTooltip2;

/**
 * Shows the host's description in a delayed tooltip while the pointer is over the control.
 */
class HoverTrackAdapter extends MouseTrackAdapter {

    final DragAndDropComposite host;
    final Control control;
    final int delayMillis;
    private GuiTooltip2 tooltip;

    HoverTrackAdapter(DragAndDropComposite host, Control control, int delayMillis) {
        super();
        this.host = host;
        this.control = control;
        this.delayMillis = delayMillis;
    }

    @Override
    public void mouseEnter(MouseEvent e) {
        // A new tooltip is made on every enter; the tooltip from an earlier enter is not disposed
        // here.
        this.tooltip = new GuiTooltip2(this.control, this.delayMillis);
        this.tooltip.showText(this.host.description);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        // Disposes only a tooltip that is showing; one still waiting out its delay is left alone.
        if (this.tooltip != null && this.tooltip.isShowing()) {
            this.tooltip.dispose();
        }
    }
}
