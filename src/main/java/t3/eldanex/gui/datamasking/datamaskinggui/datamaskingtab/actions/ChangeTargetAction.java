/*
 * Lets the user change the data masking unit's target collection, either through a chooser dialog
 * when nothing is selected or from one selected collection node, and makes each change undoable.
 * The parent composite is cast to several provider interfaces to reach the selection, the model,
 * the mapping tree and the UI runner, so it must implement all of them. Each public entry point
 * first checks the data masking feature and then runs its work through runThenRefresh.
 * changeTarget pushes a before/after pair of target and mapping onto this instance's history, and
 * undoChange and redoChange replay one side of that pair through applyTarget.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.EndpointRole;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.CollectionChooserDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.CollectionInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CommandHistory;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConnectionEntry;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiExecutor;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ChildrenProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerHolder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import app.task2.DataMaskingUtils;
import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.TreeNode;

public class ChangeTargetAction implements UndoableAction {
    /**
     * Generated once when the class is initialized, so every instance of this action shares the
     * same value.
     */
    public static final UUID instanceId = UUID.randomUUID();
    private final Composite parent;
    /**
     * Each action instance keeps its own history, so undo and redo only replay changes made
     * through this instance.
     */
    private final CommandHistory history = new CommandHistory();

    public static ChangeTargetAction create(Composite parent) {
        return new ChangeTargetAction(parent);
    }

    private ChangeTargetAction(Composite parent) {
        this.parent = parent;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) return false;
        // Starts as true, so if runThenRefresh does not run the task before returning, execute still
        // reports success.
        var success = new AtomicBoolean(true);
        ((UiExecutor) parent).runThenRefresh(() -> success.set(changeTarget()));
        return success.get();
    }

    private boolean changeTarget() {
        // The size of the current selection decides the path: none opens a chooser dialog, and
        // exactly one must be a collection node.
        List<Object> children = ((ChildrenProvider) parent).getItems();

        if (children.isEmpty()) {
            DataMaskingUnit model = ((ModelProvider) parent).getModel();
            UUID connId = model.getSettings().getTargetConnectionId();
            // Without a target connection id the dialog's starting collection cannot be built, so
            // the change stops here with a message.
            if (connId == null) {
                MessageDialogs.showInformation(parent.getShell(), "No Target Connection Set",
                        "The Data Masking unit is missing a valid target connection. Please select a target connection on the Overview tab.");
                return false;
            }
            // Nothing selected: let the user pick the target collection in a dialog.
            var target = CollectionInfo.of(
                    connId, model.getTarget().getPrimaryName(), model.getTarget().getSecondaryName()
            );
            var dialog = new CollectionChooserDialog(parent.getShell(), EndpointRole.TARGET, target);
            dialog.setAutoExpand(false);
            // Built before the dialog opens; confirmCommandChange later compares it with the
            // chosen collection.
            var sourceInfo = CollectionInfo.of(
                    model.getSettings().getSourceConnectionId(), model.getSource().getPrimaryName(), model.getSource().getSecondaryName()
            );
            // A non-zero dialog result abandons the change before any snapshot is recorded.
            if (dialog.open() != 0) return false;

            // The before snapshot is taken ahead of applyTarget, which rewrites the mapping's
            // in-place rules, so undo can bring back the mapping exactly as it was.
            SourceHolder prev = new SourceHolder();
            prev.source = target;
            prev.map = model.getMapping().copy();

            var selected = dialog.getSelectedCollection();
            // A true result from the confirmation helper aborts the change and leaves target and
            // mapping untouched.
            if (DataMaskingUtils.confirmCommandChange(parent.getShell(), sourceInfo, selected) || selected == null) return false;

            applyTarget(selected.getPrimaryName(), selected.getSecondaryName(), selected.getUuid());

            // The after snapshot is taken once applyTarget has run, so redo restores the mapping
            // with the in-place rules already applied.
            SourceHolder cur = new SourceHolder();
            cur.source = selected;
            cur.map = model.getMapping().copy();
            // undoChange reads the first element of this pair and redoChange the second.
            history.push(Pair.create(prev, cur));
            ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(DMLogMessage.withoutId("Changed target collection to: " + selected.getDisplayName()));

            return true;
        }

        else if (children.size() == 1) {
            var sel = children.get(0);

            // Anything that is not a tree node is ignored without a message, while a tree node of
            // the wrong kind gets one below.
            if (!(sel instanceof TreeNode)) return false;

            if (!(sel instanceof CollectionNode3)) {
                MessageDialogs.showInformation(parent.getShell(), "Invalid Data Masking Target",
                        "The type of the selected target is not compatible with Data Masking!");
                return false;
            }
            var node = (CollectionNode3) sel;
            if (node.isUnavailable()) return false;

            DataMaskingUnit model = ((ModelProvider) parent).getModel();
            DataMaskingJob settings = model.getSettings();

            var srcInfo = CollectionInfo.of(
                    settings.getSourceConnectionId(), model.getSource().getPrimaryName(), model.getSource().getSecondaryName()
            );

            // Describes the selection by its own connection id, database name and collection name,
            // so it can be compared with the unit's target connection.
            var selInfo = CollectionInfo.of(node.getConnection().getId(), node.getDatabaseNode().getDatabaseName(), node.getName());

            var connId = settings.getTargetConnectionId();
            if (connId == null) {
                MessageDialogs.showInformation(parent.getShell(), "No Target Connection Set",
                        "The Data Masking unit is missing a valid target connection. Please select a target connection on the Overview tab.");
                return false;
            }

            // The selected collection must live under the unit's target connection; a node under
            // any other connection is rejected even if its database and collection names match.
            if (!connId.equals(selInfo.getUuid())) {
                MessageDialogs.showInformation(parent.getShell(), "Invalid Data Masking Target",
                        "[OPERATION NOT SUPPORTED] The selected target collection belongs to a different target connection!");
                return false;
            }

            if (DataMaskingUtils.confirmCommandChange(parent.getShell(), srcInfo, selInfo)) return false;

            SourceHolder prev = new SourceHolder();
            // The previous target is recorded under the target connection id.
            prev.source = CollectionInfo.of(
                            connId, model.getTarget().getPrimaryName(), model.getTarget().getSecondaryName()
            );
            prev.map = model.getMapping().copy();

            applyTarget(selInfo.getPrimaryName(), selInfo.getSecondaryName(), selInfo.getUuid());

            SourceHolder cur = new SourceHolder();
            cur.source = selInfo;
            cur.map = model.getMapping().copy();
            history.push(Pair.create(prev, cur));
            ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(DMLogMessage.withoutId("Changed target collection to: " + selInfo.getDisplayName()));

            return true;
        }

        // Two or more selected items are not handled and change nothing.
        return false;
    }

    /**
     * Sets the target entry, then reapplies the mapping's in-place rules, passing true only when
     * the model reports that source and target are the same endpoint. Both execute branches,
     * undoChange and redoChange go through here.
     */
    private void applyTarget(String primary, String secondary, UUID connId) {
        var model = ((ModelProvider) parent).getModel();
        model.setTarget(new ConnectionEntry(primary, secondary, connId));
        if (model.isSameEndpoint()) model.getMapping().applyInPlaceRules(true);
        else model.getMapping().applyInPlaceRules(false);
    }

    private void undoChange() {
        var prev = history.undo();

        // An empty history result means there is nothing to undo, so the model stays as it is.
        if (prev.isEmpty()) return;
        // Cast back to the pair type that changeTarget pushed.
        var out = (Pair<SourceHolder, SourceHolder>) prev.get();

        var oldSource = out.getFirst().source;
        // applyTarget runs before setMapping, so the saved mapping replaces whatever
        // applyInPlaceRules just did to the current one; restoring a copy keeps the stored
        // snapshot apart from later edits, so the entry can be redone and undone again.
        applyTarget(oldSource.getPrimaryName(), oldSource.getSecondaryName(), oldSource.getUuid());
        DataMaskingUnit model = ((ModelProvider) parent).getModel();
        // The mapping tree is then given the model's mapping, since setMapping has installed a
        // different object from the one the tree was showing.
        model.setMapping(out.getFirst().map.copy());
        ((TreeViewerHolder) parent).getMappingTree().setInput(model.getMapping());
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(DMLogMessage.withoutId("Undo: Changed target collection to: " + out.getSecond().source.getDisplayName()));
    }

    private void redoChange() {
        var cur = history.redo();

        // An empty result means there is nothing to redo.
        if (cur.isEmpty()) return;
        var out = (Pair<SourceHolder, SourceHolder>) cur.get();

        // Redo uses the second element, the state captured right after the original change.
        var source = out.getSecond().source;
        applyTarget(source.getPrimaryName(), source.getSecondaryName(), source.getUuid());
        DataMaskingUnit model = ((ModelProvider) parent).getModel();
        model.setMapping(out.getSecond().map.copy());
        ((TreeViewerHolder) parent).getMappingTree().setInput(model.getMapping());
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(DMLogMessage.withoutId("Redo: Changed target collection to: " + source.getDisplayName()));
    }

    @Override
    public void undo() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) return;
        ((UiExecutor) parent).runThenRefresh(this::undoChange);
    }

    @Override
    public void redo() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) return;
        ((UiExecutor) parent).runThenRefresh(this::redoChange);
    }
}
