package app.eldanex.gui.stats;

import java.util.List;
import java.util.Optional;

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
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.QueryKind;
import app.utils.docsview.SearchScope;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.ActionMenuItem;
import t3.utils.findquery.QueryResultPanel;
import t3.utils.shortcuts.ShortcutAction;
import t3.utils.shortcuts.Shortcuts;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Base for read-only statistics tabs. Every edit, paste, import, export and query action is a
 * no-op, and the can* checks return false.
 */
public abstract class StatsTab extends QueryResultPanel {
  protected final AppWindow appWindow;
  protected Label titleLabel;

  StatsTab(final Composite parent, final AppWindow appWindow, final Connection3 toConnection,
      final String forDatabase, final String forCollectionOrView, final Optional<String> index) {

    super(parent, SWT.NONE, appWindow.getConnectionManager(), toConnection, AppFeature.DATABASE_STATISTICS);
    // These fields are assigned before buildLayout, so they are already set while the header and
    // views are built.
    this.databaseName = forDatabase;
    this.collectionName = forCollectionOrView;
    this.appWindow = appWindow;
    buildLayout(index);
  }

  protected StatsTab(final Composite parent, final AppWindow appWindow, final Connection3 toConnection) {
    this(parent, appWindow, toConnection, null, null, Optional.empty());
  }

  /**
   * Vertical order: header, separator, then a content area holding the title label, the document
   * view and the footer. The title label is created before the document view so it sits above it.
   */
  private void buildLayout(final Optional<String> indexName) {
    final GridLayout layout = GridLayoutBuilder
        .withoutSpacing()
        .margins(0, 0, 0, 8)
        .build();

    setLayout(layout);
    createHeader(this, indexName);
    SwtUtils.createSeparator(this);
    final Composite content = new Composite(this, SWT.NONE);
    final GridData contentLayout = LayoutDataBuilder
        .create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, true)
        .build();

    content.setLayoutData(contentLayout);
    final GridLayout contentLayout2 = GridLayoutBuilder
        .withoutSpacing()
        .margins(8, 8, 5, 0)
        .build();

    content.setLayout(contentLayout2);
    this.titleLabel = new Label(content, SWT.NONE);

    this.docsView = new DocsView(
        content,
        QueryKind.DEFAULT,
        this,
        this.viewSettings
    );

    // Views are configured before the focus listener is attached.
    this.docsView.configureViews(false, true, true);
    this.docsView.setFocusListener(this.focusListener);

    final GridData queryPanelLayout = LayoutDataBuilder
        .create()
        .alignment(SWT.FILL, SWT.FILL)
        .span(1, 1)
        .grab(true, true)
        .indent(0, 5)
        .build();

    this.docsView.setLayoutData(queryPanelLayout);
    initDocsView();
    createFooter(content, true, true, false, true);
  }

  @Override
  public void updateWindowState() {
    super.updateWindowState();
    this.appWindow.applyHideFlags(getShell());
  }

  @Override
  protected void populateContextMenu(final Menu targetMenu, final ColumnFlags columns) {
    MenuItem refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
    refreshMenuItem.setText("Refresh View");
    Shortcuts.setMenuAccelerator(refreshMenuItem, ShortcutAction.MAIN_MENU_VIEW_REFRESH_VIEW);
    refreshMenuItem.setImage(this.defaultImage);
    refreshMenuItem.setEnabled(columns.hasRefresh());
    refreshMenuItem.addSelectionListener(new RefreshAllListener(this));

    new MenuItem(targetMenu, SWT.SEPARATOR);

    // Single-value and multi-value copy items are alternatives. "Copy Selected Items" shares the
    // text-copy accelerator with "Copy Value As Text" because only one of them appears.
    if (columns.hasCopyValue()) {
      refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
      refreshMenuItem.setText("Copy Value As Text");
      Shortcuts.setMenuAccelerator(refreshMenuItem, ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
      refreshMenuItem.setImage(this.textImage);
      refreshMenuItem.addSelectionListener(new CopyValueAsTextListener(this));

      refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
      refreshMenuItem.setText("Copy Value");
      Shortcuts.setMenuAccelerator(refreshMenuItem, ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE);
      refreshMenuItem.setImage(this.defaultImage);
      refreshMenuItem.addSelectionListener(new ValueSelectionListener(this));

      refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
      refreshMenuItem.setText("Copy Field");
      Shortcuts.setMenuAccelerator(refreshMenuItem, ShortcutAction.MAIN_MENU_EDIT_COPY_FIELD);
      refreshMenuItem.setImage(this.defaultImage);
      refreshMenuItem.addSelectionListener(new FieldSelectionListener(this));

      refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
      refreshMenuItem.setText("Copy Field Path");
      Shortcuts.setMenuAccelerator(refreshMenuItem, ShortcutAction.MAIN_MENU_EDIT_COPY_PATH);
      refreshMenuItem.setImage(this.defaultImage);
      refreshMenuItem.addSelectionListener(new FieldPathSelectionListener(this));
      new ActionMenuItem(targetMenu, SWT.SEPARATOR);

    } else if (columns.hasCopyMultipleValues()) {
      refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
      refreshMenuItem.setText("Copy Selected Items");
      Shortcuts.setMenuAccelerator(refreshMenuItem, ShortcutAction.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
      refreshMenuItem.setImage(this.textImage);
      refreshMenuItem.addSelectionListener(new FieldSelectionCopyListener(this));
      new ActionMenuItem(targetMenu, SWT.SEPARATOR);
    }

    // Document copy items are likewise exclusive and share one accelerator.
    if (columns.hasCopyDoc()) {
      refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
      refreshMenuItem.setText("Copy Document");
      Shortcuts.setMenuAccelerator(refreshMenuItem, ShortcutAction.MAIN_MENU_EDIT_COPY_DOCUMENT);
      refreshMenuItem.setImage(this.documentImage);
      refreshMenuItem.addSelectionListener(new CopyDocumentListener(this));

    } else if (columns.hasCopyMultipleDocs()) {
      refreshMenuItem = new ActionMenuItem(targetMenu, SWT.PUSH);
      refreshMenuItem.setText("Copy Selected Documents");
      Shortcuts.setMenuAccelerator(refreshMenuItem, ShortcutAction.MAIN_MENU_EDIT_COPY_DOCUMENT);
      refreshMenuItem.setImage(this.documentImage);
      refreshMenuItem.addSelectionListener(new ReloadSelectionListener(this));
    }
  }

  @Override
  public void showResult(final CursorResult cursorResult, final boolean selectFirst) {
    setViewMode(getDefaultViewMode());
    clearView();
    setSelectionEvent((DocsViewEvent) null);
    cursorResult.setFilter(null);
    super.showResult(cursorResult, selectFirst);
  }

  /**
   * Statistics tabs have no query bar or options bar, so visibility requests are ignored.
   */
  @Override
  public void setQueryBarVisible(final boolean show) {
  }

  @Override
  public void setOptionsBarVisible(final boolean show) {
  }

  /**
   * Clicking a field never builds a query here.
   */
  @Override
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
  public boolean canEditDocuments(final boolean atLeastOne) {
    return false;
  }

  @Override
  public boolean canDeleteDocuments(final boolean atLeastOne) {
    return false;
  }

  @Override
  public boolean canPasteDocuments(final boolean atLeastOne) {
    return false;
  }

  @Override
  public void insertDocument() {
  }

  @Override
  public void openQueryEditor() {
  }

  @Override
  public void editDocument() {
  }

  @Override
  public void deleteDocument() {
  }

  @Override
  public void duplicateDocument() {
  }

  @Override
  public void pasteDocuments() {
  }

  @Override
  public void addField() {
  }

  @Override
  public void editField() {
  }

  @Override
  public void renameField() {
  }

  @Override
  public void removeField() {
  }

  @Override
  public void setFieldNull() {
  }

  @Override
  public void editValue() {
  }

  @Override
  public void copyToCollection() {
  }

  @Override
  public void exportResults() {
  }

  @Override
  public void importDocuments() {
  }

  @Override
  public void openFieldInTab(
      final DocumentField field,
      final String id) {
  }
}
