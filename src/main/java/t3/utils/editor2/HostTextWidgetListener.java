/*
 * Selection listener that passes the host viewer's StyledText to the host's duplicateLine,
 * fetching the widget anew on each selection.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostTextWidgetListener extends SelectionAdapter 
{
    HostTextWidgetListener( ContentAssistHelper host )
    {
        this.host = host;
    }


    @Override
    public void widgetSelected( SelectionEvent e )
    {
        host.duplicateLine( host.editorViewer.getTextWidget() );        
    }
    

    final ContentAssistHelper host;
    
}
