/*
 * Switches the data masking unit to write back into its own source collection, after refusing
 * views and asking the user to confirm the overwrite. maskInPlace records the target and mapping
 * before and after the switch as a pair in this instance's history. undoMask and redoMask each
 * restore one side of that pair straight into the model and then point the mapping tree at the
 * restored mapping. The parent must implement the model, tree and UI runner interfaces it is cast
 * to.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.CollectionInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CommandHistory;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConnectionEntry;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiExecutor;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerHolder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import app.task2.DataMaskingUtils;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection3;
import app.utils.connman.ViewOptionConnection;
import t3.utils.gui.dialogs.MessageDialogs;

public class MaskInPlaceAction implements UndoableAction {
    private final Composite parent;
    public static final UUID instanceId = UUID.randomUUID();
    private final CommandHistory history = new CommandHistory();

    public static MaskInPlaceAction create(Composite parent) {
        return new MaskInPlaceAction(parent);
    }

    private MaskInPlaceAction(Composite parent) {
        this.parent = parent;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) return false;
        // Defaults to success, unlike MoveUpAction and RemoveMappingsAction, whose flags start as
        // false.
        var success = new AtomicBoolean(true);
        ((UiExecutor) parent).runThenRefresh(() -> success.set(maskInPlace()));
        return success.get();
    }

    @Override
    public void undo() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) return;
        ((UiExecutor) parent).runThenRefresh(this::undoMask);
    }

    @Override
    public void redo() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) return;
        ((UiExecutor) parent).runThenRefresh(this::redoMask);
    }

    private boolean maskInPlace() {
        Connection3 con = ((ModelProvider) parent).getModel().getSettings().getState().getSourceConnection();
        var model = ((ModelProvider) parent).getModel();
        // The source's primary name selects which views to list on the source connection; a null
        // list skips the view check entirely.
        List<ViewOptionConnection> views = con.getViews(model.getSource().getPrimaryName());
        var sh = parent.getShell();
        if (views != null) {
            // A view whose name equals the source's secondary name means the source is a view; for
            // example with views "a" and "b" and a secondary name of "b", the action stops with a
            // message.
            if (views.stream().map(info -> info.name).anyMatch(name -> name.equals(model.getSource().getSecondaryName()))) {
                MessageDialogs.showInformation(sh, "Data Masking", "Masking in-place a view is not possible.");
                return false;
            }
        }

        // Declining the overwrite confirmation stops before any snapshot or change is made.
        if (!DataMaskingUtils.confirmInPlaceOverwrite(sh)) return false;

        SourceState prev = new SourceState();
        // Captured before the target is replaced, so it holds the target names that undo puts
        // back.
        prev.source = CollectionInfo.of(
                model.getSettings().getSourceConnectionId(), model.getTarget().getPrimaryName(), model.getTarget().getSecondaryName()
        );
        // After this copy the target becomes the source entry itself, and the in-place rules are
        // applied with true.
        prev.map = model.getMapping().copy();

        ((ModelProvider) parent).getModel().setTarget(new ConnectionEntry(model.getSource().getPrimaryName(), model.getSource().getSecondaryName(), model.getSource().getUuid()));
        ((ModelProvider) parent).getModel().getMapping().applyInPlaceRules(true);

        SourceState cur = new SourceState();
        // Taken after applyInPlaceRules, so the stored mapping already contains the in-place rules
        // and redo does not need to apply them again.
        cur.source = CollectionInfo.of(
                model.getSettings().getSourceConnectionId(), model.getTarget().getPrimaryName(), model.getTarget().getSecondaryName()
        );
        // Like prev, this stores a copy of the mapping; redo then
        // calls copy() on it.
        cur.map = model.getMapping().copy();

        history.push(Pair.create(prev, cur));
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(DMLogMessage.withoutId("Mask collection in-place"));

        return true;
    }

    /**
     * Sets the target from the after snapshot and installs a copy of its mapping, matching what
     * maskInPlace produced without repeating the view check or the confirmation.
     */
    private void redoMask() {
        var next = history.redo();
        // An empty result means there is nothing to redo and the model is left alone.
        if (next.isEmpty()) return;
        var cmd = (Pair<SourceState, SourceState>) next.get();
        var model = ((ModelProvider) parent).getModel();
        model.setTarget(new ConnectionEntry(cmd.getSecond().source.getPrimaryName(), cmd.getSecond().source.getSecondaryName(), cmd.getSecond().source.getUuid()));
        // setMapping replaces the mapping object, so the tree must be handed the new one next.
        model.setMapping(cmd.getSecond().map.copy());
        ((TreeViewerHolder) parent).getMappingTree().setInput(model.getMapping());
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(DMLogMessage.withoutId("Redo: Mask collection in-place"));
    }

    /**
     * Mirrors redoMask with the first element, restoring the previous target names and the mapping
     * as it was before the in-place rules were applied.
     */
    private void undoMask() {
        var prev = history.undo();
        if (prev.isEmpty()) return;
        var cmd = (Pair<SourceState, SourceState>) prev.get();
        var model = ((ModelProvider) parent).getModel();
        model.setTarget(new ConnectionEntry(cmd.getFirst().source.getPrimaryName(), cmd.getFirst().source.getSecondaryName(), cmd.getFirst().source.getUuid()));
        model.setMapping(cmd.getFirst().map.copy());
        ((TreeViewerHolder) parent).getMappingTree().setInput(model.getMapping());
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(DMLogMessage.withoutId("Undo: Mask collection in-place"));
    }
}
