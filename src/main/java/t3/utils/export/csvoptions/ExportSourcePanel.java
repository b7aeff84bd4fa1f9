/*
 * Shows and changes the source of one export unit. The panel draws a bold header. When the source
 * has a non-empty tree label, it also adds a drag-and-drop picker whose callbacks render the
 * source label, open the export wizard, copy the label and accept dropped tree nodes. The wizard
 * path and the drop path both end in applySource. applySource rejects a collection source that
 * equals the target and keeps an old query's settings when the query type is unchanged. It then
 * stores the source, redraws and reports an ExportSourceChange to the result consumer. refreshView
 * pushes the unit's current source into the picker.
 */
package t3.utils.export.csvoptions;

import com.google.common.base.Strings;
import t3.utils.export.source2.GridFsBucketSource;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.DragAndDropComposite;
import t3.eldanex.gui.reschema.ScanMode;
import t3.eldanex.gui.q.fieldchange.FieldWizard;
import app.utils.Clipboard2;
import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import t3.utils.export.task.ExportItem;
import t3.utils.export.source2.AggregationQuerySource;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.source2.ServerSource;
import t3.utils.export.source2.ConnectionTreeSource;
import t3.utils.export.source2.DatabaseSource;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.source2.ExportSourceRules;
import t3.utils.export.source2.FindQuerySource;
import t3.utils.export.model.ExportTargetDatabase;
import t3.utils.export.gui.wizard.ExportWizard;
import t3.utils.export.source.ExportFormat;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.treeview.TreeNode;

public class ExportSourcePanel extends Composite {

    /**
     * The unit is edited in place: applySource writes the new source into it, and every picker
     * callback reads the source back from it, so the callbacks see the latest choice.
     */
    private ExportItem exportUnit;
    /**
     * Receives one ExportSourceChange for each applied source; it is called without a null check,
     * so it must be set.
     */
    private Consumer resultConsumer;

    /**
     * Both change actions are null when the three-argument constructor is used; they are only
     * handed on to the picker.
     */
    private final Runnable preChangeAction;
    private final Runnable postChangeAction;
    /**
     * Stays null when the source had no tree label at build time.
     */
    private DragAndDropComposite sourcePicker;

    public ExportSourcePanel(
        final Composite parent,
        ExportItem exportUnit,
        Consumer resultConsumer) {
        // Delegates with no pre-change or post-change action.
        this(parent, exportUnit, resultConsumer, null, null);
    }

    public ExportSourcePanel(
        final Composite parent,
        ExportItem exportUnit,
        Consumer resultConsumer,
        Runnable preChangeAction,
        Runnable postChangeAction) {
        super(parent, SWT.NONE);
        this.exportUnit = exportUnit;
        this.resultConsumer = resultConsumer;
        this.preChangeAction = preChangeAction;
        this.postChangeAction = postChangeAction;
        // buildUi reads exportUnit, so the fields must be assigned before it runs.
        buildUi();
    }

    private void buildUi() {
        // This snapshot is used only for the label check; the callbacks re-read
        // exportUnit.getSource() each time, while the format is captured once and used by the drop
        // callback.
        final ExportSource source = exportUnit.getSource();
        final ExportFormat format = exportUnit.getFormat();
        // A composite to hold the header and panel
        setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(0, 8).build());
        setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        final Label label = new Label(this, SWT.NONE);
        label.setText("Export source");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // The picker is created only when the source has a non-empty reference; otherwise
        // sourcePicker stays null and refreshView below skips it.
        if (!Strings.isNullOrEmpty(source.getTreeLabel())) {
            // Label callback: the source's styled label, with a stale warning appended on a new
            // line when the source is stale.
            sourcePicker = new DragAndDropComposite(this, ChangeSourceAction.CHANGE_SOURCE,
                () -> {
                    ExportSource sourceRef = exportUnit.getSource();
                    StyledString outerReturnValue = sourceRef.getStyledLabel();
                    outerReturnValue.append((sourceRef.isStale()) ? "\n- This export source is stale and cannot be exported. Please select a new export source." : "");
                    return outerReturnValue;
                },
                () -> {
                    // The connection id and database name stay null and empty unless the current
                    // source is a connection tree source, and are passed to connectById and the
                    // wizard as they are.
                    UUID connectionId = null;
                    String databaseName = "";
                    t3.utils.export.source.ExportSource sourceType;
                    final ExportSource currentSource = exportUnit.getSource();
                    // The wizard type comes from the unit's current source: find and
                    // aggregate sources keep their query type, and anything else opens the tree
                    // item picker.
                    if (currentSource instanceof FindQuerySource) {
                        sourceType = t3.utils.export.source.ExportSource.FIND_QUERY;
                    } else if (currentSource instanceof AggregationQuerySource) {
                        sourceType = t3.utils.export.source.ExportSource.AGGREGATE_QUERY;
                    } else {
                        sourceType = t3.utils.export.source.ExportSource.CONNECTION_TREE_ITEM;
                    }
                    if (currentSource instanceof ConnectionTreeSource) {
                        ConnectionTreeSource sourceRef = (ConnectionTreeSource)currentSource;
                        connectionId = sourceRef.getConnectionId();
                        databaseName = sourceRef.getDatabaseName();
                    }
                    Connection3 connection = AppWindow.getInstance().getConnectionManager().connectById(connectionId, false);
                    ExportWizard wizard = new ExportWizard(
                        sourceType,
                        format,
                        connection,
                        databaseName,
                        exportUnit.getPreviewState());
                    // Only an OK result from the dialog changes anything.
                    LargeWizardDialog dialog = new LargeWizardDialog(this, getShell(), wizard);
                    if (dialog.open() == Window.OK) {
                        final ScanMode scanMode = wizard.getScanSettings().getScanMode();
                        // Preview state is replaced only when the wizard asked for a scan; with
                        // DO_NOT_SCAN the unit keeps its earlier preview state.
                        if (scanMode != ScanMode.DO_NOT_SCAN) {
                            exportUnit.setPreviewState(wizard.getScanSettings());
                        }
                        // scanned is reported as true only for a non-null mode other than
                        // DO_NOT_SCAN.
                        applySource(
                            wizard.getSourceHandler(),
                            wizard.getFirstSource(),
                            scanMode != null && scanMode != ScanMode.DO_NOT_SCAN);
                    }
                },
                preChangeAction,
                postChangeAction,
                () -> Clipboard2.copyText(exportUnit.getSource().getTreeLabel()),
                (Consumer<List>)list -> {
                    // A drop of several nodes is refused with an error; only a single tree node is
                    // turned into a source.
                    if (list.size() == 1) {
                        ScanMode scanMode = null;
                        final TreeNode treeNode = (TreeNode)list.get(0);
                        // A null result means the node maps to no source; the else branch below
                        // explains why, by node kind.
                        ExportSource selectedSource = ExportSourceRules.toExportSource(treeNode);
                        if (selectedSource != null) {
                            // The message collects the format-specific reason and is shown only if
                            // no source ends up chosen.
                            String errorMessage = "The selected source is not compatible with the format of this export unit ("
                                + format.getDescriptionTitle()
                                + ").\n";
                            ExportSource chosenSource = null;
                            // JSON accepts any source. Excel, CSV and SQL accept whole collections
                            // and GridFS buckets after the field wizard. Collection accepts those
                            // two without a wizard. Mongodump accepts server, database and
                            // collection sources, but not on OIDC connections.
                            switch (format) {
                                case JSON:
                                    chosenSource = selectedSource;
                                    break;
                                case EXCEL:
                                case CSV:
                                case SQL:
                                    if (selectedSource instanceof WholeCollectionSource || selectedSource instanceof GridFsBucketSource) {
                                        chosenSource = selectedSource;
                                        if (chosenSource != null) {
                                            final FieldWizard fieldWizard = new FieldWizard(
                                                "Change source",
                                                true,
                                                chosenSource.isServerBacked(),
                                                chosenSource.isSchemaOnly(),
                                                exportUnit.getPreviewState());
                                            final DialogHelper dialogHelper = new DialogHelper(getShell(), fieldWizard);
                                            // Cancelling the field wizard ends the whole drop with
                                            // no error and no change.
                                            if (dialogHelper.open() == Window.OK) {
                                                scanMode = fieldWizard.getOptions().getScanMode();
                                                if (scanMode != ScanMode.DO_NOT_SCAN) {
                                                    exportUnit.setPreviewState(fieldWizard.getOptions());
                                                }
                                            } else {
                                                return;
                                            }
                                        }
                                    }
                                    // Appended even when a source was chosen; it only surfaces
                                    // when chosenSource stays null.
                                    errorMessage += "This format only supports Collection and GridFSBucket sources";
                                    break;
                                case COLLECTION:
                                    if (selectedSource instanceof WholeCollectionSource || selectedSource instanceof GridFsBucketSource) {
                                        chosenSource = selectedSource;
                                    }
                                    errorMessage += "This format only supports Collection and GridFSBucket sources";
                                    break;
                                case MONGODUMP:
                                    // Looks up the stored connection the dropped source names and
                                    // casts it to Connection4; an OIDC connection rejects the drop
                                    // before the source kind is checked.
                                    if (((Connection4)AppWindow.getInstance().getConnectionManager().getConnectionManager().findConnection(selectedSource.getConnectionId())).getAuthMechanism()
                                                                                                                                  .equals(AuthMechanism.OIDC)) {
                                        errorMessage += "This format does not support OIDC authenticated connections.";
                                        // This break leaves the switch with chosenSource still
                                        // null, so the OIDC message is shown.
                                        break;
                                    }
                                    if (isMongodumpSupported(selectedSource)) {
                                        chosenSource = selectedSource;
                                    }
                                    errorMessage += "This format only supports Server, Database and Collection sources";
                                    break;
                            }
                            // The connection reported onward is the tree node's own connection.
                            if (chosenSource != null) {
                                applySource(
                                    treeNode.getConnection(),
                                    chosenSource,
                                    scanMode != null && scanMode != ScanMode.DO_NOT_SCAN);
                            } else {
                                MessageDialogs.showError(getShell(), "Invalid export source", errorMessage);
                            }
                        } else {
                            // Node kinds not listed below get no message, so dropping one of them
                            // does nothing visible.
                            String message = null;
                            if (ExportSourceRules.isIndex(treeNode)) {
                                message = "Indexes can not be selected as an export source.";
                            } else if (ExportSourceRules.isPlaceholder(treeNode)) {
                                message = "Placeholders can not be selected as an export source.";
                            } else if (ExportSourceRules.isFunction(treeNode)) {
                                message = "Functions can not be selected as an export source.\nTo export functions, choose the System > system.js node.";
                            } else if (ExportSourceRules.isUser(treeNode)) {
                                message = "Users can not be selected as an export source.";
                            } else if (ExportSourceRules.isRole(treeNode)) {
                                message = "Roles can not be selected as an export source.";
                            }
                            if (message != null) {
                                MessageDialogs.showError(getShell(), "Invalid export source", message);
                            }
                        }
                    } else {
                        MessageDialogs.showError(getShell(), "Invalid export source", "An export unit may only have one export source.");
                    }
                },
                !exportUnit.getSource().isServerBacked() && !exportUnit.getSource().isSchemaOnly(),
                false);
        }
        // Pushes the initial source into the picker, if any, and lays out the panel.
        refreshView();
    }

    /**
     * Server, database and whole-collection sources are the kinds the mongodump path accepts.
     */
    private static boolean isMongodumpSupported(ExportSource source) {
        return source instanceof ServerSource || source instanceof DatabaseSource || source instanceof WholeCollectionSource;
    }

    private void applySource(final Connection3 connection, ExportSource source, boolean scanned) {
        // isNew turns false only when a query source replaces one of the same query type, so the
        // change is reported as an updated query rather than a new source.
        boolean isNew = true;
        // Staleness is read from the old source before it is replaced.
        boolean wasStale = exportUnit.getSource().isStale();
        // For a collection-target export, a whole-collection source naming the same connection,
        // database and collection as the target is refused; the unit stays unchanged and nothing
        // is reported.
        if (source instanceof WholeCollectionSource && exportUnit.getTarget().isCollection()) {
            WholeCollectionSource collection = (WholeCollectionSource)source;
            ExportTargetDatabase target = exportUnit.getTarget().getCollection();
            if (collection.matches(target.getConnectionId(), target.getDatabaseName(), target.getCollectionName())) {
                MessageDialogs.showError(getShell(), "Invalid export source", "The source of a collection export cannot be the same as the target.");
                return;
            }
        } else if (source instanceof AggregationQuerySource && exportUnit.getSource() instanceof AggregationQuerySource) {
            AggregationQuerySource oldSource = (AggregationQuerySource)exportUnit.getSource();
            source = new AggregationQuerySource(
                source.getConnectionId(),
                source.getDatabaseName(),
                source.getCollectionName(),
                oldSource.getPipeline(),
                oldSource.getOptions());
            isNew = false;
        } else if (source instanceof FindQuerySource && exportUnit.getSource() instanceof FindQuerySource) {
            FindQuerySource oldSource = (FindQuerySource)exportUnit.getSource();
            source = new FindQuerySource(
                source.getConnectionId(),
                source.getDatabaseName(),
                source.getCollectionName(),
                oldSource.getQuery(),
                oldSource.getProjection(),
                oldSource.getSort(),
                oldSource.getSkip(),
                oldSource.getLimit(),
                oldSource.isAllowDiskUse(),
                oldSource.getCollation());
            isNew = false;
        }
        // The source is stored before refreshView so the picker shows the new source.
        exportUnit.setSource(source);
        refreshView();
        // Reports the caller's connection together with the staleness of the replaced source.
        resultConsumer.accept(new ExportSourceChange(connection, wasStale, scanned, isNew));
    }

    /**
     * layout(true, true) flushes cached sizes and lays out every descendant, since the picker's
     * label may change size.
     */
    public void refreshView() {
        if (sourcePicker != null) {
            sourcePicker.setSource(exportUnit.getSource());
        }
        layout(true, true);
    }
}
