package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Keeps the mapping tree toolbar buttons of the unit editor in step with the tree's selection.
 */
class ToolbarStateListener implements ISelectionChangedListener
{
    final MaskingEditorPanel owner;

    ToolbarStateListener(MaskingEditorPanel owner) { this.owner = owner; }

    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        // With an empty selection, && skips canPerform and every button is disabled.
        boolean any = !event.getSelection().isEmpty();
        // Each button is enabled only when the tree allows its action. The buttons are
        // independent, so the order of these calls does not matter.
        owner.moveDownItem.setEnabled(any && owner.mappingTree.canPerform(MaskingTreeAction.MOVE_DOWN));
        owner.moveUpItem.setEnabled(any && owner.mappingTree.canPerform(MaskingTreeAction.MOVE_UP));
        owner.addChildItem.setEnabled(any && owner.mappingTree.canPerform(MaskingTreeAction.ADD_CHILD));
        owner.addSiblingItem.setEnabled(any && owner.mappingTree.canPerform(MaskingTreeAction.ADD_SIBLING));
        owner.editItem.setEnabled(any && owner.mappingTree.canPerform(MaskingTreeAction.EDIT_MASKING));
        owner.removeItem.setEnabled(any && owner.mappingTree.canPerform(MaskingTreeAction.REMOVE_MASKING));
    }
}
