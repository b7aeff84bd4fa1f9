/*
 * Makes the owning connection dialog refresh its proxy fields each time the widget is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerRefreshListener extends SelectionAdapter
{
    final ConnectionDialog owner;

    OwnerRefreshListener(ConnectionDialog owner )
    {
        this.owner = owner ;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent )
    {
        this.owner.updateProxyFields();
    }
}
