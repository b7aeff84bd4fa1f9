/*
 * Enables the panel's edit button only for a single Privilege selection, and its remove button
 * only when the selection is non-empty and every item in it is a Privilege.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import t3.utils.role.Privilege;

class ButtonStateListener implements ISelectionChangedListener {
    final RolesPanel panel;

    ButtonStateListener(RolesPanel panel) {
        this.panel = panel;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // In this mode both buttons are left unchanged.
        if (panel.mode == DialogMode.VIEW_2_6) {
            return;
        }
        IStructuredSelection selection = (IStructuredSelection) panel.privilegeViewer.getSelection();
        boolean oneSel = selection.size() == 1;
        boolean onePrivilege = oneSel && selection.getFirstElement() instanceof Privilege;
        // Example: one Privilege plus one other row gives size 2, so edit is off, and the loop
        // stops at the non-Privilege row, so remove is off.
        boolean enableRemoveButton = !selection.isEmpty();
        for (Object item : selection.toList()) {
            enableRemoveButton = enableRemoveButton && item instanceof Privilege;
            if (!enableRemoveButton) {
                break;
            }
        }

        panel.editButton.setEnabled(onePrivilege);
        panel.removeButton.setEnabled(enableRemoveButton);
    }
}
