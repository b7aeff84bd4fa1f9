/*
 * Runs MaskTypesAction on the CommandController after a double-click, but only for a non-empty
 * selection when the FieldMaskingPanel grants EDIT_MASKING.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskTypesAction;

public class MaskingDoubleClickListener implements IDoubleClickListener {
    private final CommandController owner;
    private final FieldMaskingPanel accessChecker;

    public MaskingDoubleClickListener(CommandController maskingController, FieldMaskingPanel checker) {
        this.owner = maskingController;
        this.accessChecker = checker;
    }

    @Override
    public void doubleClick(DoubleClickEvent event) {
        // The cast assumes a structured viewer; an empty selection returns before the permission
        // is checked.
        var selection = (IStructuredSelection) event.getSelection();

        if (selection.isEmpty()) {
            return;
        }

        if (accessChecker.canPerform(MaskingTreeAction.EDIT_MASKING)) {
            owner.execute(MaskTypesAction.uniqueId);
        }
    }
}
