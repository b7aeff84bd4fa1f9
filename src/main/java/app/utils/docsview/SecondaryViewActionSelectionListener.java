/*
 * On selection, calls onMove on the owning view, the same call that ViewActionSelectionListener
 * makes.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondaryViewActionSelectionListener extends SelectionAdapter
{
    final DocumentViewBase owner;

    SecondaryViewActionSelectionListener( DocumentViewBase owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.onMove();
    }
}
