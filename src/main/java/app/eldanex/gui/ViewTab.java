package app.eldanex.gui;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.database.ConnectionEventListener;
import app.utils.DbObjectType;
import app.utils.TabCloseUtils;
import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import app.utils.connman.ViewOptionConnection;
import app.utils.docsview.ColumnFlags;
import app.utils.docsview.SearchScope;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.FormLayouts;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.ColorProvider;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.DatabaseObjectNode;

public final class ViewTab 
  extends CollectionQueryTab
  implements ConnectionEventListener, ColorProvider
{
  public final static String viewOnPrefix = "View on: ";
  public final static String viewPrefix = "View: ";

  @Override
  public AppState captureState()
  {
    return toDocument();
  }
  
  /**
   * Entry point for new tabs, because that constructor is private; restored tabs use the
   * package-level constructor instead.
   */
  public static ViewTab create(
    Composite parent,
    AppWindow appWindow,
    Connection3 connection,
    TabItem2 tabItem,
    String dbName,
    ViewOptionConnection viewInfo)
  {
    ViewTab tab = new ViewTab(
      parent,
      appWindow,
      connection,
      tabItem,
      dbName,
      viewInfo);
    
    // activate runs only after the constructor has finished, including completeInitialization.
    tab.activate();
    
    return tab;
  }
  
  /**
   * viewInfo must not be null here, because its name is read in the super call before any check.
   */
  private ViewTab(
    Composite parent,
    AppWindow appWindow,
    Connection3 connection,
    TabItem2 tabItem,
    String dbName,
    ViewOptionConnection viewInfo) 
  {
    super(
      parent,
      appWindow,
      connection,
      tabItem,
      dbName,
      viewInfo.name);

    this.viewInfo = viewInfo;
    // The dispose listener added next undoes this registration, so the results view does not keep
    // a disposed tab.
    AppWindow.getInstance().getResultsView().register(this);
    
    addDisposeListener(e->AppWindow.getInstance().getResultsView().unregister(this));
    
    // The tooltip depends on viewInfo, which is why the field is assigned just above.
    updateTabTooltip();
    completeInitialization();
  }
  
  /**
   * Restore path: p supplies the parent, the window and the tab item, and d holds the saved tab
   * state; the connection starts as null.
   */
  ViewTab(
    ViewTabType d,
    KeyValues p)
  {
    // The view's name is parsed from d here and then parsed again for viewInfo below, because Java
    // requires the super call to come first in a constructor.
    super(
      (Composite)p.get("parent"),
      (AppWindow)p.get("appWindow"),
      null,
      (TabItem2)p.get("tabItem"),
      (String)d.get("query.database"),
      viewNameOf(d));
    
    viewInfo = parseViewInfo(d);
    updateTabTooltip();
    firstRun = false;
    // Query and builder state are restored here from d and restored again inside the UI callback
    // once a connection exists.
    restoreQueryState(d);
    restoreQueryBuilderState(d);
    restoreSashWeights(d);
    restorePageSize(d);
    // Work that needs a live connection waits for this callback: the grid receives the connection
    // first, and the widget work then goes to the UI thread.
    withConnection(d, (Consumer<Connection3>) e->
    {
      dataGrid.updateConnection(e);
      
      // SWT widgets may only be touched from the UI thread, so the restore steps that touch them
      // go through runInUiThread.
      SwtUtils.runInUiThread(()->
      {
        restoreAutoSuggestState(d);
        refreshQueryOptions();
        loadSampleDocuments();

        // These restores are repeated after refreshQueryOptions and loadSampleDocuments, so the
        // saved values are the last ones applied.
        restoreQueryState(d);
        restoreLastQueryState(d);
        restoreQueryBuilderState(d);

        updateToolItems();
        updateToolbarState();
      });
        
      getParent().redraw();
    });
    
    restoreState(d);
  }
  
  private static ViewOptionConnection parseViewInfo(ViewTabType d)
  {
    ViewOptionConnection info = null;
    String s = (String)d.get("view.info");
    
    // A string of only spaces, such as "   ", counts as missing and takes the fallback branch.
    if (s != null && !s.trim().isEmpty())
    {
      try
      {
        info = ViewOptionConnection.fromDocument(Document.parse(s));
      }
      catch(Exception e)
      {
        Logger.error(e);
      }
    }
    else
    {
      Object object = d.get("viewInfo");
      info = object instanceof ViewOptionConnection ?
        (ViewOptionConnection)object:
        null;
    }
    
    return info;
  }
  
  /**
   * Gives the super call the view's name, or an empty string when no view info can be read, so a
   * restore does not fail on that lookup.
   */
  private static String viewNameOf(ViewTabType d)
  {
    ViewOptionConnection viewInfo = parseViewInfo(d);
    return viewInfo != null ? viewInfo.name: "";
  }

  /**
   * Does nothing while the tab item is missing or disposed, or while viewInfo is null. Otherwise
   * the tooltip shows the database, the view's name and its viewOn source.
   */
  protected void updateTabTooltip()
  {
    TabItem2 tabItem = getTabItem();
    
    if (
      SwtUtils.isWidgetDisposedOrNull(tabItem) ||
      viewInfo == null)
    {
      return;
    }

    TabCloseUtils.setTabTooltipWithOn(
      tabItem,
      DbObjectType.VIEW,
      Connection3.formatDatabaseName(getConnection(), dbName),
      Connection3.getStyledFieldLabel(getConnection(), dbName, viewInfo.name),
      Connection3.getStyledFieldLabel(getConnection(), dbName, viewInfo.viewOn));
  }
  
  
  public ViewOptionConnection getViewInfo()
  {
    return viewInfo;
  }
  
  /**
   * Starts from the superclass flags and turns off every editing action, so anything built from
   * this state offers only actions that do not edit.
   */
  @Override
  public ColumnFlags currentMenuState()
  {
    ColumnFlags columnFlags = super.currentMenuState();
    disableEditing(columnFlags);
    
    return columnFlags;
  }
  
  /**
   * The flags are cleared before the superclass fills the menu, so the menu is built from flags
   * that are already off.
   */
  @Override
  protected void populateContextMenu(
    Menu menu,
    ColumnFlags columnFlags)
  {
    disableEditing(columnFlags);
    super.populateContextMenu(menu, columnFlags);
  }
  
  /**
   * Changes the passed object in place and only ever sets flags to false; any flag not named here
   * keeps the value the superclass gave it.
   */
  private void disableEditing(ColumnFlags columnFlags)
  {
    columnFlags.setAddDoc(false);
    columnFlags.setPasteDocument(false);
    columnFlags.setEditJson(false);
    columnFlags.setEditValue(false);
    columnFlags.setAddElement(false);
    columnFlags.setDeleteDoc(false);
    columnFlags.setAddKey(false);
    columnFlags.setRenameKey(false);
    columnFlags.setRemoveField(false);
    columnFlags.setEditValue(false);
    columnFlags.setImport(false);
    columnFlags.setRemoveElement(false);
    columnFlags.setUpdateRemoveDialog(false);
    columnFlags.setAddNewValue(false);
    columnFlags.setRemoveMultiple(false);
  }
    
  /**
   * Builds the results grid through DatabaseInfoBar.create with kind VIEW and an empty Optional,
   * then removes the top margin of its layout.
   */
  @Override
  protected void buildResultsView(
    Composite parent,
    Optional sampleCollectionNode)
  {
    dataGrid = DatabaseInfoBar
      .create(
        parent,
        getConnection(),
        getDatabaseName(),
        getCollectionName(),
        NodeKind.VIEW,
        Optional.empty());
    
    // The cast assumes that the grid uses a GridLayout; any other layout would throw
    // ClassCastException here.
    GridLayout gridLayout = (GridLayout)dataGrid.getLayout();
    gridLayout.marginTop = 0;
  }
  
  /**
   * Overrides the superclass toolbar without calling it. spacerLeft gets a two-column row: a
   * vertical separator, then a toolbar holding only a View Document button.
   */
  @Override
  protected void createDocumentToolBar()
  {
    spacerLeft.setLayout(FormLayouts.createGridLayout(2));
    
    SwtUtils.createVerticalSeparator(
      spacerLeft,
      LayoutDataBuilder
        .create()
        .hint(8, 16)
        .alignment(4, 16777216)
        .grab(false, false)
        .build());
    
    ToolBar toolBar = (ToolBar)WidgetFactory2.toolBarFactory.createWidget(spacerLeft);
    toolBar.setLayoutData(
      LayoutDataBuilder
        .create()
        .alignment(4, 16777216)
        .grab(false, false)
        .build());
    
    ToolItem documentView = new ToolItem(toolBar, SWT.PUSH);
    documentView.setImage(IconRegistry2.getIcon(GuiIcon.DocumentView));
    ShortcutBinder.bind(documentView, "View Document", ShortcutAction2.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
    documentView.addSelectionListener(new ViewDocumentListener(this));
  }
  
  /**
   * Once the superclass has built the query area, an Edit view button is inserted at index 0 of
   * the main toolbar, ahead of the inherited items, followed by a spacer item created with size 4.
   */
  @Override
  protected void createQueryArea(Composite parent)
  {
    super.createQueryArea(parent);
    
    ToolItem openViewItem = new ToolItem(getMainToolBar(), SWT.PUSH, 0);
    openViewItem.setImage(IconRegistry2.getIcon(GuiIcon.ViewEdit));
    openViewItem.setText("Edit view");
    openViewItem.setToolTipText("Edit view");
    openViewItem.addSelectionListener(new TopLevelTabListener(this));
    
    SwtUtils.createSpacerToolItem(getMainToolBar(), 4);
  }

  /**
   * Actions are refreshed after the superclass activation has run.
   */
  @Override
  public void onActivate()
  {
    super.onActivate();
    refreshActions();
  }
  
  /**
   * Returns null while there is no connection, as in a restored tab before withConnection has
   * delivered one. Otherwise it looks up the colour for this database and view under "$Views" in
   * the connection's colour settings.
   */
  @Override
  public Color getColor()
  {
    if (getConnection() == null)
    {
      return null;
    }
    
    return getConnection()
      .getColorSettings()
      .getColor(getDatabaseName(), "$Views", getCollectionName());
  }
  
  /**
   * A view tab ignores field changes, and the callbacks below for editing, filtering, resets and
   * the update and delete dialogs are empty in the same way.
   */
  @Override
  public void onFieldChanged(
    DocumentField field,
    List list,
    int trim,
    String query,
    FieldType dataTypes,
    Object helper,
    SearchScope searchScope)
  {
  }

  @Override
  public void showDocumentMessage(
    DocumentField field,
    String operator)
  {
  }

  @Override
  public void onReset()
  {
  }

  @Override
  public void onRefreshTree()
  {
  }

  @Override
  public void onRemoveDocument()
  {
  }

  @Override
  public void onExpand()
  {
  }
  
  @Override
  public void onRename()
  {
  }

  @Override
  public void onAddField()
  {
  }

  @Override
  public void onDeselectAll()
  {
  }

  @Override
  public void onRemoveField()
  {
  }

  @Override
  public void onFilter()
  {
  }

  @Override
  public void onEditField()
  {
  }
  
  @Override
  public void onAddElement()
  {
  }
  
  @Override
  public void openUpdateDialog(boolean wholeQuery)
  {
  }

  /**
   * Has no effect, because isReadOnly below returns true whatever is passed.
   */
  @Override
  public void setReadOnlyDisabled(boolean b)
  {
  }
  
  @Override
  public void openDeleteDialog(boolean wholeQuery)
  {
  }

  @Override
  public boolean isReadOnly()
  {
    return true;
  }
  
  /**
   * Acts only when the event names this tab's connection and database and an object whose name
   * equals this tab's collection name. The tab is then retitled to id, its tooltip and namespace
   * switch to id, and results are refreshed with execution stats. For example, a tab on
   * "sales"/"v1" that gets an event for "v1" in "sales" on the same connection with id "v2" then
   * shows "v2".
   */
  @Override
  public void onIndexCreated(
    Connection3 connection,
    DatabaseNode databaseNode,
    DatabaseObjectNode index,
    String id)
  {
    TabItem2 tabItem = getTabItem();
    // A disposed tab ignores the event, so nothing is set on a widget that no longer exists.
    if (SwtUtils.isWidgetDisposedOrNull(tabItem))
    {
      return;
    }
    
    // Only the arguments are checked for null; getConnection() is called without a check, so this
    // tab must hold a connection by this point.
    if (
      connection != null &&
      databaseNode != null &&
      index != null &&
      getConnection().getId().equals(connection.getId()) &&
      getDatabaseName().equals(databaseNode.getName()) &&
      getCollectionName().equals(index.getName()))
    {
      tabItem.setText(id);
      TabCloseUtils.setTabTooltipWithOn(
        tabItem,
        DbObjectType.VIEW,
        TextUtils2.styledLabel(databaseNode.getName(), databaseNode.getAlias()),
        TextUtils2.styledLabel(id, index.getAlias()),
        Connection3.getStyledFieldLabel(getConnection(), databaseNode.getName(), getViewInfo().viewOn));
      
      setNamespace(databaseNode.getName(), id);
      refreshWithExecutionStats();
    }
  }

  /**
   * Refreshes when the event's connection and database match this tab and the collection name is
   * either null or equal to this tab's. For example, an event for this database with
   * collectionName null refreshes the tab, while one naming another collection does not.
   */
  @Override
  public void onCollectionChanged(
    Connection3 connection,
    String databaseName,
    String collectionName)
  {
    if (
      connection != null &&
      getConnectionId() != null &&
      getConnectionId().equals(connection.getId()) &&
      getDatabaseName() != null && 
      getDatabaseName().equals(databaseName) &&
      (collectionName == null || 
        getCollectionName() != null && getCollectionName().equals(collectionName)))
    {
      refresh();
      setNamespace(dbName, getCollectionName());
    }
  }

  
  /**
   * Writes the tab state. viewInfo is skipped when it is null. It is saved as
   * JSON so that parseViewInfo can read it back.
   */
  public ViewTabType toDocument()
  {
    ViewTabType d = new ViewTabType();
    saveQueryState(d);
    saveQueryBuilderState(d);
    saveSashWeights(d);
    savePageSize(d);
    saveAutoSuggestState(d);
    saveLastQueryState(d);
    // saveState receives d as an AppState, so the general tab state goes into the same document.
    saveState((AppState)d);
    addConnectionInfo(d);

    // Stored under "query.database", the key that the restore constructor reads for the database
    // name.
    d.put2("query.database", getDatabaseName());
    if (viewInfo != null)
    {
      d.put2("view.info", viewInfo.toDocument().toJson());
    }
    
    return d;
  }
  
  
  private static final String TAB_ID = "ViewTab";

  final ViewOptionConnection viewInfo;
}
