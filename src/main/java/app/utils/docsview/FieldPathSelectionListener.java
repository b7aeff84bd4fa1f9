/*
 * Selection listener that requests the FIELD_PATH display mode from the owning view through onAdd
 * each time the widget fires.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldPathSelectionListener extends SelectionAdapter
{
    final DocumentViewBase owner;

    FieldPathSelectionListener( DocumentViewBase owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.onAdd( ValueDisplayMode.FIELD_PATH );
    }
}
