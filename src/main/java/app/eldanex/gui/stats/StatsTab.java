/*
 * Base panel for read-only statistics tabs: it lays out the results view, a separator, and a
 * content area holding a title label, a tree/table results view and a status bar. Editing is
 * switched off by returning false from the modify, delete and paste checks and by leaving document
 * and field actions empty. Subclasses supply refresh and adjust showResult; the dirty flag and
 * onActivate ensure a tab reads its data once after it is opened or its connection is restored.
 * The context menu offers refresh and copy items according to the column flags it is given.
 */
package app.eldanex.gui.stats;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.AppWindow;
import app.utils.CursorResult;
import app.utils.AppFeature;
import app.utils.connman.Connection3;
import app.utils.docsview.ColumnFlags;
import app.utils.docsview.ViewSwitcher;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.QueryKind;
import app.utils.docsview.SearchScope;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.ActionMenuItem;
import t3.utils.ad.enums.ViewMode;
import t3.utils.findquery.QueryResultPanel;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class StatsTab extends QueryResultPanel {
  /**
   * Used by refreshNow to apply the window's hide flags.
   */
  protected final AppWindow appWindow;
  protected Label titleLabel;

  /**
   * Set until a read of the statistics has been requested; a tab that is shown while dirty reads
   * them.
   */
  protected boolean dirty = true;

  StatsTab(final Composite parent, final AppWindow appWindow, final Connection3 toConnection,
      final String forDatabase, final String forCollectionOrView, final Optional<String> index) {

    // Names and the window are set only after the base constructor returns, so buildLayout and
    // later calls see them.
    super(parent, SWT.NONE, appWindow.getConnectionManager(), toConnection, AppFeature.DATABASE_STATISTICS);
    this.dbName = forDatabase;
    this.collectionName = forCollectionOrView;
    this.appWindow = appWindow;
    // The index name goes to buildResultsView.
    buildLayout(index);
    // A tab opened for a connection reads its statistics once the opener has set the names, in
    // the same round of UI events; a restored tab (no connection yet) reads them once its
    // connection is back.
    if (toConnection != null) {
      // Deferred so the subclass constructor, and a factory's activate call, finish before the
      // dirty check in onActivate runs.
      asyncExecOnUiThread(this::onActivate);
    }
  }

  protected StatsTab(final Composite parent, final AppWindow appWindow, final Connection3 toConnection) {
    this(parent, appWindow, toConnection, null, null, Optional.empty());
  }

  private void buildLayout(final Optional<String> indexName) {
    final GridLayout layout = GridLayoutBuilder
        .withoutSpacing()
        .margins(0, 0, 0, 8)
        .build();

    setLayout(layout);
    // GridLayout places children in creation order: whatever buildResultsView adds, then the
    // separator, then the content area.
    buildResultsView(this, indexName);
    SwtUtils.createSeparator(this);
    final Composite content = new Composite(this, SWT.NONE);
    final GridData contentLayout = LayoutDataBuilder
        .create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, true)
        .build();

    // The content area takes all remaining space.
    content.setLayoutData(contentLayout);
    final GridLayout contentLayout2 = GridLayoutBuilder
        .withoutSpacing()
        .margins(8, 8, 5, 0)
        .build();

    content.setLayout(contentLayout2);
    // First in the content area, so the title sits on top; AllCollectionStatsTab later moves its
    // toolbar above it.
    this.titleLabel = new Label(content, SWT.NONE);

    this.resultsView = new ViewSwitcher(
        content,
        QueryKind.DEFAULT,
        this,
        this.valueHandler
    );

    // Starts in tree view mode, with the export format taken from the application properties.
    this.resultsView.initWithFormat(false, true, true, ViewMode.TREE_VIEW, AppProperties.getInstance().getJsonExportFormat());
    this.resultsView.setFocusListener(this.ownerFocusListener);

    final GridData queryPanelLayout = LayoutDataBuilder
        .create()
        .alignment(SWT.FILL, SWT.FILL)
        .span(1, 1)
        .grab(true, true)
        .indent(0, 5)
        .build();

    this.resultsView.setLayoutData(queryPanelLayout);
    // Listeners are bound only after resultsView exists.
    bindResultsListeners();
    // Created last in the content area, so the status bar sits below the results.
    createStatusBar(content, true, true, false, true);
  }

  /**
   * Reads the statistics if they were never read since the tab was opened or restored.
   */
  @Override
  public void onActivate() {
    super.onActivate();
    // All three conditions must hold: a read already issued cleared dirty, a missing connection
    // waits for restoreConnection, and a busy tab is skipped silently instead of refresh showing
    // its busy warning.
    if (this.dirty && getConnection() != null && !this.busy) {
      refresh();
    }
  }

  /**
   * Attaches the connection saved in the state, then hands it to the given action.
   */
  protected void restoreConnection(final AppState state, final Consumer<Connection3> action) {
    // The connection is set before the action runs, so the action may use getConnection.
    withConnection(state, (Consumer<Connection3>) connection -> {
      setConnection(connection);
      action.accept(connection);
    });
  }

  @Override
  public void refreshNow() {
    super.refreshNow();
    // Hide flags are applied after the base refresh.
    this.appWindow.applyHideFlags(getShell());
  }

  @Override
  protected void populateContextMenu(final Menu targetMenu, final ColumnFlags columns) {
    // The refresh item is always added but enabled only where the columns allow it.
    MenuItem refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
    refreshMenuItem.setText("Refresh View");
    ShortcutBinder.bind(refreshMenuItem, ShortcutAction2.MAIN_MENU_VIEW_REFRESH_VIEW);
    refreshMenuItem.setImage(this.blankImage);
    refreshMenuItem.setEnabled(columns.hasRefresh());
    refreshMenuItem.addSelectionListener(new RefreshAllListener(this));

    new MenuItem(targetMenu, SWT.SEPARATOR);

    // Single-value copy items and the multi-value copy item are exclusive; at most one group is
    // added, each followed by a separator.
    if (columns.hasCopyValue()) {
      refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
      refreshMenuItem.setText("Copy Value As Text");
      ShortcutBinder.bind(refreshMenuItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
      refreshMenuItem.setImage(this.copyImage);
      refreshMenuItem.addSelectionListener(new CopyValueAsTextListener(this));

      refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
      refreshMenuItem.setText("Copy Value");
      ShortcutBinder.bind(refreshMenuItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE);
      refreshMenuItem.setImage(this.blankImage);
      refreshMenuItem.addSelectionListener(new ValueSelectionListener(this));

      refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
      refreshMenuItem.setText("Copy Field");
      ShortcutBinder.bind(refreshMenuItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_FIELD);
      refreshMenuItem.setImage(this.blankImage);
      refreshMenuItem.addSelectionListener(new FieldSelectionListener(this));

      refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
      refreshMenuItem.setText("Copy Field Path");
      ShortcutBinder.bind(refreshMenuItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_PATH);
      refreshMenuItem.setImage(this.blankImage);
      refreshMenuItem.addSelectionListener(new FieldPathSelectionListener(this));
      new ActionMenuItem(targetMenu, SWT.SEPARATOR);

    } else if (columns.hasCopyMultipleValues()) {
      refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
      refreshMenuItem.setText("Copy Selected Items");
      ShortcutBinder.bind(refreshMenuItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
      refreshMenuItem.setImage(this.copyImage);
      refreshMenuItem.addSelectionListener(new FieldSelectionCopyListener(this));
      new ActionMenuItem(targetMenu, SWT.SEPARATOR);
    }

    // Both document-copy variants use ReloadSelectionListener; at most one of them is added.
    if (columns.hasCopyDoc()) {
      refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
      refreshMenuItem.setText("Copy Document");
      ShortcutBinder.bind(refreshMenuItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_DOCUMENT);
      refreshMenuItem.setImage(this.blankImage);
      refreshMenuItem.addSelectionListener(new ReloadSelectionListener(this));

    } else if (columns.hasCopyMultipleDocs()) {
      refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
      refreshMenuItem.setText("Copy Selected Documents");
      ShortcutBinder.bind(refreshMenuItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_DOCUMENT);
      refreshMenuItem.setImage(this.blankImage);
      refreshMenuItem.addSelectionListener(new ReloadSelectionListener(this));
    }
  }

  @Override
  public void showResult(final CursorResult cursorResult, final boolean selectFirst) {
    // The tree view is selected before the result is shown, so a subclass wanting the table
    // switches after calling this.
    this.resultsView.showTree();
    clearResults();
    setActiveOperation((DocsViewEvent) null);
    // The result is shown with a null filter.
    cursorResult.setFilter(null);
    super.showResult(cursorResult, selectFirst);
  }

  /**
   * No-op: statistics tabs have no query or options bar.
   */
  public void setQueryBarVisible(final boolean show) {
  }

  public void setOptionsBarVisible(final boolean show) {
  }

  /**
   * No-op: fields cannot be added to a query here.
   */
  public void addFieldToQuery(
      final DocumentField clickedField,
      final List<DocumentField> allFields,
      final int handleAt,
      final String dblClickPath,
      final FieldType preferredType,
      final Object valueQuery,
      final SearchScope searchScope) {
  }

  @Override
  public boolean canModifyDocument() {
    // Statistics are read-only; the delete and paste checks below also return false whatever the
    // argument.
    return false;
  }

  public boolean canDeleteDocuments(final boolean atLeastOne) {
    return false;
  }

  public boolean canPasteDocuments(final boolean atLeastOne) {
    return false;
  }

  /**
   * Document and field actions from here on are no-ops, keeping the tab read-only.
   */
  public void insertDocument() {
  }

  public void openQueryEditor() {
  }

  public void editDocument() {
  }

  public void deleteDocument() {
  }

  public void duplicateDocument() {
  }

  public void pasteDocuments() {
  }

  public void addField() {
  }

  public void editField() {
  }

  public void renameField() {
  }

  public void removeField() {
  }

  public void setFieldNull() {
  }

  public void editValue() {
  }

  public void copyToCollection() {
  }

  public void exportResults() {
  }

  public void importDocuments() {
  }

  /**
   * No-op: fields are not opened in separate tabs.
   */
  public void openFieldInTab(
      final DocumentField field,
      final String id) {
  }
}
