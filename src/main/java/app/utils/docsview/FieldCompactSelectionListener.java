/*
 * On selection, tells the owning view to enable embedded fields through enableEmbeddedFields, the
 * only call this listener makes.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldCompactSelectionListener extends SelectionAdapter
{
    final DocumentViewBase owner;

    FieldCompactSelectionListener( DocumentViewBase owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.enableEmbeddedFields();
    }
}
