/*
 * Handles selection of the Force radio button. If a value editor exists, it gets focus and the
 * dialog's validator runs, so OK reflects that editor's content. With no value editor, OK is
 * simply enabled.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForceOptionListener extends SelectionAdapter{

    final EditValueDialog owner;
    
    ForceOptionListener(EditValueDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e){
        super.widgetSelected(e);
        
        if (owner.valueEditor != null) {
            owner.valueEditor.setFocus();
            owner.getEditorValidator().run();
        } else {
            owner.getButton(IDialogConstants.OK_ID).setEnabled(true);
        }
    }
    
}
