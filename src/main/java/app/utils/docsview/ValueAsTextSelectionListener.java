/*
 * Selection listener tied to a StaticDocumentsView that requests the VALUE_AS_TEXT display mode
 * through onAdd each time it fires.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValueAsTextSelectionListener extends SelectionAdapter
{
    final StaticDocumentsView owner;

    ValueAsTextSelectionListener( StaticDocumentsView owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.onAdd( ValueDisplayMode.VALUE_AS_TEXT );
    }
}
