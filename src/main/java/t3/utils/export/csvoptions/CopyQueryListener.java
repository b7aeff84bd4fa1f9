/*
 * Forwards a button selection to the toolbar page's refresh method, which does the work. The
 * listener holds only the page reference.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyQueryListener extends SelectionAdapter {
    
    final QueryEditorToolbarPage panel;    
        
    CopyQueryListener(QueryEditorToolbarPage panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.refresh();
    }
}
