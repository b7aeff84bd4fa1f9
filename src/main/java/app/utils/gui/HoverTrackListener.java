/*
 * Highlights a GridTable with the theme's "tertiary-background" colour, or the system highlight
 * shadow as a fallback, while the mouse is over it. On exit it restores the parent's background.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridTable;

class HoverTrackListener extends MouseTrackAdapter
{
    final GridTable target;
    final LinkCell host;

    HoverTrackListener(LinkCell host, GridTable target)
    {
        this.host = host;
        this.target = target;
    }

    @Override
    public void mouseEnter(MouseEvent e)
    {
        target.setBackground(Theme.resolveColorFrom("tertiary-background",
                Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW)));
    }

    @Override
    public void mouseExit(MouseEvent e)
    {
        // It copies the parent's background instead of the table's earlier colour, so any other
        // earlier colour is lost.
        target.setBackground(target.getParent().getBackground());
    }
}
