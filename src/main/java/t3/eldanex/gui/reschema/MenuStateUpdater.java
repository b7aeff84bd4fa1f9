package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import com.google.common.base.Strings;

import t3.eldanex.gui.schema.tree.FieldNode;
import t3.eldanex.gui.schema.tree.RootNode;
import t3.eldanex.gui.schema.tree.SchemaNode;
import t3.eldanex.gui.schema.tree.TreeNode;
import app.utils.gui.ActionMenuItem;

/**
 * Enables the items of the target tree's context menu for the current selection, by the same
 * rules as the target toolbar; undo and redo follow the panel's history.
 */
class MenuStateUpdater extends MenuAdapter {
    final ReschemaPanel panel;
    final ActionMenuItem changeSourceItem;
    final ActionMenuItem changeTypeItem;
    final ActionMenuItem addFieldItem;
    final ActionMenuItem renameFieldItem;
    final ActionMenuItem deleteFieldItem;
    final ActionMenuItem flattenItem;
    final ActionMenuItem relateItem;
    final ActionMenuItem extractItem;
    final ActionMenuItem moveUpItem;
    final ActionMenuItem moveDownItem;
    final ActionMenuItem moveToParentItem;
    final ActionMenuItem embedItem;
    final ActionMenuItem unwindItem;
    final ActionMenuItem undoItem;
    final ActionMenuItem redoItem;

    MenuStateUpdater(ReschemaPanel panel, ActionMenuItem changeSourceItem, ActionMenuItem changeTypeItem,
            ActionMenuItem addFieldItem, ActionMenuItem renameFieldItem, ActionMenuItem deleteFieldItem,
            ActionMenuItem flattenItem, ActionMenuItem relateItem, ActionMenuItem extractItem,
            ActionMenuItem moveUpItem, ActionMenuItem moveDownItem, ActionMenuItem moveToParentItem,
            ActionMenuItem embedItem, ActionMenuItem unwindItem, ActionMenuItem undoItem, ActionMenuItem redoItem) {
        this.panel = panel;
        this.changeSourceItem = changeSourceItem;
        this.changeTypeItem = changeTypeItem;
        this.addFieldItem = addFieldItem;
        this.renameFieldItem = renameFieldItem;
        this.deleteFieldItem = deleteFieldItem;
        this.flattenItem = flattenItem;
        this.relateItem = relateItem;
        this.extractItem = extractItem;
        this.moveUpItem = moveUpItem;
        this.moveDownItem = moveDownItem;
        this.moveToParentItem = moveToParentItem;
        this.embedItem = embedItem;
        this.unwindItem = unwindItem;
        this.undoItem = undoItem;
        this.redoItem = redoItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Everything starts disabled, so each early return leaves only the items enabled before
        // it.
        setAll(false);
        // Undo and redo are outside setAll and are set on every show, even with no selection.
        undoItem.setEnabled(panel.history.canUndo());
        redoItem.setEnabled(panel.history.canRedo());

        IStructuredSelection selection = panel.targetViewer.getStructuredSelection();
        if (selection.isEmpty()) {
            return;
        }
        // Relate is offered only when there is more than one target.
        boolean relate = panel.targets.size() > 1;

        if (selection.size() > 1) {
            // Several fields of one parent can be deleted or moved together; anything else (a
            // root, or fields of different parents) offers nothing.
            TreeNode parent = null;
            // These track the lowest and highest index in the selection. For example, children 2
            // and 5 of 6 enable up (2 > 0) and disable down (5 = 6 - 1).
            int first = Integer.MAX_VALUE;
            int last = -1;
            for (Object obj : selection.toList()) {
                // The first node sets the parent; each later node must share it. A root anywhere
                // in the selection disables everything.
                if (obj instanceof RootNode || (parent != null && ((TreeNode) obj).getParent() != parent)) {
                    return;
                }
                TreeNode node = (TreeNode) obj;
                parent = node.getParent();
                int position = parent.getChildren().indexOf(node);
                first = Math.min(first, position);
                last = Math.max(last, position);
            }
            deleteFieldItem.setEnabled(true);
            moveUpItem.setEnabled(first > 0);
            moveDownItem.setEnabled(last < parent.getChildren().size() - 1);
            return;
        }

        TreeNode selectedNode = (TreeNode) selection.getFirstElement();
        if (selectedNode instanceof RootNode) {
            addFieldItem.setEnabled(true);
            deleteFieldItem.setEnabled(true);
            relateItem.setEnabled(relate);
            return;
        }
        addFieldItem.setEnabled(true);
        // _id gets only add and relate; rename, delete and moves stay disabled.
        if (selectedNode.getName().equals("_id")) {
            relateItem.setEnabled(relate);
            return;
        }

        List<SchemaNode> siblings = selectedNode.getParent() == null ? new ArrayList<>()
                : selectedNode.getParent().getChildren();
        if (selectedNode instanceof FieldNode) {
            FieldNode node = (FieldNode) selectedNode;
            // Unwind entries get none of these actions; add, rename, delete and moves below still
            // apply.
            boolean own = !node.isUnwindEntry();
            changeSourceItem.setEnabled(own);
            // A type change needs a source path, so a field with a null or empty path cannot
            // change type.
            changeTypeItem.setEnabled(own && !Strings.isNullOrEmpty(node.getSourcePath()));
            flattenItem.setEnabled(own && node.hasChildren());
            extractItem.setEnabled(own);
            unwindItem.setEnabled(own);
            moveToParentItem.setEnabled(own && !(node.getParent() instanceof RootNode));
            // Embedding needs a previous sibling, so the first child cannot embed.
            embedItem.setEnabled(own && siblings.indexOf(node) > 0);
            relateItem.setEnabled(own && relate);
        } else {
            // A non-field node can be unwound only when it is an array or has children.
            unwindItem.setEnabled(selectedNode.isArray() || selectedNode.hasChildren());
            moveToParentItem.setEnabled(!(selectedNode.getParent() instanceof RootNode));
            relateItem.setEnabled(relate);
        }
        // Children of an array parent cannot be renamed.
        renameFieldItem.setEnabled(!selectedNode.getParent().isArray());
        deleteFieldItem.setEnabled(true);
        // The first slot (normally _id) stays fixed, as on the toolbar.
        moveUpItem.setEnabled(siblings.indexOf(selectedNode) > 1);
        // The last sibling cannot move down.
        moveDownItem.setEnabled(siblings.indexOf(selectedNode) < siblings.size() - 1);
    }

    private void setAll(boolean enabled) {
        for (ActionMenuItem item : new ActionMenuItem[] { changeSourceItem, changeTypeItem, addFieldItem,
                renameFieldItem, deleteFieldItem, flattenItem, relateItem, extractItem, moveUpItem, moveDownItem,
                moveToParentItem, embedItem, unwindItem }) {
            item.setEnabled(enabled);
        }
    }
}
