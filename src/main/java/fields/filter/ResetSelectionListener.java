/*
 * On selection, calls selectClipboardTarget on the owning ExportDialog; the event itself is
 * ignored, so any selection triggers the same call.
 */
package fields.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter{    
    final ExportDialog owner;
    
    ResetSelectionListener(ExportDialog dialog){
        owner= dialog;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.selectClipboardTarget();        
    }
}
