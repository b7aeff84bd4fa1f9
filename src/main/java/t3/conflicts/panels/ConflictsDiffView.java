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
 * View which presents a diff of the restore conflicts.
 *
 */
class ConflictsDiffView extends DocumentComparePanel {


  /**
   * Initializes this view.
   *
   * @param owner The panel handling the refresh.
   * @param parent The parent displaying this view.
   * @param queryKind The query kind.
   * @param target The connection to use for operations.
   * @param showFlatten Whether we can flatten children.
   * @param showFullDocumentUpdate Whether we can do a full
   *   document update or only do a field update.
   * @param context The context for the activity which yielded
   *   this result.
   * @param selectedAction The selected action.
   */
  ConflictsDiffView(final RestoreConflictsPanel owner, final Composite parent, final QueryKind queryKind,
      final Connection3 target, final boolean showFlatten, final boolean showFullDocumentUpdate,
      final TaskContext context, final ConflictRow selectedAction)
  throws StoreException {

    // The owner and action are assigned after super returns, so they are null during the
    // superclass constructor.
    super(parent, queryKind, target, showFlatten, showFullDocumentUpdate, context);

    this.owner2 = owner;
    this.action = selectedAction;

  }

  /**
   * The refresh is handled by the {@link RestoreConflictsPanel}.
   * If no action is set, a message dialog is shown instead.
   */
  @Override
  public void refresh() {
    // With no selected action, refreshing only shows a notice and starts no fetch.
    if (this.action == null ) {
      MessageDialogs.showInformation(
        getShell(),
        "No action is selected",
        "Please select an action from the list to see conflicts."
      );
    } else {
      // The fields are copied into locals that the lambdas capture.
      RestoreConflictsPanel panel = this.owner2;
      ConflictRow row = this.action;
      // runWithErrorDialog covers errors from starting the fetch. Failures of the future itself
      // are handled in whenComplete.
      DialogRunnable.runWithErrorDialog(
                () -> panel.startFetch(row).whenComplete((context, ex) -> {
                    if(ex == null) {
                      // Result listeners run on the fetch completion thread, not on the UI thread.
                      panel.resultListeners.forEach((Consumer<Consumer>) l -> l.accept(context));
                      // Widgets can only be changed on the UI thread, so displaying the result is
                      // handed over to it.
                      SwtUtils.runInUiThread(() -> panel.showConflicts(context, row));
                    } else if(!(ex instanceof InterruptedTaskException)) {
                      SwtUtils.runInUiThread(() -> MessageDialogs.showError(
                                      getShell(),
                                      "Error",
                                      ex));
                    }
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
  final RestoreConflictsPanel owner2;

  }
