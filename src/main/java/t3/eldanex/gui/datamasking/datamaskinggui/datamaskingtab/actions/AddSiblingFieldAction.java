/*
 * Adds a new masking field beside the selected tree node, using a dialog to collect its name and
 * rules, and lets that addition be undone and redone. Each public entry point first checks that
 * the data masking feature is enabled, then does its tree work inside the parent's runThenRefresh.
 * A successful add pushes a pair of (selected node, new node) onto the CommandHistory. Undo and
 * redo take that pair back from the history, remove or re-add the new node under its getRootNode,
 * and write a line to the undo log.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.DialogBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.EditMode;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.FieldMaskingDialog;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.ScalarSchemaType;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CommandHistory;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerHolder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiExecutor;

/**
 * <strong>Actions</strong>
 *
 * <p>The Action used for adding a new field as a sibling of the current selection instead of as a child.
 *
 */
public class AddSiblingFieldAction implements UndoableAction
{
    /**
     * Generated once when the class is loaded, so the value differs from one run of the program to
     * the next.
     */
    public static final UUID ID = UUID.randomUUID();

        /**
         * If the parent lacks any of those interfaces, the casts below throw ClassCastException.
         */
        private final Composite parent; // Must also implement UiExecutor, TreeViewerHolder and ModelProvider
        /**
         * Each action instance keeps its own history, so undo and redo only see additions made
         * through this instance.
         */
        private final CommandHistory history = new CommandHistory();

        /**
         * The constructor is private, so this factory is the only way to build the action.
         */
        public static AddSiblingFieldAction create(Composite parent)
        {
            return new AddSiblingFieldAction(parent);
        }

        private AddSiblingFieldAction(Composite parent)
        {
            this.parent = parent;
        }

        @Override
        public boolean execute()
        {
            // When the feature check fails, nothing runs and the caller gets false.
            if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING))
            {
                return false;
            }

            // The lambda cannot assign a local, so the result travels through this holder; reading
            // it afterwards assumes runThenRefresh has finished the work before returning.
            AtomicBoolean wasAdded = new AtomicBoolean(false);
            ((UiExecutor) parent).runThenRefresh(() -> wasAdded.set(addSibling()));

            return wasAdded.get();
        }

        private boolean addSibling()
        {
            // With no single selected field there is nothing to place a sibling beside, so the add
            // is abandoned.
            MaskingNode currentSelection = ((TreeViewerHolder) parent).getMappingTree().getSingleSelectedField();

            if ( currentSelection == null)
            {
                return false;
            }

            Optional<MaskingNode> createdNode = createSibling(currentSelection);

            if (createdNode.isEmpty())
            {
                return false;
            }

            MaskingNode theNode = createdNode.get();

            // The selection is kept with the new node only so undo and redo can name it in their
            // log messages.
            history.push(Pair.create(currentSelection, theNode));

            ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog(
                    DMLogMessage.forField("Add sibling field '" + theNode.getMongoField().getName() + "'",
                            currentSelection.getMongoField().getName()));

            return true;
        }

        /**
         * Returns empty on a null selection or a cancelled dialog, and the tree is unchanged in
         * both cases; otherwise returns the node already inserted and selected.
         */
        protected Optional<MaskingNode> createSibling(MaskingNode currentSelection)
        {
            if (currentSelection == null)
            {
                return Optional.empty();
            }

            // The new node's parent is whatever getRootNode returns for the selection, so the new
            // field ends up at that node's level.
            MaskingNode parentNode =  currentSelection.getRootNode();

            // A placeholder node with an empty name and UNKNOWN type is built before the dialog so
            // the dialog has a node to edit; it is not attached to the tree until the user
            // confirms.
            MaskingNode newNode = new MaskingNode(parentNode, new FieldSpec(null, "", ScalarSchemaType.UNKNOWN));

            FieldMaskingDialog dlg = new DialogBuilder(parent.getShell(), newNode)
                    .setMode(EditMode.ADD_SIBLING)
                    .build();

            // Cancelling returns before addChild, so the placeholder is simply discarded and
            // nothing reaches the history.
            if (dlg.open() != Window.OK)
            {
                return Optional.empty();
            }

            String fieldName = dlg.getFieldName();
            List rules = dlg.getRules();

            // The rules go into a LinkedHashSet, which keeps the dialog's order and drops
            // duplicate rules; the type stays UNKNOWN whatever the dialog returned.
            newNode.setMongoField(new FieldSpec(null, fieldName, ScalarSchemaType.UNKNOWN))
                    .setTypeMappingsWithFlag(new LinkedHashSet(rules), false).refresh();

            // Add the new node next to the current selection, under the same parent
            parentNode.addChild(newNode, currentSelection.isInVirtualIndices());

            ((TreeViewerHolder) parent).getMappingTree().select(newNode);

            return Optional.of(newNode);

        }

        @Override
        public void undo()
        {
            if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING))
            {
                return;
            }

            ((UiExecutor) parent).runThenRefresh(this::undoSibling);
        }

        /**
         * Does nothing when the history has no pair to undo.
         */
        private void undoSibling()
        {
            Optional<Pair<MaskingNode, MaskingNode>> toUndo = history.undo();

            if (toUndo.isEmpty())
            {
                return;
            }

            // The first element is the node that was selected when the sibling was added; here it
            // is used only to name the field in the log entry.
            MaskingNode nodeInitalParent = toUndo.get().getFirst();
            MaskingNode nodeToRemove = toUndo.get().getSecond();

            // Removal goes through the new node's own getRootNode, not through the stored
            // selection.
            nodeToRemove.getRootNode().removeChild(nodeToRemove);

            ((ModelProvider) parent)
                    .getModel()
                    .getMessages()
                    .getUndoLog()
                    .addLog(
                        DMLogMessage
                                .forField("Undo: Add sibling field '" + nodeToRemove.getMongoField().getName() + "'",
                                nodeInitalParent.getMongoField().getName()));
        }

        @Override
        public void redo()
        {
            if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING))
            {
                return;
            }

            ((UiExecutor) parent).runThenRefresh(this::redoSibling);
        }

        private void redoSibling()
        {
            // Does nothing when the history has no pair to redo.
            Optional<Pair<MaskingNode, MaskingNode>> toRedo = history.redo();

            if (toRedo.isEmpty())
            {
                return;
            }

            MaskingNode nodeInitalParent = toRedo.get().getFirst();
            MaskingNode nodeToAdd = toRedo.get().getSecond();

            // The re-add uses the new node's own isInVirtualIndices flag, whereas the original add
            // used the selection's flag.
            nodeToAdd.getRootNode().addChild(nodeToAdd, nodeToAdd.isInVirtualIndices());

            ((ModelProvider) parent)
                    .getModel()
                    .getMessages()
                    .getUndoLog()
                    .addLog(DMLogMessage
                            .forField("Redo: Add sibling field '" + nodeToAdd.getMongoField().getName() + "'",
                                    nodeInitalParent.getMongoField().getName()));
        }
    }
