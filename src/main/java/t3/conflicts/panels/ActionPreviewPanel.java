package t3.conflicts.panels;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMatcher;
import app.compare.FieldSelection;
import app.compare.ui.DocumentComparePanel;
import app.eldanex.gui.AppWindow;
import app.history.DiffSet;
import app.capture.ActionType;
import app.capture.CaptureId;
import app.restore.document.DocumentConverter;
import app.sync.changelog.sqlite.SqlDeleteChange;
import t3.store.client.CollectionStore;
import t3.store.client.StoreException;
import app.task.ActionExecutor;
import app.task.RequestBuilder;
import app.task.TaskContext;
import app.collection.history.ui.ConflictRow;
import app.utils.connman.Connection3;
import app.utils.docsview.QueryKind;
import app.utils.docsview.StaticDocumentsView;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.dock.tabs.TabItem2;

/**
 * Panel which allows the user to see the preview for a given
 * action
 *
 */
public class ActionPreviewPanel extends ScanPanel {

  public ActionPreviewPanel(final TabFolder2 parent, final int style, final Connection3 connection,
      final String dataSource, final CollectionStore store, final String scope, final TabItem2 cache) {

      super(parent, style, connection, dataSource, scope);

      this.store = store;

      // The layout is created before the panes, which are all children of this composite and are
      // switched by it.
      this.layout = new StackLayout();
      this.setLayout(layout);
      this.cache = cache;

      // The scan pane is created before startFetch can use the spinner.
      this.loadingPane = createScanPane(this);
      this.resultsView = createResultsView(this);
      // The results view receives the same TabItem2 as each comparison view created later.
      this.resultsView.setTabItem(cache);
      this.emptyPane = createEmptyPane(this);

      // We will start by displaying the empty pane
      this.layout.topControl = this.emptyPane;

      // The panel attaches itself to a new tab in the parent folder.
      final CTabItem tabItem = SwtUtils.createTabItem(parent, SWT.NONE);
      tabItem.setText("Action preview");
      tabItem.setControl(this);

      // Show the tab item
      parent.setSelection(tabItem);
      // setSelection does not fire a selection event, so the folder's listeners are notified by
      // hand.
      parent.notifyListeners(SWT.Selection, new Event());

  }

  /**
   * @see ScanPanel#resetView()
   */
  @Override
  public void resetView() {
    showControl(this.emptyPane, this.layout);
  }

  /**
   * Shows the documents in the set identified by captureId.
   *
   * @param captureId The document set
   */
  public void  showDocs(final CaptureId captureId) throws StoreException {
    // At most 100 entries are read for the capture id. Each one is cast to SqlDeleteChange below,
    // and any other type throws a ClassCastException.
    final List list = this.store.listEntries(scope,
        captureId,100);

    final List documentList = new ArrayList<>();
    for(SqlDeleteChange sqlDeleteChange : (List<SqlDeleteChange>) list) {
      documentList.add(t3.utils.uuid.DocumentConverter.toFieldTree(DocumentConverter.convert(sqlDeleteChange)));
    }

    resultsView.setDocumentList(documentList);
    // The toolbar is enabled only once documents are loaded.
    resultsView.setNavigationEnabled(true);

    showControl(resultsView, layout);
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

    // Starting a new fetch cancels the one still running, so at most one fetch from this panel is
    // live at a time.
    if(this.fetchTask != null && fetchTask.isRunning()) {
      fetchTask.cancel();
    }

    // The loading pane is shown and the spinner started before the asynchronous work begins.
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

    // setMulti(true) is what sets this preview apart from the restore conflicts request, which
    // uses false.
    TaskContext firstReq = new RequestBuilder().setConnManager(this.connection)
        .setAction(actionType).setTarget(captureId).setMulti(true).setConfig(comparisonConfig).build();
    this.fetchTask = new ActionExecutor(firstReq);
    // The future completes off the UI thread, so callers must move back to the UI thread before
    // touching widgets.
    return this.fetchTask.executeAsync();
  }

  /**
   * Shows the view which has the document comparison.
   *
   * @param context The context for the activity which yielded
   *   this result.
   * @param detail The selected action.
   */
  public void showComparison(final TaskContext context, final ConflictRow detail) {

    try {

      // The earlier comparison view is disposed so repeated results do not pile up children in the
      // stack.
      if( currentView != null ) {
        currentView.dispose();
      }


      this.currentView = new LinkedConflictsDiffView(this, this, QueryKind.DEFAULT,
          this.connection, true, true, context, detail);
      currentView.setTabItem(cache);

      final ComparisonConfig config = context.getConfig();

      DiffSet diffSet = context.getChangeLog();

      // Pending changes are refreshed before they are sorted and handed to the view.
      diffSet.refreshPending();

      this.currentView.setTargetConnection(this.connection);

      this.currentView.setPairs(diffSet.sortedPending());
      this.currentView.setTitle("Before", "After");

      this.currentView.setComparisonResult(config);
      this.currentView.setExtraList(diffSet.getFiltered());
      // Loading starts from the first change.
      this.currentView.loadFrom(0);

      showControl(this.currentView, this.layout);

    } catch (StoreException e) {
      // Wraps the checked exception so this method can run inside CompletableFuture or UI
      // callbacks.
      throw new CompletionException(e);
    }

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

    // V_SCROLL is requested and the bar then hidden at once.
    final Composite composite = new Composite(parent, SWT.V_SCROLL);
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

    // Hide the vertical scrollbar
    composite.getVerticalBar().setVisible(false);

    // The top and bottom labels both grab height, which keeps the icon and message vertically
    // centered.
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
    label.setText("Please select an action from the list to see its preview.");
    label.setAlignment(SWT.CENTER);
    final Label bottom = new Label(composite, SWT.NULL);
    bottom.setLayoutData(LayoutDataBuilder.createLabel().
        alignment(SWT.FILL, SWT.FILL).
        grab(true, true).
        build());

    return composite;

  }

  /**
   * Creates a new document view to show documents in this panel.
   *
   * @return The new document view.
   */
  private StaticDocumentsView createResultsView(final Composite composite) {

    final StaticDocumentsView sampleDocumentsView = new FindValueBar(this, composite, QueryKind.DEFAULT,
        AppWindow.getInstance().getConnectionManager(), AppProperties.getInstance().getDefaultCollectionView(),
        AppProperties.getInstance().getInitNumDocsInDocsView());
    return sampleDocumentsView;

  }

  /**
   * The layout for the scan panel. Needed so that we
   * can switch between views.
   */
  private final StackLayout layout;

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
   * The view used to show the documents of a set.
   */
  private final StaticDocumentsView resultsView;

  /**
   * The view used to show the comparison.
   */
  private DocumentComparePanel currentView;

  private final CollectionStore store;

  private final TabItem2 cache;

  @Override
  protected String loadingMessage() {
    return "Fetching changes. Please wait, this may take a while.";
  }

}
