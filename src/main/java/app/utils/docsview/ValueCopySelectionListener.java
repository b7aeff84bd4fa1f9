/*
 * In DocumentsView this listener backs the Copy Text Selection menu entry and calls onAdd in VALUE
 * mode.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValueCopySelectionListener extends SelectionAdapter
{
    final DocumentsView owner;

    ValueCopySelectionListener( DocumentsView owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.onAdd( ValueDisplayMode.VALUE );
    }
}
