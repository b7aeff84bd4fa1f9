/*
 * Filter box for the assigned actions. When it holds a filter, Escape clears it, rebuilds the
 * assigned view from grantedActions and focuses the assigned table.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.FilterTextBox;

class AssignedFilterText extends FilterTextBox {
    final RoleEditDialog owner;

    AssignedFilterText(RoleEditDialog owner, Composite parent, String watermark, int flags) {
        super(parent, watermark, flags);
        this.owner = owner;
    }

    @Override
    public void onEscape(TraverseEvent e) {
        if (getValue()
                .isPresent()) {
            clearValue();
            owner.refreshFilter(this, owner.grantedActions, owner.assignedFiltered);
            // Cancels the traverse so Escape does not also close the dialog; an empty box lets
            // Escape pass through.
            e.doit = false;
            owner.assignedViewer.getTable()
                    .setFocus();
        }
    }
}
