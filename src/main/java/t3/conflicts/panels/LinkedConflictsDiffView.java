package t3.conflicts.panels;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import app.compare.ui.DocumentComparePanel;
import app.history.DialogRunnable;
import t3.store.client.StoreException;
import app.task.TaskContext;
import app.collection.history.ui.ConflictRow;
import app.utils.InterruptedTaskException;
import app.utils.connman.Connection3;
import app.utils.docsview.QueryKind;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtUtils;

/**
 * View which presents the comparison of an action preview.
 *
 */
class LinkedConflictsDiffView extends DocumentComparePanel {

    /**
     * Initializes this view.
     *
     * @param owner              The panel handling the refresh.
     * @param parent             The parent displaying this view.
     * @param kind               The query kind.
     * @param target             The connection to use for operations.
     * @param showFlatten        Whether we can flatten children.
     * @param showFullDocumentUpdate Whether we can do a full document update or only do a field update.
     * @param context            The context for the activity which yielded this result.
     * @param selectedAction     The selected action.
     */
    LinkedConflictsDiffView(final ActionPreviewPanel owner, final Composite parent, final QueryKind kind,
                            final Connection3 target, final boolean showFlatten, final boolean showFullDocumentUpdate,
                            final TaskContext context, final ConflictRow selectedAction)
            throws StoreException {
        // The owner and action are assigned after super returns, so they are null during the
        // superclass constructor.
        super(parent, kind, target, showFlatten, showFullDocumentUpdate, context);
        this.owner3 = owner;
        this.action = selectedAction;
    }

    /**
     * The refresh is handled by the {@link ActionPreviewPanel}.
     * If no action is set, a message dialog is shown instead.
     */
    @Override
    public void refresh() {
        // With no selected action, refreshing only shows a notice and starts no fetch.
        if (this.action == null) {
            MessageDialogs.showInformation(
                    getShell(),
                    "No action is selected",
                    "Please select an action from the list to see conflicts."
            );
        } else {
            ActionPreviewPanel panel = this.owner3;
            ConflictRow row = this.action;
            // runWithErrorDialog covers errors from starting the fetch. Errors from the future are
            // dealt with inside handle.
            DialogRunnable.runWithErrorDialog(
                    () -> panel.startFetch(row).handle((context, ex) -> {
                        if (ex == null) {
                            // Result listeners run on the fetch completion thread, not on the UI
                            // thread.
                            panel.resultListeners.forEach((Consumer<Consumer>) l -> l.accept(context));
                            // Widgets can only be changed on the UI thread, so showing the
                            // comparison is handed over to it.
                            SwtUtils.runInUiThread(() -> panel.showComparison(context, row));
                        } else if (!(ex instanceof InterruptedTaskException)) {
                            SwtUtils.runInUiThread(() -> MessageDialogs.showError(
                                    getShell(),
                                    "Error",
                                    ex));
                        }
                        // The null result swallows the exception, so later stages never see the
                        // failure.
                        return null;
                    }),
                    getShell());
        }
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Private implementation
    //
    /////////////////////////////////////////////////////////////////////

    /**
     * The currently selected action.
     */
    final ConflictRow action;

    /**
     * The owning panel.
     */
    final ActionPreviewPanel owner3;
}
