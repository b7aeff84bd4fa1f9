/*
 * On selection, asks the owning view to load its results through onLoad; no other work is done.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewRefreshSelectionListener extends SelectionAdapter
{
    final DocumentViewBase owner;

    ViewRefreshSelectionListener( DocumentViewBase owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.onLoad();
    }
}
