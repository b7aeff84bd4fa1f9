/*
 * Switches the data masking unit's source collection and records before and after snapshots for
 * undo and redo. The new source is the single collection or view selected in the composite or,
 * when nothing is selected, one picked in a chooser dialog. Both paths first ask whether to keep
 * the current configuration or scan the new source for a default one. They then snapshot the
 * source, a copy of the mapping and the target, and call applyConnection, which sets the source,
 * optionally a "_masked" target, and either derives the mapping for the new name or rebuilds it
 * through rebuildMasking. The rebuild callback is handed to DataMaskingUtils.openMaskingDialog and
 * may run later, so pendingAfterState lets it update the after-snapshot's mapping.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.CollectionChooserDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.CollectionInfo;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.EndpointRole;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ChildrenProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CommandHistory;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConnectionEntry;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldMaskingPanel;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerHolder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiExecutor;
import app.task2.DataMaskingUtils;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ChangeEvent;
import t3.utils.gui.dialogs.IntPair;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.SwtUtils;

/**
 * Changes the source collection of the data masking unit and keeps the change for undo and redo.
 */
public class SourceChangeAction implements UndoableAction {
    /**
     * Random on each launch and shared by all instances.
     */
    public static final UUID uniqueId = UUID.randomUUID();

    public static SourceChangeAction create(Composite composite) {
        return new SourceChangeAction(composite);
    }

    private final Composite composite;

    /**
     * Each entry is a Pair of the before and after TargetSnapshot.
     */
    private final CommandHistory history = new CommandHistory();

    // After-state of the latest change; the rebuild callback refreshes its mapping copy.
    private TargetSnapshot pendingAfterState;

    private SourceChangeAction(Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        var validated = AppInfo.checkFeature(composite.getShell(), AppFeature.DATA_MASKING);

        if (!validated) return false;

        // Starts true, so execute reports success unless the task has run and returned false.
        AtomicBoolean result = new AtomicBoolean(true);

        ((UiExecutor)composite).runThenRefresh(() -> {
            result.set(applySelection());
        });

        return result.get();
    }

    @Override
    public void undo() {
        var validated = AppInfo.checkFeature(composite.getShell(), AppFeature.DATA_MASKING);

        if (!validated) return;

        ((UiExecutor)composite).runThenRefresh(this::undoSourceChange);
    }

    private void undoSourceChange() {
        var stateOption = history.undo();
        if (stateOption.isEmpty()) return;

        var state = (Pair<TargetSnapshot, TargetSnapshot>) stateOption.get();

        // The first half of the pair is the state from before the change.
        TargetSnapshot oldState = state.getFirst();


        CollectionInfo oldSource = oldState.collection;
        // Both flags false: the mapping comes from the derived path, then is overwritten by the
        // snapshot below, and the target is set back to the one the snapshot kept.
        applyConnection(oldSource.getPrimaryName(), oldSource.getSecondaryName(), oldSource.getUuid(), false, false);
        ((ModelProvider) composite).getModel().setTarget(oldState.target);

        ((ModelProvider) composite).getModel().setMapping(oldState.state);
        ((TreeViewerHolder) composite).getMappingTree().setInput(oldState.state);

        ((ModelProvider) composite).getModel().getMessages().getUndoLog().addLog(DMLogMessage.withoutId("Undo: Changed source collection to: " + oldSource.getDisplayName()));
    }

    @Override
    public void redo() {
        var validated = AppInfo.checkFeature(composite.getShell(), AppFeature.DATA_MASKING);

        if (!validated) return;

        ((UiExecutor)composite).runThenRefresh(this::redoSourceChange);
    }

    private void redoSourceChange() {
        var stateOption = history.redo();
        if (stateOption.isEmpty()) return;
        
        var state = (Pair<TargetSnapshot, TargetSnapshot>) stateOption.get();


        // The after-snapshot holds no target, so createNewTarget is true to rebuild it as the
        // source name plus "_masked". replaceMapping is false, so no rescan happens and the stored
        // mapping replaces the derived one below.
        TargetSnapshot newState = state.getSecond();

        CollectionInfo newSource = newState.collection;
        applyConnection(newSource.getPrimaryName(), newSource.getSecondaryName(), newSource.getUuid(), true, false);

        ((ModelProvider) composite).getModel().setMapping(newState.state);
        ((TreeViewerHolder) composite).getMappingTree().setInput(newState.state);

        ((ModelProvider) composite).getModel().getMessages().getUndoLog().addLog(DMLogMessage.withoutId("Redo: Changed source collection to: " + newSource.getDisplayName()));
    }

    /**
     * An empty selection opens the chooser; any selection is validated as the new source instead.
     */
    private boolean applySelection() {
        Shell shell = composite.getShell();
        List<Object> result = ((ChildrenProvider) composite).getItems();

        if (result.isEmpty()) {
            return chooseNewSource(shell);
        } else {
            return changeSourceFromSelection(shell, result);
        }
    }

    private boolean changeSourceFromSelection(Shell shell, List<Object> result) {
        // Exactly one item is accepted; two or more are rejected without a message.
        if (result.size() != 1) {
            return false;
        }

        Object item = result.get(0);
        if (!(item instanceof TreeNode)) {
            return false;
        }

        TreeNode selectedNode = (TreeNode) item;
        // Only collection and view nodes can become a masking source.
        if (!(selectedNode instanceof CollectionNode3 || selectedNode instanceof ViewNode)) {
            String title = "Invalid Data Masking Source";
            String description = "The type of the selected source is not compatible with Data Masking";
            MessageDialogs.showError(shell, title, description);
            return false;
        }

        // The new source must use the same connection id as the unit's configured source
        // connection.
        if (!(selectedNode.getConnection().getId().equals(((ModelProvider) composite).getModel().getSettings().getSourceConnectionId()))) {
            String title = "Invalid Data Masking Source";
            String description = "[OPERATION NOT SUPPORTED] The selected source belongs to a different connection.";
            MessageDialogs.showError(shell, title, description);
            return false;
        }

        // Null means the mode prompt was cancelled, and nothing has been changed yet.
        IntPair answer = askSourceChangeMode(shell);

        if (answer == null) {
            return false;
        }

        // Current state 
        DataMaskingUnit model = ((ModelProvider) composite).getModel();

        CollectionInfo oldSource = CollectionInfo.of(model.getSettings().getSourceConnectionId(), model.getSource().getPrimaryName(), model.getSource().getSecondaryName());

        TargetSnapshot old = new TargetSnapshot();
        old.collection = oldSource;
        // The snapshot holds a copy of the mapping, not the live one that applyConnection is about
        // to replace.
        old.state = model.getMapping().copy();
        old.target = model.getTarget();

        // make the selected collection the source; the target gets the same name with suffix "_masked"
        var connection = (DatabaseObjectNode) selectedNode;
        TargetSnapshot afterState = new TargetSnapshot();
        // Set before applyConnection so that a rebuild callback, whether it runs during the call
        // or afterwards, writes its mapping into this snapshot.
        pendingAfterState = afterState;
        // The mapping is replaced by a rescan only when the chosen mode index is
        // CREATE_NEW_CONFIGURATION; any other mode keeps and renames the current configuration.
        applyConnection(connection.getDatabaseNode().getDatabaseName(), connection.getName(), connection.getConnection().getId(), true, answer.height == SourceChangeMode.CREATE_NEW_CONFIGURATION.getIndex());

        CollectionInfo newSource = CollectionInfo.of(connection.getConnection().getId(), connection.getDatabaseNode().getDatabaseName(), connection.getName());
        // The after-copy is filled now; a later rebuild callback replaces its mapping copy.
        // copy of the mapping after the change
        afterState.collection = newSource;
        afterState.state = model.getMapping().copy();

        // The old target is stored but the new one is not, because redo recreates it from the
        // source name.
        history.push(Pair.create(old, afterState));

        ((ModelProvider) composite).getModel().getMessages().getUndoLog().addLog(DMLogMessage.withoutId("Changed source collection to: " + newSource.getDisplayName()));

        return true;
    }

    private IntPair askSourceChangeMode(Shell shell) {
        String source = "Data Masking: Source Change";
        String message = "You are changing the source of this Data Masking unit: do you want to scan the new source and create a default data masking configuration, or do you want to keep the current one?";

        // The OK button is at index 0 and Cancel at index 1.
        String[] buttonText = new String[]{IDialogConstants.OK_LABEL, "Cancel"};
        int defaultIndex = 0;
        String mode = "";
        // Modes are listed in enum declaration order, with SourceChangeMode.DEFAULT preselected.
        String[] modes = EnumSet.allOf(SourceChangeMode.class).stream().map(SourceChangeMode::getDescription).toArray(String[]::new);
        IntPair answer = MessageDialogs.showRenameDialog(shell, source, message, defaultIndex, buttonText, 0, mode, modes, SourceChangeMode.DEFAULT.getIndex());
        // width carries the pressed button, so any button other than the first (OK) cancels;
        // callers read the chosen mode from height.
        if (answer.width != 0) {
            return null;
        }

        return answer;
    }

    private boolean chooseNewSource(Shell shell) {
        IntPair answer = askSourceChangeMode(shell);

        if (answer == null) return false;

        // Current state 
        DataMaskingUnit model = ((ModelProvider) composite).getModel();

        CollectionInfo oldSource = CollectionInfo.of(model.getSettings().getSourceConnectionId(), model.getSource().getPrimaryName(), model.getSource().getSecondaryName());

        // The chooser is given the current source and opened without its search field.
        CollectionChooserDialog d = new CollectionChooserDialog(shell, EndpointRole.SOURCE, oldSource);
        d.setShowSearch(false);
        // A cancelled chooser returns false before any snapshot is taken or any history entry is
        // pushed.
        if (d.open() != Window.OK) {
            return false;
        }

        // state before the change, for undo
        CollectionInfo oldState = CollectionInfo.of(model.getSettings().getSourceConnectionId(), model.getSource().getPrimaryName(), model.getSource().getSecondaryName());

        TargetSnapshot old = new TargetSnapshot();
        old.collection = oldState;
        old.state = model.getMapping().copy();
        old.target = model.getTarget();

        CollectionInfo newSource = d.getSelectedCollection();

        TargetSnapshot newState = new TargetSnapshot();
        pendingAfterState = newState;
        // Same flags as the selection path; the rescan runs only for CREATE_NEW_CONFIGURATION.
        applyConnection(newSource.getPrimaryName(), newSource.getSecondaryName(), newSource.getUuid(), true, answer.height == SourceChangeMode.CREATE_NEW_CONFIGURATION.getIndex());

        // copy of the mapping after the change
        newState.collection = newSource;
        newState.state = model.getMapping().copy();


        history.push(Pair.create(old, newState));

        ((ModelProvider) composite).getModel().getMessages().getUndoLog().addLog(DMLogMessage.withoutId("Changed source collection to: " + newSource.getDisplayName()));
        
        return true;
    }

    /**
     * Always replaces the source. For example, primaryName "shop" with secondaryName "orders"
     * gives the target "shop"/"orders_masked" on the same connection when createNewTarget is set;
     * otherwise the target is left as it was.
     */
    private void applyConnection(String primaryName, String secondaryName, UUID connectionID, boolean createNewTarget, boolean replaceMapping) {
        DataMaskingUnit model = ((ModelProvider) composite).getModel();
        // create source model
        model.setSource(new ConnectionEntry(primaryName, secondaryName, connectionID));

        if (createNewTarget) {
            // create a new target model with the same endpoint and collection name, but with suffix "_masked"
            model.setTarget(new ConnectionEntry(primaryName, secondaryName + "_masked", connectionID));
        }

        // replaceMapping rescans the new source; without it, ConfigNode.forCollection derives the
        // mapping from the current one for the new collection name and shows it at once.
        if (replaceMapping) {
            rebuildMasking();
        } else {
            // derive the mapping for the new collection name and show it in the tree
            ConfigNode newMap = ConfigNode.forCollection(model.getMapping(), secondaryName);
            model.setMapping(newMap);

            ((TreeViewerHolder) composite).getMappingTree().setInput(newMap);
        }
    }

    /**
     * Builds the callback that installs a fresh mapping rooted at the id field spec it receives,
     * then opens the masking dialog for the source that applyConnection has just set.
     */
    private void rebuildMasking() {
        DataMaskingUnit model = ((ModelProvider) composite).getModel();
        FieldMaskingPanel mappingTree = ((TreeViewerHolder) composite).getMappingTree();
        BiConsumer<FieldSpec, List<FieldSpec>> consumer = (idSpec, fieldSpecs) -> {
            ConfigNode newMap = new ConfigNode(idSpec);
            // The composite's listener is detached while the mapping is swapped, so it is not
            // notified of this replacement, and it is added back at the end.
            model.removeListener((ChangeEvent) composite);

            model.setMapping(newMap);

            // Refreshes the after-snapshot of the latest change with the rebuilt mapping, even
            // when the snapshot has already been pushed.
            TargetSnapshot pending = pendingAfterState;
            if (pending != null) {
                pending.state = model.getMapping().copy();
            }

            // The tree viewer's input is set asynchronously on the display thread, so the tree may
            // show the new mapping only after this callback returns.
            SwtUtils.asyncExecOnDisplay(() -> {
                mappingTree.getViewer().setInput(new ConfigNode[]{newMap});
            });

            model.addListener((ChangeEvent) composite);
        };

        DataMaskingUtils.openMaskingDialog(composite, ((ModelProvider) composite).getModel().getSettings().getState().getSourceConnection(), model.getSource().getPrimaryName(), model.getSource().getSecondaryName(), consumer);
    }
}
