/*
 * Selection listener for a BooleanSubstitutionPanel: each widgetSelected asks the panel's
 * controller to dispatch METHOD_UPDATE with a null payload, while default selection keeps
 * SelectionAdapter's empty method.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;

class MethodUpdateSelectionAdapter extends SelectionAdapter {
    final BooleanSubstitutionPanel owner;

    MethodUpdateSelectionAdapter(BooleanSubstitutionPanel owner){
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.controller.dispatch(UpdateEventType.METHOD_UPDATE, null);
    }
}
