/*
 * Keeps the six mapping-tree toolbar items of a MaskingTabPanel in line with the tree selection.
 * On a non-empty selection each item is enabled according to the mapping tree's canPerform for its
 * action; an empty selection disables all six.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class MaskingToolbarListener implements ISelectionChangedListener
{
    /**
     * Read field by field for the mapping tree and toolbar items, which must already exist when
     * the first selection event arrives.
     */
    final MaskingTabPanel owner;

    MaskingToolbarListener(MaskingTabPanel owner) { this.owner = owner; }

    /** Enforce the mapping tree actions allowed for the current node selection. */
    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        // Each button is set on its own from canPerform, so any mix of enabled and disabled
        // buttons is possible.
        if (!event.getSelection().isEmpty())
        {
            // Set enable and disable state of appropriate buttons.
            owner.moveDownItem.setEnabled(owner.mappingTree.canPerform(MaskingTreeAction.MOVE_DOWN));
            owner.moveUpItem.setEnabled(owner.mappingTree.canPerform(MaskingTreeAction.MOVE_UP));
            owner.addChildItem.setEnabled(owner.mappingTree.canPerform(MaskingTreeAction.ADD_CHILD));
            owner.addSiblingItem.setEnabled(owner.mappingTree.canPerform(MaskingTreeAction.ADD_SIBLING));
            owner.editItem.setEnabled(owner.mappingTree.canPerform(MaskingTreeAction.EDIT_MASKING));
            owner.removeItem.setEnabled(owner.mappingTree.canPerform(MaskingTreeAction.REMOVE_MASKING));
        }
        else
        {
            // Grey out all button options when no nodes are selected.
            disableAllButtons();
        }
    }

    /**
     * Same six items as the enabled branch, so a button added there also needs adding here.
     */
    private void disableAllButtons()
    {
        owner.moveDownItem.setEnabled(false);
        owner.moveUpItem.setEnabled(false);
        owner.addChildItem.setEnabled(false);
        owner.addSiblingItem.setEnabled(false);
        owner.editItem.setEnabled(false);
        owner.removeItem.setEnabled(false);
    }
}
