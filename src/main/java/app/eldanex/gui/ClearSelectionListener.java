package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/***
 *  Selection handler that tells the owning view to open its selected item.
 */

class ClearSelectionListener extends SelectionAdapter
{
    /**
     * The view asked to open its selected item; the listener only forwards the event to it.
     */
    final ConnectionTreeView owner;    // the owning view

    /***
     *  ClearSelectionListener constructor.
     *
     *  @param owner  the owning view
     */

    ClearSelectionListener(ConnectionTreeView owner)
    {
        this.owner = owner;
    }

    /***
     *  Event handler called when the control is selected.
     *
     *  @param e  the {@link SelectionEvent} object
     */

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The event contents are ignored, so any selection opens the view's current item.
        owner.openSelectedItem();
    }
}
