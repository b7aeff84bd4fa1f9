/*
 * Lets the user pick new mask types for the fields selected in the mapping tree, and records each
 * committed edit so it can be undone and redone. execute checks the data masking feature and runs
 * applyMaskTypes through the composite's runThenRefresh. applyMaskTypes snapshots the selected
 * nodes, opens the field masking dialog via configureMasking and, on OK, pushes the live nodes
 * with before and after copies onto this instance's CommandHistory. undo and redo take that entry
 * and write the stored field and type mappings back into the live nodes while config notifications
 * are paused, then add a line to the undo log. The composite must also implement UiExecutor,
 * TreeViewerHolder and ModelProvider, because every path casts it to them.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.DialogBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.EditMode;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.FieldMaskingDialog;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CommandHistory;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerHolder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiExecutor;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.MongoType;

/**
 * Edits the mask types of the selected fields and keeps the change for undo and redo.
 */
public class MaskTypesAction implements UndoableAction {
    /**
     * Random on each launch and shared by all instances, so the id is stable only within one run.
     */
    public static final UUID uniqueId = UUID.randomUUID();

    public static MaskTypesAction create(Composite composite) {
        return new MaskTypesAction(composite);
    }

    private final Composite composite;

    /**
     * Each action instance keeps its own history, so undo and redo only see edits made through
     * this instance.
     */
    private final CommandHistory history = new CommandHistory();

    private MaskTypesAction(Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        var validated = AppInfo.checkFeature(composite.getShell(), AppFeature.DATA_MASKING);

        if (!validated) return false;

        AtomicBoolean result = new AtomicBoolean(false);

        ((UiExecutor)composite).runThenRefresh(() -> {
            result.set(applyMaskTypes());
        });

        // Valid only if runThenRefresh runs the task before returning; otherwise this reads the initial
        // false.
        return result.get();
    }

    private boolean applyMaskTypes() {
        // These are the live nodes in the tree; configureMasking changes them in place.
        List<MaskingNode> root = ((TreeViewerHolder) composite).getMappingTree().getSelectedFields();

        // With no selection nothing is opened and no history entry is pushed.
        if (root == null || root.isEmpty()) return false;

        /*
          Snapshot of the selected nodes before the change, used for undo.
        */
        List<MaskingNode> original = root.stream().map(MaskingNode::copy).collect(Collectors.toList());

        // The before-copies must be taken before this call, because a confirmed dialog rewrites
        // the type mappings of the live nodes.
        boolean committed = configureMasking(root);

        if (committed) {

            // Copies are taken after the dialog so that redo can reapply exactly what was
            // confirmed.
            List<MaskingNode> modified = root.stream().map(MaskingNode::copy).collect(Collectors.toList());

            // The command pairs the live nodes with their before and after copies; undo and redo
            // match the lists by position.
            Pair<List<MaskingNode>, Pair<List<MaskingNode>, List<MaskingNode>>> command = Pair.create(root, Pair.create(original, modified));

            history.push(command);

            // All selected nodes received the same rules in configureMasking, so the first node's
            // types stand for the whole edit.
            MaskingNode firstNode = root.iterator().next();

            // Type descriptions are sorted and joined, so descriptions B and A are logged as "A,
            // B" whatever the set order.
            String datatypes = firstNode.getDataTypes().stream().map(MaskedField::getMongoType).map(MongoType::getType).map(FieldType::getDescription).sorted().collect(Collectors.joining(", "));
            // Field names are kept in selection order; fields name and email give "name, email".
            String path = root.stream().map(MaskingNode::getMongoField).map(FieldSpec::getName).collect(Collectors.joining(", "));

            ((ModelProvider) composite).getModel().getMessages().getUndoLog().addLog(DMLogMessage.forField("Mask types " + datatypes, path));

            return true;
        }

        return false;
    }

    @Override
    public void undo() {
        var validated = AppInfo.checkFeature(composite.getShell(), AppFeature.DATA_MASKING);

        if (!validated) return;

        ((UiExecutor)composite).runThenRefresh(this::undoMaskTypes);
    }

    /**
     * Restores each live node from its before-copy, pairing them by position and stopping at the
     * shorter list.
     */
    private void undoMaskTypes() {
        var stateOption = history.undo();
        if (stateOption.isEmpty()) return;

        var state = (Pair<List<MaskingNode>, Pair<List<MaskingNode>, List<MaskingNode>>>) stateOption.get();

        var masks = state.getFirst();
        List<MaskingNode> entries = state.getSecond().getFirst();

        // By this point the entry has already been taken from the history, so an empty entry is
        // consumed with no change.
        if (masks.isEmpty() || entries.isEmpty()) return;

        // The reference is taken before the loop calls setTypeMappings, so the log is meant to
        // name the types being undone.
        Set<MaskedField> lastDataTypes = masks.get(0).getDataTypes();
        Iterator<MaskingNode> iterator = masks.iterator();
        Iterator<MaskingNode> originals = entries.iterator();

        // Only the first node's root config has its notifications paused for the batch.
        ConfigNode map = masks.get(0).getRootNode().getConfig();
        if (map == null) {
            Logger.error("map should not be null");
            return;
        }

        // Notifications stay off while several nodes change; the finally block turns them back on
        // even if a setter throws.
        map.setNotificationsEnabled(false);
        try {
            while (iterator.hasNext() && originals.hasNext()) {
                MaskingNode maskFilter = iterator.next();
                MaskingNode restoredState = originals.next();

                maskFilter.setMongoField(restoredState.getMongoField());
                maskFilter.setTypeMappings(restoredState.getDataTypes());
                maskFilter.refresh();
            }
        } finally {
            map.setNotificationsEnabled(true);
        }


        String datatypes = lastDataTypes.stream().map(MaskedField::getMongoType).map(MongoType::getType).map(FieldType::getDescription).sorted().collect(Collectors.joining(", "));
        String path = masks.stream().map(MaskingNode::getMongoField).map(FieldSpec::getName).collect(Collectors.joining(", "));

        ((ModelProvider) composite).getModel().getMessages().getUndoLog().addLog(DMLogMessage.forField("Undo: Mask types " + datatypes, path));
    }

    @Override
    public void redo() {
        var validated = AppInfo.checkFeature(composite.getShell(), AppFeature.DATA_MASKING);

        if (!validated) return;

        ((UiExecutor)composite).runThenRefresh(this::redoMaskTypes);
    }

    /**
     * Mirrors undoMaskTypes but applies the after-copies from the second half of the stored
     * command.
     */
    private void redoMaskTypes() {
        var stateOption = history.redo();
        if (stateOption.isEmpty()) return;
        var state = (Pair<List<MaskingNode>, Pair<List<MaskingNode>, List<MaskingNode>>>) stateOption.get();

        List<MaskingNode> masks = state.getFirst();

        List<MaskingNode> entries = state.getSecond().getSecond();

        Iterator<MaskingNode> iterator = masks.iterator();
        Iterator<MaskingNode> restores = entries.iterator();

        if (masks.isEmpty()) return;

        ConfigNode map = masks.get(0).getRootNode().getConfig();
        if (map == null) {
            Logger.error("map should not be null");
            return;
        }

        map.setNotificationsEnabled(false);
        try {
            while (iterator.hasNext() && restores.hasNext()) {
                MaskingNode maskFilter = iterator.next();
                MaskingNode modifiedState = restores.next();

                maskFilter.setMongoField(modifiedState.getMongoField());
                maskFilter.setTypeMappings(modifiedState.getDataTypes());
                maskFilter.refresh();
            }
        } finally {
            map.setNotificationsEnabled(true);
        }

        // The types are read after the loop, so the log names the mask types that were reapplied.
        String datatypes = masks.get(0).getDataTypes().stream().map(MaskedField::getMongoType).map(MongoType::getType).map(FieldType::getDescription).sorted().collect(Collectors.joining(", "));
        String path = masks.stream().map(MaskingNode::getMongoField).map(FieldSpec::getName).collect(Collectors.joining(", "));

        ((ModelProvider) composite).getModel().getMessages().getUndoLog().addLog(DMLogMessage.forField("Redo: Mask types " + datatypes, path));
    }

    /**
     * Returns true only when the dialog was confirmed and the rules were applied to every node; a
     * rejection or a cancel leaves the nodes unchanged.
     */
    protected boolean configureMasking(List<MaskingNode> root) {
        if (root == null) {
            return false;
        }

        // The check is true when any selected node is the _id field and its root node is checked.
        boolean withUnderscoreId = root.stream().anyMatch(maskingNode -> maskingNode.getMongoField().getName().equals("_id") && maskingNode.getRootNode().isChecked());

        DataMaskingUnit model = ((ModelProvider) composite).getModel();
        Shell shell = composite.getShell();
        // isSameEndpoint marks in-place masking; masking _id is refused only in that case.
        boolean inPlace = model.isSameEndpoint();
        if (inPlace && withUnderscoreId) {
            String title = "In-place Data Masking";
            String description = "Masking the '_id' field is not allowed for in-place data masking.";
            MessageDialogs.showError(shell, title, description);

            return false;
        }

        FieldMaskingDialog form = new DialogBuilder(shell, root).setMode(EditMode.EDIT).build();

        if (form.open() == Window.OK) {
            List<MaskedField> rules = form.getRules();
            // Each node receives its own LinkedHashSet copy of the rules, which keeps the dialog's
            // order and drops entries that are equal, and then refreshes.
            ConfigNode.applyToAll(root, node -> node.setTypeMappings(new LinkedHashSet<>(rules)).refresh());
            return true;
        }

        return false;
    }

}
