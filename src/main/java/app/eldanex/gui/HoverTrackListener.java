package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

import app.utils.gui.StyledTooltip;

/**
 * Shows the host's info text as a tooltip while the mouse is over the tracked control.
 */
class HoverTrackListener extends MouseTrackAdapter
{
    final DatabaseInfoBar host;
    final Control trackedControl;
    private StyledTooltip tooltip;

    /***
     *  HoverTrackListener constructor.
     *
     *  @param host  the widget responsible for holding the control
     *  @param target  the control being instrumented
     */

    HoverTrackListener(DatabaseInfoBar host, Control target)
    {
        this.host = host;
        this.trackedControl = target;
    }

    /***
     *  Shows a tooltip with the host's info text when the mouse enters the control.
     *
     *  @param e  the {@link MouseEvent} object containing the event state
     */

    @Override
    public void mouseEnter(MouseEvent e)
    {
        // A new tooltip is built on every enter, and the text is read from the host at that
        // moment, so later changes to it show up.
        tooltip = new StyledTooltip(trackedControl, host.infoText);
    }

    /***
     *  Disposes the tooltip, if it is visible, when the mouse leaves the control.
     *
     *  @param e  the {@link MouseEvent} object containing the event state
     */

    @Override
    public void mouseExit(MouseEvent e)
    {
        // Nothing is disposed if the mouse leaves before any enter, or once the tooltip is no
        // longer visible.
        if (tooltip != null && tooltip.isShowing())
            tooltip.dispose();
    }
}
