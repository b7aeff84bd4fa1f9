/*
 * Refreshes the host's code folding whenever the viewer gets a new input document, and does
 * nothing when the new input is null or before the switch.
 */
package t3.utils.editor2;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextInputListener;

class DocumentChangeListener implements ITextInputListener
{
    DocumentChangeListener( ContentAssistHelper host )
    {
        this.host = host;
    }


    public void inputDocumentAboutToBeChanged( IDocument oldInput, IDocument newInput )
    {
    }


    public void inputDocumentChanged( IDocument oldInput, IDocument newInput )
    {
        if( newInput == null )
            return;

        host.updateCodeFolding();
    }

    final ContentAssistHelper host;
}
