package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected field, which means key and value.
 */
class FieldCopyListener extends SelectionAdapter
{
    final DocsViewController owner;

    FieldCopyListener( DocsViewController owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.copy( CopyMode.FIELD );
    }
}
