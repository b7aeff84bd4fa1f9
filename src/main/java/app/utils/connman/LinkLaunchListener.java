/*
 * Opens the clicked link's text with the platform's associated program through SWT's
 * Program.launch.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LinkLaunchListener extends SelectionAdapter
{

    final ConnectionDialog owner ;

    LinkLaunchListener(ConnectionDialog owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent )
    {
        // For an SWT Link the event text is the clicked anchor's href, not its visible label.
        Program.launch( selectionEvent.text );
    }
}
