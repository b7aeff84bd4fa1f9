/*
 * Selection listener that, on each selection, calls the owner's deleteLine with the text widget of
 * the owner's editorViewer.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseSelectionListener extends SelectionAdapter {
    final ContentAssistHelper owner;
    
    CollapseSelectionListener(ContentAssistHelper owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.deleteLine(owner.editorViewer.getTextWidget());
    }
}
