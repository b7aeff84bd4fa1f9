package app.ui.panel;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens to the event associated by pressing the copy button.
 */
class CopyActionListener extends SelectionAdapter
{

    final SchemaExplorerPanel panel;

    CopyActionListener(SchemaExplorerPanel panel)
    {
        this.panel = panel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        // Does nothing when no node is selected; copyStatistics checks for that.
        this.panel.copyStatistics();
    }

}
