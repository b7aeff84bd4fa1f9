/*
 * Selection listener that asks the host's source viewer to show content-assist proposals.
 */
package t3.utils.editor2;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostOperationListener extends SelectionAdapter 
{
    HostOperationListener( ContentAssistHelper host )
    {
        this.host = host;
    }


    @Override
    public void widgetSelected( SelectionEvent e )
    {
        // The viewer is fetched on every selection rather than kept in a field.
        SourceViewer viewer2 = host.getViewer();
        
        // canDoOperation is checked first so the request is skipped when the viewer cannot perform
        // it.
        if( viewer2.canDoOperation( ISourceViewer.CONTENTASSIST_PROPOSALS ) )
            viewer2.doOperation( ISourceViewer.CONTENTASSIST_PROPOSALS );
    }
    

    final ContentAssistHelper host;
    
}
