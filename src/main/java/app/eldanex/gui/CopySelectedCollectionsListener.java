package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/***
 *  Selection handler that tells the owning view to copy its collections.
 */

class CopySelectedCollectionsListener extends SelectionAdapter
{
    /**
     * The view whose collections are copied; the listener only forwards the event to it.
     */
    final ConnectionTreeView owner;    // the owning view

    /***
     *  CopySelectedCollectionsListener constructor.
     *
     *  @param owner  the owning view
     */

    CopySelectedCollectionsListener(ConnectionTreeView owner)
    {
        // The owner is stored without a null check. Each selection makes one more copyCollections
        // call, and nothing here suppresses repeats.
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
        // The event contents are ignored, so any selection of the control triggers the copy.
        owner.copyCollections();
    }
}
