/*
 * Applies refreshIfUnmasked, inherited from MaskingRefreshBase, to the single selected field of
 * the mapping tree and logs it as a move up. execute records the node in this instance's history
 * only when that call reports success. Undo replays the node through refreshIfMasked, and redo
 * through refreshIfUnmasked again.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CommandHistory;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldMaskingPanel;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRefreshBase;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiExecutor;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerHolder;
import app.utils.AppFeature;
import app.utils.AppInfo;

public class MoveUpAction extends MaskingRefreshBase implements UndoableAction {
    private final Composite parent;
    public static final UUID instanceId = UUID.randomUUID();
    private final CommandHistory history = new CommandHistory();

    public static MoveUpAction create(Composite parent) {
        return new MoveUpAction(parent);
    }

    private MoveUpAction(Composite parent) {
        this.parent = parent;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) return false;
        // Starts as false, so if runThenRefresh does not run the task before returning, execute reports
        // failure.
        var success = new AtomicBoolean(false);
        ((UiExecutor) parent).runThenRefresh(() -> success.set(moveUp()));
        return success.get();
    }

    private boolean moveUp() {
        FieldMaskingPanel tree = ((TreeViewerHolder) parent).getMappingTree();
        // When this is null, with no single field selected, nothing is recorded and execute
        // reports false.
        MaskingNode node = tree.getSingleSelectedField();
        if (node == null) return false;

        // The helper's result decides whether anything is recorded; a false result leaves both the
        // history and the undo log untouched.
        if (refreshIfUnmasked(node, tree)) {
            // Only the node is stored, not a position, so undo and redo act on whatever state that
            // node is in when they run.
            history.push(node);
            ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(DMLogMessage.forField("Move up", node.getMongoField().getName()));
            return true;
        }
        else return false;
    }

    @Override
    public void undo() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) return;
        ((UiExecutor) parent).runThenRefresh(this::undoMoveUp);
    }

    private void undoMoveUp() {
        var curNode = history.undo();
        // An empty result means there is nothing to undo.
        if (curNode.isEmpty()) return;
        var node = (MaskingNode) curNode.get();
        // Undo uses the inherited counterpart refreshIfMasked on the same node with the current
        // mapping tree.
        refreshIfMasked(node, ((TreeViewerHolder) parent).getMappingTree());
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(DMLogMessage.forField("Undo: Move up", node.getMongoField().getName()));
    }

    @Override
    public void redo() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) return;
        ((UiExecutor) parent).runThenRefresh(this::redoMoveUp);
    }

    private void redoMoveUp() {
        var curNode = history.redo();
        if (curNode.isEmpty()) return;
        var node = (MaskingNode) curNode.get();
        // Redo repeats the original refreshIfUnmasked call rather than restoring a saved state.
        refreshIfUnmasked(node, ((TreeViewerHolder) parent).getMappingTree());
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(DMLogMessage.forField("Redo: Move up", node.getMongoField().getName()));
    }
}
