/*
 * Removes the selected field mappings from the mapping tree after a confirmation dialog and makes
 * the removal undoable. removeMappings pairs each selected node with its index before anything is
 * removed. confirmAndRemove performs the removal and leaves the nodes it actually removed in the
 * removed field, and only those pairs are pushed to this instance's history. Undo puts each node
 * back into its root node at its saved index, and redo sends the same nodes through
 * confirmAndRemove again.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CommandHistory;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiExecutor;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerHolder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelProvider;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TextUtils2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;

public class RemoveMappingsAction implements UndoableAction {
    public static final UUID instanceId = UUID.randomUUID();
    private final Composite parent;
    private final CommandHistory history = new CommandHistory();
    /**
     * Written by each confirmAndRemove call and read straight afterwards by removeMappings to
     * filter the history entry, so it reflects only the latest call.
     */
    private List<MaskingNode> removed = new ArrayList<>();

    public static RemoveMappingsAction create(Composite parent) {
        return new RemoveMappingsAction(parent);
    }

    private RemoveMappingsAction(Composite parent) {
        this.parent = parent;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) return false;
        var success = new AtomicBoolean(false);
        ((UiExecutor) parent).runThenRefresh(() -> success.set(removeMappings()));
        return success.get();
    }

    private boolean removeMappings() {
        // A null selection ends the action here; an empty one reaches confirmAndRemove, which
        // returns false for it.
        List<MaskingNode> nodes = ((TreeViewerHolder) parent).getMappingTree().getSelectedFields();
        if (nodes == null) return false;
        // Indices are read before any removal, so each pair keeps the position its node had when
        // selected.
        List<Pair<MaskingNode, Integer>> cur = nodes.stream()
                .map(info -> Pair.create(info, info.getIndex()))
                .collect(Collectors.toUnmodifiableList());
        // Nothing is recorded unless the user confirms; a partial failure still counts as done, and
        // only the nodes actually removed are recorded.
        if (confirmAndRemove(nodes)) {
            // For example, with three selected nodes where one removal fails and another node is
            // skipped by the filter, only one pair is kept and the log names one mapping.
            cur = cur.stream().filter(p -> removed.contains(p.getFirst())).collect(Collectors.toUnmodifiableList());
            history.push(cur);
            ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(DMLogMessage.forField("Remove " + TextUtils2.pluralize("mapping", cur.size()),
                    cur.stream().map(node -> node.getFirst().getMongoField().getName()).collect(Collectors.joining(", "))));
            return true;
        }

        return false;
    }

    @Override
    public void undo() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) return;
        ((UiExecutor) parent).runThenRefresh(this::undoRemove);
    }

    private void undoRemove() {
        var saved = history.undo();
        if (saved.isEmpty()) return;
        var nodesToInsert = (List<Pair<MaskingNode, Integer>>) saved.get();
        // Each node is reinserted into its own root node at the index saved before removal, in the
        // order the pairs were stored.
        nodesToInsert.forEach(n -> n.getFirst().getRootNode().insertChild(n.getFirst(), n.getSecond()));
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(DMLogMessage.forField("Undo: Remove " + TextUtils2.pluralize("mapping", nodesToInsert.size()),
                nodesToInsert.stream().map(node -> node.getFirst().getMongoField().getName()).collect(Collectors.joining(", "))));
    }

    @Override
    public void redo() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) return;
        ((UiExecutor) parent).runThenRefresh(this::redoRemove);
    }

    private void redoRemove() {
        var saved = history.redo();
        if (saved.isEmpty()) return;
        var nodesToRemove = (List<Pair<MaskingNode, Integer>>) saved.get();
        // Redo rebuilds the node list and calls confirmAndRemove, so the confirmation dialog and
        // the removal filter apply again.
        confirmAndRemove(nodesToRemove.stream().map(Pair::getFirst).collect(Collectors.toList()));
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(DMLogMessage.forField("Redo: Remove " + TextUtils2.pluralize("mapping", nodesToRemove.size()),
                nodesToRemove.stream().map(node -> node.getFirst().getMongoField().getName()).collect(Collectors.joining(", "))));
    }

    protected boolean confirmAndRemove(List<MaskingNode> nodes) {
        // An empty list shows no dialog and counts as not done.
        if (nodes.isEmpty()) return false;
        // Only button 0, Proceed, continues; any other result returns false before anything is
        // removed.
        if (MessageDialogs.showRememberedMessage(parent.getShell(), "Remove Mask", confirmationMessage(nodes.size()), 4,
                "PropertiesDialog_remove_mask_dm", new String[]{"Proceed", "Cancel"}, 0, -1) != 0)
            return false;

        var removedNow = new ArrayList<MaskingNode>();
        // Nodes rejected by removalFilter are neither removed nor counted as failures; each
        // remaining node is removed from its root node and added to removedNow only if removeChild
        // reports success.
        var results = nodes.stream()
                .filter(removalFilter())
                .map(node -> {
                    boolean ok = node.getRootNode().removeChild(node);
                    if (ok) removedNow.add(node);
                    return ok;
                })
                .collect(Collectors.toList());
        // Replaced rather than appended, so removed describes only this call.
        removed = removedNow;

        // A failed removal shows an error notice, but the method still returns true so that the
        // nodes which were removed get recorded.
        if (results.stream().anyMatch(b -> !b)) {
            NoticeManager.instance.showNotice(parent.getShell(), NoticeType.ERROR, AppInfo.getName() + " failed to remove one or more of the selected mappings");
            return true;
        }

        return true;
    }

    /**
     * Nodes in virtual indices pass only when their root does not ignore indices, and other nodes
     * only when their root does not ignore children; for example, a virtual-index node under a
     * root whose isIgnoreIndices is true fails the filter and stays.
     */
    private Predicate<MaskingNode> removalFilter() {
        return node -> {
            if (node.isInVirtualIndices()) return !node.getRootNode().isIgnoreIndices();
            else return !node.getRootNode().isIgnoreChildren();
        };
    }

    /**
     * Builds the confirmation text around the count, and pluralize picks the singular or plural of
     * mask and field from that same count.
     */
    private static String confirmationMessage(int nodes) {
        return "This action will remove " + nodes + " " + TextUtils2.pluralize("mask", nodes) + " from the current data masking " +
                "configuration. The original value of the " + TextUtils2.pluralize("field", nodes) + " will still be present in " +
                "the target collection in an unmasked state.\n\nIf you wish instead to exclude the field from being in the target " +
                "collection, please go to 'Edit mask' and select 'Exclude field' as the data masking technique." +
                "\n\nDo you wish to proceed?";
    }
}
