/*
 * Replaces the whole masking configuration with a new mapping chosen through a rule editor and a
 * masking dialog, keeping old and new mappings so the swap can be undone and redone. The data
 * model is taken from the parent at construction and used throughout, and the parent also acts as
 * UI executor and tree holder. A confirmed reset pushes a pair made of a copy of the previous
 * mapping and the mapping present afterwards. Undo restores the first and redo the second, and
 * each then rebuilds the tree viewer's input on the display thread.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.task2.DataMaskingUtils;
import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.RuleEditorHost;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CommandHistory;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiExecutor;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerHolder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.SwtUtils;

public class NewConfigAction implements UndoableAction {
    public static final UUID instanceId = UUID.randomUUID();

    private final Composite parent;
    private final CommandHistory history = new CommandHistory();
    /**
     * Taken from the parent once in the constructor, so this action keeps working on the model the
     * parent held at that time.
     */
    private final DataMaskingUnit context;

    public static NewConfigAction create(Composite parent) {
        return new NewConfigAction(parent);
    }

    private NewConfigAction(Composite parent) {
        this.parent = parent;
        context = ((ModelProvider) parent).getModel();
    }

    /**
     * Resets the configuration for the current field mappings by running it on the UI thread and returning
     * whether the operation was successful or not.
     */
    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) {
            return false;
        }

        // Starts true, so if runThenRefresh never runs the task, execute still reports success.
        AtomicBoolean succeeded = new AtomicBoolean(true);
        ((UiExecutor) parent).runThenRefresh(() -> succeeded.set(resetConfiguration()));
        // Read straight after runThenRefresh, so it only reflects the result when runThenRefresh runs the task
        // before returning.
        return succeeded.get();
    }

    /**
     * Handles the logic for resetting the configuration.
     */
    private boolean resetConfiguration() {
        // Copied before the dialog runs, so undo keeps the previous state even after clearMasking
        // is called on the current mapping.
        var oldLevelTwoConfig = context.getMapping().copy();

        if (showLoadDialog()) {
            // The second element is read once showLoadDialog returns, so redo restores whatever
            // mapping context holds at that moment.
            history.push(Pair.create(oldLevelTwoConfig, context.getMapping()));
            ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog("Reset configuration");
            // Telemetry receives the model's id and this action instance.
            TelemetryLogger.INSTANCE.logDataMaskingCmdExecuted(((ModelProvider) parent).getModel().getId(),this );
            return true;
        } else {
            return false;
        }
    }

    private boolean showLoadDialog() {
        var parentShell = context.getSettings().getState().getShell();
        // The second argument is true when a source connection is set.
        var d = new RuleEditorHost(
                parentShell,
                context.getSettings().getState().getSourceConnection() != null);

        if (d.open() != Window.OK) {
            return false;
        }

        // Zero means no default configuration; without a rescan the default scan size of 50 is used.
        int defaultPercentSample = 0;
        // For example, choosing a default with a rescan of 200 documents passes 200; choosing one
        // without a rescan passes 50.
        if (d.isCreateDefault()) {
            if (d.isRescanSelected()) {
                defaultPercentSample = d.getDocumentsToScan();
            } else {
                defaultPercentSample = 50;
            }
        } else {
            try {
                // Without a default the current masking is cleared instead; a failure here is only
                // logged, and the flow continues.
                context.getMapping().clearMasking();
            } catch (Exception exception) {
                Logger.error(exception);
            }
        }

        var fieldMaskingPanel = ((TreeViewerHolder) parent).getMappingTree();

        // Callback handed to the masking dialog; it receives a schema and a list, and ignores the
        // list.
        BiConsumer<FieldSpec, List> afterMappedFnx =
            (schema, noop) -> {

                // The fresh tree becomes both the model's mapping and the viewer input before
                // in-place rules are applied.
                var newFieldsTree = new ConfigNode(schema);
                context.setMapping(newFieldsTree);
                fieldMaskingPanel.setInput(newFieldsTree);
                fieldMaskingPanel.refresh();
                // Same as passing isSameEndpoint() directly.
                if (context.isSameEndpoint()) {
                    newFieldsTree.applyInPlaceRules(true);
                } else {
                    newFieldsTree.applyInPlaceRules(false);
                }
            };

        DataMaskingUtils.openMaskingDialogWithSize(
            defaultPercentSample,
            parent,
            context.getSettings().getState().getSourceConnection(),
            context.getSource().getPrimaryName(),
            context.getSource().getSecondaryName(),
            afterMappedFnx);

        // Returns true once the rule editor is confirmed, whatever the masking dialog later does.
        return true;
    }

    /**
     * Handles the undo for the new configuration command.
     */
    @Override
    public void undo() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) {
            return;
        }
        ((UiExecutor) parent).runThenRefresh(this::undoNewConfig);
    }
    
    private void undoNewConfig() {
        var command = history.undo();
        if (command.isEmpty()) {
            return;
        }

        // The pair's first element is the copy taken before the reset.
        var config = (Pair) command.get();
        context.setMapping((ConfigNode) config.getFirst());
        // The lambda reads context.getMapping() when it runs on the display, so it shows the
        // mapping held at that later moment.
        SwtUtils.asyncExecOnDisplay(() -> ((TreeViewerHolder) parent).getMappingTree()
                .getViewer().setInput(new ConfigNode[] { context.getMapping() }));
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog("Undo: New configuration");
    }

    @Override
    public void redo() {
        if (!AppInfo.checkFeature(parent.getShell(), AppFeature.DATA_MASKING)) {
            return;
        }
        ((UiExecutor) parent).runThenRefresh(this::redoNewConfig);
    }
    
    private void redoNewConfig() {
        var entry = history.redo();
        if (entry.isEmpty()) {
            return;
        }
        
        var config = (Pair) entry.get();
        // The second element is the mapping recorded after the reset.
        context.setMapping((ConfigNode) config.getSecond());
        SwtUtils.asyncExecOnDisplay(() -> ((TreeViewerHolder) parent).getMappingTree()
                .getViewer().setInput(new ConfigNode[] { context.getMapping() }));
        ((ModelProvider) parent).getModel().getMessages().getUndoLog().addLog("Redo: New configuration");
    }
}
