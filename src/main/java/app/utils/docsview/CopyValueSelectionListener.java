/*
 * Forwards a selection on the widget it is attached to as a request to its owning view: onAdd in
 * VALUE display mode.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyValueSelectionListener extends SelectionAdapter
{
    final DocumentViewBase owner;

    CopyValueSelectionListener( DocumentViewBase owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.onAdd( ValueDisplayMode.VALUE );
    }
}
