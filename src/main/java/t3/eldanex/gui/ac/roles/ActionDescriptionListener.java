package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Text;

import t3.utils.role.PrivilegeAction;

/**
 * Shows the description of the action selected in either action table in the details box; any
 * other selection clears it.
 */
class ActionDescriptionListener implements ISelectionChangedListener {
    final RoleEditDialog owner;
    final Text details;

    ActionDescriptionListener(RoleEditDialog owner, Text details) {
        this.owner = owner;
        this.details = details;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // When several elements are selected, only the first is described.
        Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (selected instanceof PrivilegeAction) {
            PrivilegeAction action = (PrivilegeAction) selected;
            details.setText(action.getName() + ": " + action.getDescription());
        } else {
            // An empty selection gives a null first element and also clears the box.
            details.setText("");
        }
    }
}
