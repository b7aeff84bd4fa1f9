/*
 * Selection listener that calls the host's collapseAllSections each time its widget is selected,
 * ignoring the event.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostDoubleClickListener extends SelectionAdapter
{

    HostDoubleClickListener( ContentAssistHelper host )
    {
        this.host = host;
    }

    @Override
    public void widgetSelected( SelectionEvent event )
    {
        host.collapseAllSections(); 
    }

    final ContentAssistHelper host;
}
