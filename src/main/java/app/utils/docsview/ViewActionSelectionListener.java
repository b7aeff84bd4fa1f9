/*
 * Selection listener whose only action is to call onMove on the owning view each time the widget
 * fires.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewActionSelectionListener extends SelectionAdapter
{
    final DocumentViewBase owner;

    ViewActionSelectionListener( DocumentViewBase owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.onMove();
    }
}
