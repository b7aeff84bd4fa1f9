/*
 * Shows one page of compare results as two read-only document trees, source on the left and target
 * on the right, with a strip between them where connectors for matched fields are drawn.
 * loadDocuments runs the executor off the UI thread. It then rebuilds sourceDocs and targetDocs
 * from the returned pairs on the UI thread, shows the page and reattaches the line painter. Every
 * connector routine draws through one GC on linesComposite, so createViews must build that
 * composite before the constructor body runs. The left and right IdSets record which selected
 * documents are marked for each side.
 */
package app.compare.ui;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.capture.ActionType;
import app.restore.model.DocumentKey;
import app.task.ActionExecutor;
import app.task.TaskContext;
import app.utils.InterruptedTaskException;
import app.utils.Platform2;
import app.utils.TreeUtils;
import t3.utils.uuid.BsonUtils;
import app.utils.docsview.KeyOrder;
import app.utils.docsview.QueryKind;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * UI panel that displays two synchronized document trees side by side for a compare operation.
 *
 * <p>The panel shows source and target document data, supports filtering by status,
 * manages selections and renders connecting lines.</p>
 */
public class DocumentComparePanel extends SyncViewContainer {

  /**
   * Document keys marked for the left side. The markSelection methods add and remove keys here and
   * in rightSelection together, so a key can end up in one set or in both.
   */
  final app.restore.model.IdSet leftSelection = app.restore.model.IdSet.create();
  final app.restore.model.IdSet rightSelection = app.restore.model.IdSet.create();
  private final ActionType mode;

  /**
   * Replaced by reference in setStatusFilter. Its size becomes totalCount at the start of each
   * non-empty load.
   */
  private app.restore.model.IdSet currentFilter = app.restore.model.IdSet.create();
  private final GC graphics;
  /**
   * Only markDirty sets this, and nothing in this class resets it.
   */
  boolean dirty = false;
  /**
   * Built in createProgressBar, so updatePageLabel relies on that having run first.
   */
  private CLabel countLabel;


  /**
   * Cancelled before each new load, by cancelOperation, and by the dispose listener.
   */
  private final ActionExecutor presenter;

  /**
   * Creates a new document compare panel bound to the given connection and task context.
   */
  public DocumentComparePanel(Composite parent, QueryKind owner, app.utils.connman.Connection3 connection, boolean enableContinuousQuery, boolean disableReload, TaskContext taskContext) throws t3.store.client.StoreException {
    super(parent, owner, enableContinuousQuery, disableReload);

    // The GC draws on linesComposite, so this constructor relies on the superclass having already
    // built that composite through createViews. The GC is owned here and released when the panel
    // is disposed.
    this.graphics = new GC(linesComposite);
    // Used by readPageSize as the first fallback when the page-size combo holds no number.
    this.targetConnection = connection;
    this.presenter = new ActionExecutor(taskContext);
    // Kept so updateLocationLabels can choose the source header text.
    this.mode = taskContext.getAction();

    // Stops any running load and frees the GC when the panel goes away. The dispose override also
    // frees the GC.
    addDisposeListener(e -> {
      presenter.cancel();
      graphics.dispose();
    });
  }

  @Override
  public void dispose() {
    // The GC is released before the superclass disposes the children. Any exception from that step
    // is swallowed so that super.dispose still runs.
    try {
      graphics.dispose();
    } catch (Exception e) {
    }

    super.dispose();
  }

  /**
   * Marks the compare panel as dirty.
   */
  public void markDirty() {
    this.dirty = true;
  }

  /**
   * Returns the current status filter for displayed document pairs.
   */
  public app.restore.model.IdSet getCurrentFilter() {
    return currentFilter;
  }

  @Override
  public void updateLocationLabels(CollectionConfig source, CollectionConfig target) {

    if (t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull(sourceLabel) || t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull(targetLabel)) {
      return;
    }
    
    // The source parameter is not read. The source header text depends only on the task's action
    // type.
    if (mode == ActionType.Update) {
      sourceLabel.setText("Virtual document (Collection History + Live data)");
    } else {
      sourceLabel.setText("Collection History");
    }

    targetText = target.getCollectionName();
    // Names of 40 or more characters are shortened to keep the header narrow. The full shortened
    // text is also set as the tooltip.
    int maxLen = 40;

    if (targetText.length() >= maxLen) {
      StringBuilder builder = new StringBuilder();
      // sideLen is (40 - 3) / 2 = 18. A 50-character name therefore becomes its first 18
      // characters, "..." and its last 18, which is 39 characters in all.
      int sideLen = (maxLen - "...".length()) / 2;
      builder.append(targetText.substring(0, sideLen));
      builder.append("...");
      builder.append(targetText.substring(targetText.length() - sideLen));
      targetText = builder.toString();
    }

    targetLabel.setText(targetText);
    targetLabel.setToolTipText(targetText);
  }

  /**
   * Updates the panel header labels with explicit source and target text.
   */
  public void setTitle(String source, String target) {

    if (t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull(sourceLabel) || t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull(targetLabel)) {
      return;
    }
    
    sourceLabel.setText(source);

    targetText = target;
    int maxLen = 40;

    // Same truncation rule as updateLocationLabels. The source text is used exactly as given.
    if (targetText.length() >= maxLen) {
      StringBuilder builder = new StringBuilder();
      int sideLen = (maxLen - "...".length()) / 2;
      builder.append(targetText.substring(0, sideLen));
      builder.append("...");
      builder.append(targetText.substring(targetText.length() - sideLen));
      targetText = builder.toString();
    }

    targetLabel.setText(targetText);
    targetLabel.setToolTipText(targetText);
  }

  /**
   * Sets the status filter used when rendering compare results.
   */
  public void setStatusFilter(app.restore.model.IdSet currentFilter) {

    this.currentFilter = currentFilter;
  }

  @Override
  public void loadPage(int pageNo, int pageSize) {
    loadDocuments(pageNo, pageSize);
  }

  @Override
  public void reloadPage(int pageNo) {
    // Reuses the page size already held by the superclass rather than reading the combo again.
    loadFrom(pageNo);
  }

  public void loadFrom(int pageNo) {
    loadDocuments(pageNo, pageSize);
  }

  /**
   * Loads a requested page of document pairs from the compare result set.
   */
  public void loadDocuments(int pageNo, int pageSize) {

    // Only one load runs at a time. A newer request cancels the older one, and the older one's
    // InterruptedTaskException is then ignored in exceptionally below.
    if (presenter.isRunning()) {
      presenter.cancel();
    }

    // A page index at or past the pair count is treated as an empty result. Both trees get "empty"
    // roots, and the page is shown later on the UI queue.
    if (pageNo >= pairs.size()) {
      finishOperation();
      getDisplay().asyncExec(() -> {
        sourceDocs = ContainerNode.of("empty");
        targetDocs = ContainerNode.of("empty");
        showPage(pageNo);
      });
      // Runs right away, before the queued showPage, and no line painter is added for the empty
      // page.
      removeListeners();
      return;
    }

    showStatus("Retrieving documents...", false);
    setControlsEnabled(false);

    // The count comes from the status filter, not from pairs, so it can differ from the figure
    // shown in the count label.
    totalCount = currentFilter.size();

    ((java.util.concurrent.CompletableFuture<TaskContext>) presenter.execute(pageNo, pageSize, pairs)).thenAccept(action -> {

      // The result arrives on the executor's thread. The two hops back to the UI thread each
      // recheck disposal, because the panel can be closed while the tasks wait in the queue.
      t3.utils.widgets.SwtUtils.runInUiThread(() -> {
        if (isDisposed()) {
          return;
        }

        Display display = getDisplay();
        if (display.isDisposed()) {
          return;
        }

        display.asyncExec(() -> {
          if (isDisposed()) {
            return;
          }

          finishOperation();
          sourceDocs = ContainerNode.of("Source");
          targetDocs = ContainerNode.of("Target");
          // Cleared before the new documents are added, so items from the previous page do not
          // remain.
          items.clear();
          
          // Each pair adds one document to each side in the same order, which keeps the two trees
          // aligned row by row.
          for (DocumentPair pair : (List<DocumentPair>) action.getResults()) {
            sourceDocs.addDocument(pair.getSourceDoc());
            targetDocs.addDocument(pair.getTargetDoc());
          }

          showPage(pageNo);
        });
      });
    }).thenRun(() -> {
      // Chained after thenAccept, so the painter is attached only after a successful result. A
      // failure skips this step and goes to exceptionally.
      t3.utils.widgets.SwtUtils.asyncExecOnDisplay(() -> {
        addLinePainter();
        redrawLines();
      });
    }).exceptionally(ex -> {
      // exceptionally is attached at the end of the chain, so it receives failures from the task
      // and from both callbacks. The cause is tested because those failures arrive wrapped.
      // Cancellation is dropped silently, and any other error ends the operation and shows a
      // dialog.
      if (!(ex.getCause() instanceof InterruptedTaskException)) {
        t3.utils.widgets.SwtUtils.runInUiThread(() -> {
          if (!isDisposed()) {
            finishOperation();
            MessageDialogs.showError(getShell(), "Operation error", ex.getCause());
          }
        });
      }
      return null;
    });
  }

  @Override
  protected void updatePageLabel(int pageNo) {
    super.updatePageLabel(pageNo);

    // Formats with US grouping, so 12345 pairs show as "Total number: 12,345".
    String total = NumberFormat.getNumberInstance(Locale.US).format(pairs.size());
    this.countLabel.setText("Total number: " + total);
    // The label's width changes with the number, so the parent is laid out again to make room.
    this.countLabel.getParent().layout(true, true);
  }

  /**
   * Applies the compare result configuration to the visible projection rules and filter state.
   */
  @Override
  public void setComparisonResult(ComparisonConfig comparison) {

    // Splits the comparison config across four settings: the effective match fields become the
    // filter root, the compare mode becomes the status filter, compared fields are expanded and
    // ignored fields are collapsed.
    this.comparison = comparison;
    this.setFilterRoot(comparison.getEffectiveMatchFields());
    this.setStatusFilter(comparison.getCompareMode());
    this.setExpandedRoot(comparison.getComparisonFields());
    this.setCollapsedRoot(comparison.getIgnoredFields());
  }

  @Override
  protected void createSyncBar(Composite parent) {

    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayout(GridLayoutBuilder.create()
        .columns(2)
        .margins(0, 0, 5, 0)
        .build());
    // A fixed 45-pixel-high strip that spans three grid cells and holds the toolbar built by
    // createToolbar.
    panel.setLayoutData(LayoutDataBuilder.create()
        .alignment(SWT.FILL, SWT.CENTER)
        .hint(-1, 45)
        .span(3, 1)
        .grab(true, false)
        .build());

    createToolbar(panel);
  }

  @Override
  protected void createButtonPanels(Composite parent) {

    sourceButtonPanel = new Composite(parent, SWT.NONE);
    sourceButtonPanel.setLayoutData(LayoutDataBuilder.create()
        .grab(true, false)
        .build());
    sourceButtonPanel.setLayout(GridLayoutBuilder.create()
        .columns(3)
        .equalWidthColumns(false)
        .marginSize(0, 0)
        .margins(0, 5, 5, 5)
        .build());

    sourceLabel = new CLabel(sourceButtonPanel, SWT.NONE);
    sourceLabel.setImage(IconRegistry2.getIcon(GuiIcon.CollectionHistory));
    sourceLabel.setText("Collection History");
    sourceLabel.setLayoutData(LayoutDataBuilder.create()
        .alignment(SWT.FILL, SWT.CENTER)
        .grab(true, false)
        .build());

    // An empty label fills the cell between the source and target header panels.
    Label gap = new Label(parent, SWT.NONE);
    gap.setLayoutData(LayoutDataBuilder.create()
        .build());

    targetButtonPanel = new Composite(parent, SWT.NONE);
    targetButtonPanel.setLayoutData(LayoutDataBuilder.create()
        .grab(true, false)
        .build());
    targetButtonPanel.setLayout(GridLayoutBuilder.create()
        .columns(3)
        .equalWidthColumns(false)
        .marginSize(0, 0)
        .margins(0, 5, 5, 5)
        .build());
    targetLabel = new CLabel(targetButtonPanel, SWT.NONE);
    targetLabel.setImage(IconRegistry2.getIcon(GuiIcon.Collection));
    targetLabel.setLayoutData(LayoutDataBuilder.create()
        .alignment(SWT.FILL, SWT.CENTER)
        .grab(true, false)
        .build());
    // Only the target label is forced to left alignment. Its text is set later by
    // updateLocationLabels or setTitle.
    targetLabel.setAlignment(SWT.LEFT);
  }

  @Override
  protected void cancelOperation() {
    super.cancelOperation();

    // Guards against the superclass calling this before the constructor has assigned presenter.
    if (this.presenter != null) {
      this.presenter.cancel();
      finishOperation();
    }
  }

  @Override
  protected int readPageSize() {
    int size = 0;
    // Text that is not a number falls back to the connection's default and then to the application
    // default. The fallback value is still clamped below.
    try {
      size = Integer.parseInt(pageSizeCombo.getText());
    } catch (NumberFormatException e) {
      if (targetConnection != null) {
        size = targetConnection.getSettings().getInitNumDocsInDocsView();
      } else {
        size = AppProperties.getInstance().getInitNumDocsInDocsView();
      }
    }

    // Keeps the size within 1..1000 and writes the clamped value back to the combo, so "0" becomes
    // 1 and "5000" becomes 1000.
    if (size < 1) {
      size = 1;
      pageSizeCombo.setText("" + size);
    } else if (size > 1000) {
      size = 1000;
      pageSizeCombo.setText("" + size);
    }

    return size;
  }

  @Override
  protected void applyVisibleStates() {
  }

  @Override
  protected void createViewMenu(Composite target) {

    Menu popupMenu = new Menu(getShell(), SWT.POP_UP);
    // The menu belongs to the shell, not to this panel, so it is disposed together with the panel
    // here.
    addDisposeListener(e -> popupMenu.dispose());

    differingFieldsItem = new MenuItem(popupMenu, SWT.CHECK);
    differingFieldsItem.setText("Show differing fields only");
    differingFieldsItem.setSelection(false);
    differingFieldsItem.addSelectionListener(new DiffRefreshListener(this));

    Label viewOptsLabel = new Label(target, SWT.NONE);
    viewOptsLabel.setText("View Options \u25BC");
    viewOptsLabel.setToolTipText("Select view options");
    viewOptsLabel.addMouseListener(new MenuPopupListener(this, viewOptsLabel, target, popupMenu));

    Label separator = new Label(target, SWT.SEPARATOR | SWT.VERTICAL);
    separator.setLayoutData(LayoutDataBuilder.create()
        .hint(8, 16)
        .alignment(SWT.CENTER, SWT.CENTER)
        .grab(false, false)
        .build());

    ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(target);
    ToolItem legendItem = new ToolItem(toolBar, SWT.PUSH);
    legendItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowLegend));
    legendItem.setText("Show Legend");
    legendItem.addSelectionListener(new LegendListener(this));
  }

  public void bindChangeListener(Consumer listener) {
    // The source and target trees each get a different listener type, and both wrap the same
    // consumer.
    sourceView.getTreeView().addSelectionListener(new SelectionCountListener(this, listener));
    targetView.getTreeView().addSelectionListener(new SelectionChangeListener(this, listener));
  }

  @Override
  void createViews(BsonUtils settings, boolean showUnique) {

    sourceView = new ProjectionPanel(this, owner, this, settings);
    sourceView.initTreeView(false, showUnique, true);
    sourceView.setLayoutData(LayoutDataBuilder.create()
        .grab(true, true)
        .build());
    sourceView.getTreeView().getKeyColumn().getColumn().setText("Key");
    sourceView.getTreeView().getValueColumn().getColumn().setText("Value");
    sourceView.getTreeView().getTypeColumn().getColumn().setText("Type");
    sourceView.getTreeView().getTree().addSelectionListener(new TreeItemSelectListener(this));
    // The tree's default key and traverse handling is removed first, so the compare panel's own
    // key listener is the one that reacts.
    sourceView.getTreeView().removeKeyAndTraverseListeners();
    sourceView.getTreeView().getTree().addKeyListener(new DocumentCompareKeyListener(this));
    sourceView.getTreeView().getTree().addFocusListener(new FocusGainedListener(this));
    sourceView.getTreeView().setKeyOrder(KeyOrder.Alphabetical);
    sourceView.getTreeView().setEditable(false);
    activeView = sourceView;

    // Created between the two trees so that creation order places it in the middle. It has no
    // layout because it only hosts painted connectors, and double buffering keeps repaints from
    // flickering.
    linesComposite = new Composite(this, SWT.DOUBLE_BUFFERED);
    linesComposite.setLayout(null);
    linesComposite.setLayoutData(LayoutDataBuilder.create()
        .grab(false, true)
        .build());

    targetView = new ProjectionPanel(this, owner, this, settings);
    targetView.initTreeView(false, showUnique, true);
    targetView.setLayoutData(LayoutDataBuilder.create()
        .grab(true, true)
        .build());
    targetView.getTreeView().getKeyColumn().getColumn().setText("Key");
    targetView.getTreeView().getValueColumn().getColumn().setText("Value");
    targetView.getTreeView().getTypeColumn().getColumn().setText("Type");
    targetView.getTreeView().getTree().addSelectionListener(new TreeSelectionSync(this));
    targetView.getTreeView().removeKeyAndTraverseListeners();
    targetView.getTreeView().getTree().addKeyListener(new TreeKeyListener(this));
    targetView.getTreeView().getTree().addFocusListener(new FocusRefreshListener(this));
    targetView.getTreeView().setKeyOrder(KeyOrder.Alphabetical);
    targetView.getTreeView().setEditable(false);

    if (ThemeSettings.instance.isThemeApplied() && Platform2.isWindows()) {
      // Requires each tree to have at least one EraseItem listener already. The first one is
      // swapped for createScrollListener when a theme is applied on Windows.
      sourceView.getTreeView().getTree().removeListener(SWT.EraseItem, sourceView.getTreeView().getTree().getListeners(SWT.EraseItem)[0]);
      targetView.getTreeView().getTree().removeListener(SWT.EraseItem, targetView.getTreeView().getTree().getListeners(SWT.EraseItem)[0]);

      sourceView.getTreeView().getTree().addListener(SWT.EraseItem, createScrollListener());
      targetView.getTreeView().getTree().addListener(SWT.EraseItem, createScrollListener());
    }

    // Linked in both directions, so scrolling either tree moves the other.
    linkScrollBars(sourceView, targetView);
    linkScrollBars(targetView, sourceView);
  }

  @Override
  protected void ensureListeners() {
    // Both holders are built once, with one shared action set, and later calls do nothing.
    if (sourceListener == null && targetListener == null) {
      ActionSet actions = new ActionSet(ActionSet.EXPAND, ActionSet.COLLAPSE, ActionSet.COPY_KEY, ActionSet.COPY_VALUE, ActionSet.COPY_PATH, ActionSet.COPY_FIELD, ActionSet.COPY_DOCUMENT, ActionSet.FIND);
      sourceListener = new SyncViewHolder(sourceView, this, actions);
      targetListener = new SyncViewHolder(targetView, this, actions);
      sourceView.getTreeView().addListener(sourceListener);
      targetView.getTreeView().addListener(targetListener);
    }
  }

  @Override
  protected Composite createProgressBar() {

    progressComposite = new Composite(this, 0);
    progressComposite.setLayoutData(LayoutDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .span(21, 1)
        .grab(true, false)
        .build());
    progressComposite.setLayout(GridLayoutBuilder.create()
        .columns(4)
        .equalWidthColumns(false)
        .spacing(5, 0)
        .marginSize(0, 0)
        .margins(3, 3, 2, 2)
        .build());

    // The toolbar, progress bar, status label and count label fill the four columns in that order.
    // The cancel toolbar and progress bar start hidden.
    progressToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(progressComposite);
    progressToolBar.setVisible(false);

    ToolItem cancelItem = new ToolItem(progressToolBar, SWT.PUSH);
    cancelItem.setImage(cancelImage);
    cancelItem.addSelectionListener(new WidgetSelectListener(this));

    progressBar = new ProgressBar(progressComposite, SWT.HORIZONTAL);
    progressBar.setLayoutData(LayoutDataBuilder.create()
        .alignment(SWT.FILL, SWT.CENTER)
        .span(1, 1)
        .grab(false, false)
        .build());
    progressBar.setVisible(false);

    statusLabel = new Label(progressComposite, SWT.NONE);
    statusLabel.setLayoutData(LayoutDataBuilder.create()
        .alignment(SWT.BEGINNING, SWT.CENTER)
        .span(1, 1)
        .grab(false, false)
        .build());

    // Grabs the spare width and aligns right, which pushes the total to the far end of the row.
    countLabel = new CLabel(progressComposite, SWT.NONE);
    countLabel.setLayoutData(LayoutDataBuilder.create()
        .alignment(SWT.RIGHT, SWT.CENTER)
        .grab(true, false)
        .build());
    countLabel.setText("Total number: - ");
    countLabel.setImage(IconRegistry2.getIcon(GuiIcon.Count));

    return progressComposite;
  }

  @Override
  void addLinePainter() {

    if (t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull(this.linesComposite)) {
      return;
    }

    // loadDocuments calls this after every successful page load, so the old listeners are cleared
    // before new ones are attached.
    removeListeners();
    linePainter = new ConnectorPaintListener(this);
    this.linesComposite.addPaintListener(linePainter);

    // One listener instance is registered on both viewers.
    expansionListener = new TreeExpansionSyncListener(this);
    sourceView.getTreeView().getViewer()
        .addTreeListener(expansionListener);
    targetView.getTreeView().getViewer()
        .addTreeListener(expansionListener);
  }

  public app.restore.model.IdSet getLeftSelection() {
    return leftSelection;
  }

  public app.restore.model.IdSet getRightSelection() {
    return rightSelection;
  }

  /**
   * All three mark methods read the source tree's selection, and an empty selection changes
   * neither set. Each selected item is resolved to its document's key.
   */
  public void markSelectionLeftOnly() {
    TreeItem[] selection = sourceView.getTreeView().getTree().getSelection();
    if (selection.length == 0) return;

    for (TreeItem item : selection) {
      DocumentField key = (DocumentField) item.getData();
      DocumentField2 doc = key.getDocument();
      rightSelection.removeId(DocumentKey.of(doc)); // remove from right
      leftSelection.addId(DocumentKey.of(doc)); // add to left-only
    }
  }
  
  /**
   * Puts the key of each selected document in both sets.
   */
  public void markSelectionShared() {

    TreeItem[] selection = sourceView.getTreeView().getTree().getSelection();

    if (selection.length == 0) return;

    for (TreeItem item : selection) {
      DocumentField key = (DocumentField) item.getData();
      DocumentField2 doc = key.getDocument();
      leftSelection.addId(DocumentKey.of(doc));
      rightSelection.addId(DocumentKey.of(doc));
    }
  }

  /**
   * The reverse of markSelectionLeftOnly: keys leave the left set and join the right set.
   */
  public void markSelectionRightOnly() {

    TreeItem[] selection = sourceView.getTreeView().getTree().getSelection();

    if (selection.length == 0)
      return;

    for (TreeItem item : selection) {
      DocumentField key = (DocumentField) item.getData();
      DocumentField2 doc = key.getDocument();
      leftSelection.removeId(DocumentKey.of(doc));
      rightSelection.addId(DocumentKey.of(doc));
    }
  }

  /**
   * Broad lines are painted first, then a small filled dot in black, or white under a dark theme,
   * at the midpoint of each connector.
   */
  public void drawDotConnectors() {

    this.drawLineConnectors();

    List<PointPair> connectors = this.collectConnectorPoints();

    for (PointPair pair : connectors) {
      // A pair missing either endpoint ends the method, so later pairs and the final redraw are
      // skipped. The same applies in the cross and arrow variants.
      if (pair.start == null || pair.end == null) {
        return;
      }

      graphics.setAntialias(SWT.ON);
      boolean darkMode = ThemeSettings.instance.isDarkTheme();
      graphics.setForeground(getDisplay().getSystemColor(darkMode ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
      graphics.setBackground(getDisplay().getSystemColor(darkMode ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
      drawDotMarker(graphics, pair.start.x, pair.start.y, pair.end.x, pair.end.y);
    }

    this.linesComposite.redraw();
  }

  public void drawCrossConnectors() {

    this.drawLineConnectors();

    List<PointPair> connectors = this.collectConnectorPoints();

    for (PointPair pair : connectors) {
      if (pair.start == null || pair.end == null) {
        return;
      }

      boolean darkMode = ThemeSettings.instance.isDarkTheme();
      graphics.setForeground(getDisplay().getSystemColor(darkMode ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
      graphics.setBackground(getDisplay().getSystemColor(darkMode ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
      drawCrossMarker(graphics, pair.start.x, pair.start.y, pair.end.x, pair.end.y);
    }

    this.linesComposite.redraw();
  }

  public void drawArrowConnectors() {

    this.drawLineConnectors();

    List<PointPair> connectors = this.collectConnectorPoints();

    for (PointPair pair : connectors) {
      if (pair.start == null || pair.end == null) {
        return;
      }

      boolean darkMode = ThemeSettings.instance.isDarkTheme();
      graphics.setForeground(getDisplay().getSystemColor(darkMode ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
      graphics.setBackground(getDisplay().getSystemColor(darkMode ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
      drawArrow(graphics, pair.start.x, pair.start.y, pair.end.x, pair.end.y, 8.0d, Math.toRadians(40.0d));
    }

    this.linesComposite.redraw();
  }

  /**
   * Draws each connector as a 15-pixel-wide band that the dot, cross and arrow markers are painted
   * on top of.
   */
  public void drawLineConnectors() {

    List<PointPair> connectors = collectConnectorPoints();

    for (PointPair pair : connectors) {
      if (pair.start == null || pair.end == null) {
        return;
      }

      graphics.setLineWidth(15);
      boolean darkMode = ThemeSettings.instance.isDarkTheme();

      // Under a dark theme the band uses the theme's primary-background color, falling back to RGB
      // 240,240,240. Otherwise it is always that light gray.
      graphics.setForeground(darkMode ?
          Theme.resolveColorFrom("primary-background", new Color(240, 240, 240)) :
          new Color(240, 240, 240));
      graphics.setBackground(darkMode ?
          Theme.resolveColorFrom("primary-background", new Color(240, 240, 240)) :
          new Color(240, 240, 240));

      graphics.drawLine(pair.start.x, pair.start.y, pair.end.x, pair.end.y);
    }
  }

  /**
   * The horizontal centre is the mean of the absolute x values, and the vertical centre comes from
   * sy. With sx = 10 and ex = 50, midX is 30, so the bars run from x 25 to 33 and from sy - 3 to
   * sy + 5.
   */
  final void drawCrossMarker(GC gc, int sx, int sy, int ex, int ey) {
    gc.setLineWidth(2);
    int midX = (abs(sx) + abs(ex)) / 2;
    int midY = sy;
    int x = midX - 1;
    int y = midY + 1;
    gc.drawLine(x - 4, y, x + 4, y);
    gc.drawLine(x, y + 4, x, y - 4);
  }

  /**
   * Uses the same centre as the cross. With sx = 10 and ex = 50, a 4-by-4 oval starts at (27, sy -
   * 1) and is outlined and then filled.
   */
  final void drawDotMarker(GC gc, int sx, int sy, int ex, int ey) {
    gc.setLineWidth(2);
    int midX = (abs(sx) + abs(ex)) / 2;
    int midY = sy;
    int x = midX - 3;
    int y = midY - 1;
    gc.drawOval(x, y, 4, 4);
    gc.fillOval(x, y, 4, 4);
  }

  /**
   * theta is the direction of the connector, and the head's two back corners sit arrowLength back
   * from the tip, rotated by plus and minus angle.
   */
  private void drawArrow(GC gc, int x1, int y1, int x2, int y2, double arrowLength, double angle) {
    gc.setLineWidth(1);
    double dx = x2 - x1, dy = y2 - y1;
    double theta = atan2(dy, dx);
    // The shaft stops (arrowLength - 2) * cos(angle) short of the tip. With 8 and 40 degrees that
    // is about 4.6 pixels, so its end is hidden under the filled head.
    gc.drawLine(x1, y1, (int) (x2 - (arrowLength - 2) * cos(angle) * cos(theta)), (int) (y2 - (arrowLength - 2) * cos(angle) * sin(theta)));

    // A Path holds a native resource, so it is disposed as soon as the head has been filled.
    Path arrowHead = new Path(gc.getDevice());
    arrowHead.moveTo((float) (x2 - arrowLength * cos(theta - angle)), (float) (y2 - arrowLength * sin(theta - angle)));
    arrowHead.lineTo(x2, y2);
    arrowHead.lineTo((float) (x2 - arrowLength * cos(theta + angle)), (float) (y2 - arrowLength * sin(theta + angle)));
    arrowHead.close();
    gc.fillPath(arrowHead);
    arrowHead.dispose();
  }

  /**
   * Builds one start and end point per selected source item whose match exists in the target
   * tree's top-level items, expressed in linesComposite coordinates. An empty selection gives an
   * empty list.
   */
  private List collectConnectorPoints() {

    List<PointPair> result = new ArrayList<>();

    Map targetMap = TreeUtils.mapItemsByData(targetView.getTreeView()
        .getTree()
        .getItems());
    TreeItem[] selection = sourceView.getTreeView()
        .getTree()
        .getSelection();

    if (selection.length == 0)
      return new ArrayList<>();

    for (TreeItem item : selection) {
      DocumentField field = (DocumentField) item.getData();
      DocumentField matchKey = field.getMatch();
      if (matchKey != null) {
        TreeItem targetItem = (TreeItem) targetMap.get(matchKey);
        if (targetItem != null) {
          // Climbs to the top-level ancestor, so a connector for a nested field starts at its
          // document's root row. A top-level item has no parent and uses its own row.
          TreeItem root = item.getParentItem();
          while (root != null && root.getParentItem() != null) root = root.getParentItem();

          Rectangle sourceBounds = root != null ? root.getBounds() : item.getBounds();
          Rectangle targetBounds = targetItem.getBounds();

          Rectangle fromBounds = sourceView.getBounds();
          Rectangle toBounds = targetView.getBounds();

          // Source and target view bounds are relative to this panel, so they are converted
          // through the panel into display coordinates. The source x is moved 2 pixels left of the
          // right edge.
          Point fromTopRight = toDisplay(fromBounds.x - 2, fromBounds.y);
          Point toBottomLeft = toDisplay(toBounds.x, toBounds.y);

          // Uses the vertical centre of each row, in the owning tree's coordinates, before
          // converting to display coordinates.
          int sY = sourceBounds.y + sourceBounds.height / 2;
          int tY = targetBounds.y + targetBounds.height / 2;

          Point s = sourceView.getTreeView().getTree().toDisplay(0, sY);
          Point t = targetView.getTreeView().getTree().toDisplay(0, tY);

          // Starts at the source view's right edge and ends at the target view's left edge. With
          // the source 300 pixels wide at x 0 and the strip starting at x 300, start.x is -2.
          Point start = linesComposite.toControl(fromTopRight.x + fromBounds.width, s.y);
          Point end = linesComposite.toControl(toBottomLeft.x, t.y);

          result.add(new PointPair(start, end));
        }
      }
    }

    return result;
  }
  
  /**
   * Returns the status filter's size captured by the last non-empty loadDocuments call.
   */
  public long getTotalCount() {
    return totalCount;
  }
}
