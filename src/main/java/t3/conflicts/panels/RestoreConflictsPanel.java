package t3.conflicts.panels;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMatcher;
import app.compare.FieldSelection;
import app.compare.ui.DocumentComparePanel;
import app.history.DiffSet;
import app.capture.ActionType;
import app.capture.CaptureId;
import t3.store.client.StoreException;
import app.task.ActionExecutor;
import app.task.RequestBuilder;
import app.task.TaskContext;
import app.collection.history.ui.ConflictRow;
import app.collection.history.ui.ConflictStatus;
import app.utils.connman.Connection3;
import app.utils.docsview.QueryKind;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.dock.tabs.TabItem2;

/**
 * Panel which calculates the restore conflicts of an action and
 * shows the results.
 *
 */
public class RestoreConflictsPanel extends ScanPanel {

  /**
   * Constructs the panel.
   *
   * @param parent The parent container.
   * @param style The style to use for our panel.
   * @param connection The connection to use for our panel.
   * @param dataSource The data source to use.
   * @param scope The scope to use.
   * @param cache The cache passed to the comparison view.
   */
  public RestoreConflictsPanel(final TabFolder2 parent, final int style, final Connection3 connection,
      final String dataSource, final String scope, final TabItem2 cache) {

    // The layout field is initialized in its declaration, so it already exists when setLayout is
    // called here.
    super(parent, style, connection, dataSource, scope);
    this.setLayout(layout);
    this.cache = cache;
    // The scan pane must exist before startFetch, which starts its spinner.
    this.loadingPane = createScanPane(this);

    // The success pane creates statusLabel, so it has to exist before updateTimestamp is called
    // from showConflicts.
    this.successPane = createSuccessPane(this);

    this.emptyPane = createEmptyPane(this);

    // We will start by displaying the empty pane
    this.layout.topControl = this.emptyPane;

    // Unlike ActionPreviewPanel, this tab is not selected when it is created.
    final CTabItem tabItem = SwtUtils.createTabItem(parent, SWT.NONE);
    tabItem.setText("Calculate restore conflicts");
    tabItem.setControl(this);

  }

  /**
   * @see ScanPanel#resetView()
   */
  @Override
  public void resetView() {
    showControl(this.emptyPane, this.layout);
  }

  /**
   * Indicates whether a fetch is currently executing.
   *
   * @return Whether a fetch is executing.
   */
  public boolean isRunning() {
    return fetchTask != null && fetchTask.isRunning();
  }

  public void cancel() {
    if(fetchTask != null && fetchTask.isRunning()) {
      fetchTask.cancel();
    }
  }

  /**
   * @see ScanPanel#startFetch(ConflictRow)
   */
  @Override
  public CompletableFuture<TaskContext> startFetch(ConflictRow entry) throws StoreException {

    // Any fetch still running is cancelled, so results from an older selection are not produced
    // alongside new ones.
    if(this.fetchTask != null && fetchTask.isRunning()) {
      fetchTask.cancel();
    }

    showControl(this.loadingPane, this.layout);
    spinner.startAnimation();

    // Source and target describe the same data source and scope, with empty "{}" arguments.
    CollectionConfig source = new CollectionConfig(
     connection.getId(), dataSource, scope, "{}", "{}");

    CollectionConfig target = new CollectionConfig(
           connection.getId(), dataSource, scope, "{}", "{}");

    ComparisonConfig comparisonConfig =  new ComparisonConfig( source, target, true,
          new FieldMatcher(), FieldSelection.ALL_FIELDS, new FieldMatcher(), new FieldMatcher());

    CaptureId captureId = entry.document.getColumn();

    ActionType actionType = entry.document.getActionType();

    // setMulti(false) is what sets this request apart from the action preview.
    TaskContext firstReq = new RequestBuilder().setConnManager(this.connection)
            .setAction(actionType).setTarget(captureId).setMulti(false).setConfig(comparisonConfig).build();
    this.fetchTask = new ActionExecutor(firstReq);
    // The future completes off the UI thread, so callers must move back to the UI thread before
    // touching widgets.
    return this.fetchTask.executeAsync();
  }

  /**
   * Shows either the success pane or the diff of the conflicts.
   *
   * @param context The context for the activity which yielded
   *   this result.
   * @param detail The selected action.
   */
  public void showConflicts(final TaskContext context, final ConflictRow detail) {

    try {

      // The previous view is disposed before the new one is created.
      if( currentView != null ) {
        currentView.dispose();
      }

      // The view is created even when the success pane is shown instead.
      this.currentView = new ConflictsDiffView(this, this, QueryKind.DEFAULT,
          this.connection, true, true, context, detail);
      currentView.setTabItem(cache);

      final DiffSet diffSet = context.getChangeLog();

      ActionType actionType = context.getAction();

      final ComparisonConfig config = context.getConfig();

      final CollectionConfig targetConfig = config.getTargetConfig();

      // With no entries, the selected row is marked as having no conflicts and the time is shown;
      // otherwise the diff is shown.
      if(diffSet.getEntries().isEmpty()) {

        // This writes the status straight onto the selected row object.
        detail.conflictState = ConflictStatus.NO_CONFLICTS;
        // The timestamp is refreshed so the message shows when this check finished.
        updateTimestamp();
        showControl(this.successPane, this.layout);

      } else {

        detail.conflictState = ConflictStatus.CONFLICTS_EXIST;

        diffSet.refreshPending();

        this.currentView.setTargetConnection(this.connection);

        this.currentView.setPairs(diffSet.sortedPending());
        // For updates, the left side combines collection history with live data; other actions
        // show history alone.
        if(actionType == ActionType.Update) {
          this.currentView.setTitle("Virtual document (Collection History + Live data)", targetConfig.getCollectionName());
        } else {
          this.currentView.setTitle("Collection History", targetConfig.getCollectionName());
        }


        this.currentView.setComparisonResult(config);
        this.currentView.setExtraList(diffSet.getFiltered());
        // Unlike the action preview view, this view is also given the raw entries.
        this.currentView.setStatusFilter(diffSet.getEntries());
        this.currentView.loadFrom(0);

        showControl(this.currentView, this.layout);

      }

    } catch (StoreException e) {
      // Wraps the checked exception so this method can run inside CompletableFuture or UI
      // callbacks.
      throw new CompletionException(e);
    }

  }

  /**
   * Adds a new done listener to this panel. Listeners are notified
   * when the user clicks the "stop scan" button.
   *
   * @param listener The listener in question.
   */
  public void addDoneListener(final Runnable listener) {
    doneListeners.add(listener);
  }

  /////////////////////////////////////////////////////////////////////
  //
  // Private implementation
  //
  /////////////////////////////////////////////////////////////////////

  /**
   * Creates the empty panel which the user sees when no
   * action has been selected
   *
   *
   * @param parent The parent panel holding us.
   *
   * @return The empty panel.
   */
  private Composite createEmptyPane(final Composite parent) {

    final Composite composite = new Composite(parent, SWT.V_SCROLL);
    // Gives a layout with no spacing, which is what the other panes build by hand.
    composite.setLayout(GridLayoutBuilder.withoutSpacing().build());

    composite.setLayoutData(LayoutDataBuilder.create().
        alignment(SWT.FILL, SWT.FILL).
        span(1, 1).
        grab(true, true).
        build());

    // Hide the vertical scrollbar
    composite.getVerticalBar().setVisible(false);

    final Label top = new Label(composite, SWT.NULL);
    top.setLayoutData(LayoutDataBuilder.createLabel().
        alignment(SWT.FILL, SWT.FILL).
        grab(true, true).
        build());
    final Label bullet = new Label(composite, SWT.NONE);
    bullet.setImage(IconRegistry2.getIcon(GuiIcon.Info));
    bullet.setLayoutData(LayoutDataBuilder.createLabel().
        alignment(SWT.FILL, SWT.CENTER).
        grab(true, false).
        build());
    bullet.setAlignment(SWT.CENTER);
    final Label label = new Label(composite, SWT.WRAP);
    label.setLayoutData(LayoutDataBuilder.createLabel().
        alignment(SWT.CENTER, SWT.CENTER).
        grab(true, false).
        build());
    label.setText("Please select an action from the list to see conflicts.");
    label.setAlignment(SWT.CENTER);
    final Label bottom = new Label(composite, SWT.NULL);
    bottom.setLayoutData(LayoutDataBuilder.createLabel().
        alignment(SWT.FILL, SWT.FILL).
        grab(true, true).
        build());

    return composite;

  }

  /**
   * Creates the success panel which the user sees when no
   * restore conflicts were found.
   *
   * @param parent The parent of this panel.
   *
   * @return The success panel.
   */
  private Composite createSuccessPane(final Composite parent) {

    final Composite composite = new Composite(parent, SWT.NONE);

    composite.setLayout(GridLayoutBuilder.create().
        columns(1).
        equalWidthColumns(false).
        spacing(0, 0).
        marginSize(0, 0).
        margins(0, 0, 0, 0).
        build());

    composite.setLayoutData(LayoutDataBuilder.create().
        alignment(SWT.FILL, SWT.FILL).
        span(1, 1).
        grab(true, true).
        build());

    // Spacer
    final Label spacer1 = new Label(composite, SWT.NONE);
    spacer1.setLayoutData(LayoutDataBuilder.createLabel().
        alignment(SWT.FILL, SWT.FILL).
        grab(true, true).
        build());

    // The image
    final Label smiley = new Label(composite, SWT.WRAP);
    smiley.setImage(IconRegistry2.getIcon(GuiIcon.Success));
    smiley.setLayoutData(LayoutDataBuilder.createLabel().
        alignment(SWT.CENTER, SWT.CENTER).
        grab(true, false).
        build());

    // The status message
    this.statusLabel = new Label(composite, SWT.WRAP);

    // The default height hint lets the wrapping label ask for its full text height.
    this.statusLabel.setLayoutData(LayoutDataBuilder.createLabel().
        size(-1, SWT.DEFAULT).
        alignment(SWT.CENTER, SWT.CENTER).
        grab(true, false).
        build());

    // The label text must be set here, because the pane can be laid out before any check has run.
    updateTimestamp();

    this.statusLabel.setAlignment(SWT.CENTER);

    // Spacer
    final Label spacer2 = new Label(composite, SWT.NONE);
    spacer2.setLayoutData(LayoutDataBuilder.createLabel().
        alignment(SWT.FILL, SWT.FILL).
        grab(true, true).
        build());

    return composite;

  }

  /**
   * Updates the success label with the current time.
   */
  private void updateTimestamp() {
    // This uses local time in the default locale, not the display zone from the application
    // settings.
    final String date = LocalDateTime.now().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM));
    // The "\n" splits the message over two lines inside the wrapping label.
    this.statusLabel.setText("No restore conflicts found as of "
      + date + ".\nThis action is safe to restore.");
  }

  /**
   * The layout for the scan panel. Needed so that we
   * can switch between views.
   */
  private final StackLayout layout = new StackLayout();

  /**
   * The empty view shown when no action is selected
   * yet.
   */
  private final Composite emptyPane;

  /**
   * The pane shown when we are loading data.
   */
  private final Composite loadingPane;

  /**
   * The pane with the success message.
   */
  private final Composite successPane;

  /**
   * The label for the restore conflict status.
   */
  private Label statusLabel;

  /**
   * The view used to show the conflicts.
   */
  private DocumentComparePanel currentView;

  private final TabItem2 cache;

  @Override
  protected String loadingMessage() {
    return "Calculating restore conflicts. Please wait, this may take a while.";
  }

}
