/*
 * When a schema panel control gains focus, calls refreshHost on the analysis tab owning that
 * panel.
 */
package app.docs.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter
{
    final SchemaPanel owner;

    FocusRefreshListener(SchemaPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        this.owner.owner.refreshHost();
    }
}
