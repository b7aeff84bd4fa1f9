/*
 * Selection listener that calls undo2 on the host whenever its widget is selected, without reading
 * the event.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostCopyListener extends SelectionAdapter 
{
    HostCopyListener( ContentAssistHelper host )
    {
        this.host = host;
    }


    @Override
    public void widgetSelected( SelectionEvent e )
    {
        host.undo2();
    }
    

    final ContentAssistHelper host;
    
}
