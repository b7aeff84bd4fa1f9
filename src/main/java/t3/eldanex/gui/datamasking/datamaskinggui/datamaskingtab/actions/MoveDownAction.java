/*
 * Moves the single selected masking field down and records the move so it can be undone and
 * redone. execute, undo and redo each run their step through the parent's runThenRefresh, with the
 * parent cast to the executor, tree holder and model provider roles. The move and its reversal go
 * through the inherited refreshIfMasked and refreshIfUnmasked, and this action's own history holds
 * the moved nodes in order.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Composite;

import app.utils.AppFeature;
import app.utils.AppInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CommandHistory;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiExecutor;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRefreshBase;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerHolder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;

public class MoveDownAction extends MaskingRefreshBase implements UndoableAction {

    /**
     * Created once at class load and shared by all instances.
     */
    public static final UUID instanceId = UUID.randomUUID();
    
    private final CommandHistory history = new CommandHistory();
    private final Composite parent;

    public static MoveDownAction create(Composite parent) {
        return new MoveDownAction(parent);
    }

    private MoveDownAction(Composite parent) {
        this.parent = parent;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) {
            return false;
        }

        AtomicBoolean succeeded = new AtomicBoolean(false);
        ((UiExecutor) parent).runThenRefresh(() -> succeeded.set(moveDown()));
        // Reports false when nothing moved or when runThenRefresh does not run the task before
        // returning.
        return succeeded.get();
    }

    private boolean moveDown() {
        var fieldTree = ((TreeViewerHolder) parent).getMappingTree();
        var selectedField = fieldTree.getSingleSelectedField();
        // With no single selected field nothing moves and nothing is recorded.
        if (selectedField == null) {
            return false;
        }

        // This is the only call here that can change the tree; only when it returns true is the
        // node recorded and logged.
        if (refreshIfMasked(selectedField, fieldTree)) {
            history.push(selectedField);
            ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(
                DMLogMessage.forField("Move down", selectedField.getMongoField().getName()));
            return true;
        }
        return false;
    }

    @Override
    public void undo() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) {
            return;
        }
        ((UiExecutor) parent).runThenRefresh(this::undoMoveDown);
    }

    private void undoMoveDown() {
        var command = history.undo();
        if (command.isEmpty()) {
            return;
        }

        var undone = (MaskingNode) command.get();
        // The reverse step uses refreshIfUnmasked on the same node; its result is ignored, so the
        // log entry is written either way.
        refreshIfUnmasked(undone, ((TreeViewerHolder) parent).getMappingTree());
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(
            DMLogMessage.forField("Undo: Move down", undone.getMongoField().getName()));
    }

    @Override
    public void redo() {
        ((UiExecutor) parent).runThenRefresh(this::redoMoveDown);
    }
    
    private void redoMoveDown() {
        // This feature check runs inside the refreshed task and returns before the history is
        // touched.
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) {
            return;
        }
        var command = history.redo();
        if (command.isEmpty()) {
            return;
        }

        var redone = (MaskingNode) command.get();
        // Replays the forward step; as with undo, the log entry does not depend on its result.
        refreshIfMasked(redone, ((TreeViewerHolder) parent).getMappingTree());
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(
            DMLogMessage.forField("Redo: Move down", redone.getMongoField().getName()));
    }
}
