/*
 * Selection listener that passes the owner's editor text widget to the owner's cutText method on
 * each selection.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener extends SelectionAdapter {
    final ContentAssistHelper owner;
    
    ToggleSelectionListener(ContentAssistHelper owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.cutText(owner.editorViewer.getTextWidget());
    }
}
