package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.role.PrivilegeAction;

/**
 * Uses the selection captured when built, not the current one. Its first element must be an
 * PrivilegeAction, or the cast fails.
 */
class ExplainActionListener extends SelectionAdapter {
    final IStructuredSelection selection;
    final PrivilegeMenuListener owner;

    ExplainActionListener(PrivilegeMenuListener owner, IStructuredSelection sel) {
        this.owner = owner;
        selection = sel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        PrivilegeAction actual = (PrivilegeAction) selection.getFirstElement();
        // The body is the name, a blank line, then the description.
        MessageDialogs.showInformation(owner.dialog.getShell(), "Explain Action: " + actual.getName(),
                String.format("%s:%n%n%s", actual.getName(), actual.getDescription()));
    }
}
