package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected value in VALUE mode on selection.
 */
class CopyValueSelectionListener extends SelectionAdapter
{
    final DocsViewController owner;

    CopyValueSelectionListener( DocsViewController owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.copy( CopyMode.VALUE );
    }
}
