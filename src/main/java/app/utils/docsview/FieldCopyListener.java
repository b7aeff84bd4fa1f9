/*
 * Menu or button listener that asks the owning view to add content in FIELD display mode each time
 * it is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldCopyListener extends SelectionAdapter
{
    final DocumentViewBase owner;

    FieldCopyListener( DocumentViewBase owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.onAdd( ValueDisplayMode.FIELD );
    }
}
