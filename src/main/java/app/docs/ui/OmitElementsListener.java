/*
 * When the omit-array-elements checkbox changes, makes the analysis tab refresh its host.
 */
package app.docs.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OmitElementsListener extends SelectionAdapter
{
    final SchemaPanel owner;

    OmitElementsListener(SchemaPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        this.owner.owner.refreshHost();
    }
}
