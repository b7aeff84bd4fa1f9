package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reloads the owner's view on selection by calling onLoad.
 */
class ViewRefreshSelectionListener extends SelectionAdapter
{
    final DocsViewController owner;

    ViewRefreshSelectionListener( DocsViewController owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.onLoad();
    }
}
