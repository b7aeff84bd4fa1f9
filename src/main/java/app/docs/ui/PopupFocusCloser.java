/*
 * Disposes the help popup's shell as soon as it loses focus, closing it.
 */
package app.docs.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PopupFocusCloser extends FocusAdapter
{
    final InfoPopup owner;

    PopupFocusCloser(InfoPopup owner)
    {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        this.owner.shell.dispose();
    }
}
