/*
 * Adds a user-named child field under the selected node of the masking tree and lets that addition
 * be undone and redone. execute, undo and redo each check the data masking feature first. They
 * then run their private step through the parent's runThenRefresh, and the parent composite must
 * also act as tree holder and model provider, since it is cast to all three roles. A confirmed
 * addition pushes the new node onto this action's own CommandHistory, and undo and redo pop it to
 * remove it from, or re-attach it to, its root node. Each change also writes a field message to
 * the model's undo log.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.DialogBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.EditMode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CommandHistory;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiExecutor;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerHolder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTreeNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.ScalarSchemaType;

public class AddChildAction implements UndoableAction {
    /**
     * Created once when the class loads, so every AddChildAction shares the same value.
     */
    public static final UUID instanceId = UUID.randomUUID();

    private final Composite parent;
    /**
     * Each action instance keeps its own history, holding only the nodes this action added.
     */
    private final CommandHistory history = new CommandHistory();

    public static AddChildAction create(Composite parent) {
        return new AddChildAction(parent);
    }

    private AddChildAction(Composite parent) {
        this.parent = parent;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) {
            return false;
        }

        // Carries the task's result out of the lambda; if runThenRefresh does not run the task
        // before returning, execute reports false.
        AtomicBoolean succeeded = new AtomicBoolean(false);
        ((UiExecutor) parent).runThenRefresh(() -> succeeded.set(addChildField()));
        return succeeded.get();
    }
    
    private boolean addChildField() {
        // A single selection is preferred; otherwise the general selected field is used, and with
        // neither the add is abandoned.
        var parentNode = ((TreeViewerHolder) parent).getMappingTree().getSingleSelectedField();
        if (parentNode == null) {
            parentNode = ((TreeViewerHolder) parent).getMappingTree().getSelectedField();
            if (parentNode == null) {
                return false;
            }
        }

        var childNode = createChildField(parentNode);
        if (childNode.isPresent()) {
            var child = (MaskingNode) childNode.get();
            // Only confirmed additions are recorded, so cancelling the dialog leaves nothing to
            // undo.
            history.push(child);

            ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(
                DMLogMessage.forField("Add child field '" + child.getMongoField().getName() + "'",
                    child.getRootNode().getMongoField().getName()));
            return true;
        }
        return false;

    }

    @Override
    public void undo() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) {
            return;
        }
        ((UiExecutor) parent).runThenRefresh(this::undoAddChild);
    }

    private void undoAddChild() {
        // An empty result means nothing is left to undo, and then neither the tree nor the log
        // changes.
        var command = history.undo();
        if (command.isEmpty()) {
            return;
        }

        var undone = (MaskingNode) command.get();
        // Detaches the node from the node returned by getRootNode; the same node object stays in
        // history, so redo re-attaches that instance.
        undone.getRootNode().removeChild(undone);
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(
                DMLogMessage.forField("Undo: Add child field '" + undone.getMongoField().getName() + "'",
                undone.getRootNode().getMongoField().getName()));
    }

    @Override
    public void redo() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) {
            return;
        }
        ((UiExecutor) parent).runThenRefresh(this::redoAddChild);
    }

    private void redoAddChild() {
        var command = history.redo();
        if (command.isEmpty()) {
            return;
        }

        var redone = (MaskingNode) command.get();
        // Re-attaches the same node, passing its own isInVirtualIndices value where creation
        // passed the negated embedded choice from the dialog.
        redone.getRootNode().addChild(redone, redone.isInVirtualIndices());
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(
                DMLogMessage.forField("Redo: Add child field '" + redone.getMongoField().getName() + "'",
                redone.getRootNode().getMongoField().getName()));
    }

    /**
     * Returns an empty Optional for a null root or a cancelled dialog, otherwise the new node,
     * already attached and selected.
     */
    protected Optional createChildField(MaskingNode rootNode) {
        if (rootNode == null) {
            return Optional.empty();
        }

        // Starts with an empty name and UNKNOWN type; the dialog works on this node before the
        // real field spec is set.
        var newChild = new MaskingNode(rootNode, new FieldSpec(null, "", ScalarSchemaType.UNKNOWN));

        var dialog = new DialogBuilder(parent.getShell(), newChild)
                .setMode(EditMode.ADD_CHILD)
                .build();

        if (dialog.open() != Window.OK) {
            // On cancel the placeholder is unlinked from its parent so it does not stay attached.
            newChild.setParentNode((MaskingTreeNode) null);
            return Optional.empty();
        }

        String statedName = dialog.getFieldName();
        List rules = dialog.getRules();
        // LinkedHashSet keeps the dialog's rule order while dropping duplicate rules; the field
        // keeps UNKNOWN type and takes only the entered name.
        newChild
            .setMongoField(new FieldSpec(null, statedName, ScalarSchemaType.UNKNOWN))
            .setTypeMappingsWithFlag(new LinkedHashSet(rules), false)
            .refresh();
        // When the dialog asks for an embedded child, false is passed; otherwise true.
        rootNode.addChild(newChild, !dialog.isAddAsEmbedded());
        ((TreeViewerHolder) parent).getMappingTree().select(newChild);

        return Optional.of(newChild);
    }
}
