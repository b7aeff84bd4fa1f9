package app.eldanex.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import app.task.ui.TaskType;
import app.task2.ExportTask;
import app.utils.ArrayUtils2;
import app.utils.CollectionStats;
import app.utils.FeatureFlags;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import t3.utils.connman.host.ServerHost;
import app.utils.state.StatefulObject;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.search.SearchTabOpener;
import t3.eldanex.gui.intellishell.ShellLaunchConfig;
import t3.utils.export.gui.wizard.MultiSourceWizard;
import t3.utils.export.gui.wizard.SourceListWizard;
import t3.utils.export.wizard.ExportWizardDialog;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source2.ConnectionTreeSource;
import t3.utils.export.source2.ExportSourceRules;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.helpers.DialogHelper;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.treeview.BaseNode;
import t3.utils.treeview.BucketNode;
import t3.utils.treeview.CollectionNode;
import t3.utils.treeview.CollectionNode2;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.ConnectionTreeNode;
import t3.utils.treeview.DatabaseChildNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.HostNode;
import t3.utils.treeview.IndexNode;
import t3.utils.treeview.ObjectNode;
import t3.utils.treeview.ReplicaSetNode;
import t3.utils.treeview.TreeNode;
import t3.utils.treeview.ItemNode;
import t3.utils.treeview.RoleNode;
import t3.utils.treeview.nodes.FunctionNode;
import t3.utils.treeview.nodes.CollectionsGroupNode;
import t3.utils.treeview.nodes.DatabaseGroupNode;
import t3.utils.treeview.nodes.BucketGroupNode;
import t3.utils.treeview.nodes.ViewsGroupNode;
import t3.utils.treeview.nodes.FunctionsGroupNode;
import t3.utils.treeview.nodes.IndexesGroupNode;
import t3.utils.treeview.nodes.RolesGroupNode;
import t3.utils.widgets.tabs.TabContainer;

public final class ConnectionTreeView extends BaseNode implements StatefulObject {

  final AppWindow appWindow;

  public void openCollection(String tabName) {
    Object selected = getFirstSelected();

    if(selected instanceof CollectionNode3) {
      openCollectionNode((CollectionNode3) selected, tabName);
    } else if(selected instanceof CollectionNode2) {
      openView((CollectionNode2) selected);
    } else {
      MessageDialogs.showWarning(tree.getShell(), "Open Collection", "Please select a collection or view in the connection tree in the left-hand pane.");
      tree.setFocus();
    }
  }


  private void openCollectionNode(CollectionNode3 node, String tabName) {
    if(node == null || node.isUnavailable()) {
      return;
    }

    Connection3 conn = node.getConnection();
    appWindow.openCollectionView(conn, node.getDatabaseName(), node.getName(), tabName);
  }

  final void dropCollection() {
    Object selected = getFirstSelected();

    if(selected instanceof CollectionNode3) {
      CollectionNode3 node = (CollectionNode3) selected;
      if(node.isUnavailable()) {
        return;
      }

      Connection3 conn = node.getConnection();
      appWindow.dropCollectionOf(conn, node.getDatabaseName(), node.getName());
    }
  }

  public void openSelectedView() {
    Object selected = getFirstSelected();
    if(selected instanceof CollectionNode2) {
      openView((CollectionNode2) selected);
    }
  }

  private void openView(CollectionNode2 node) {
    if(node == null || node.isUnavailable()) {
      return;
    }

    Connection3 conn = node.getConnection();
    appWindow.openViewNode(conn, node.getDatabaseName(), node.getViewName());
  }

  final void dropView() {
    Object selected = getFirstSelected();

    if(selected instanceof CollectionNode2) {
      CollectionNode2 node = (CollectionNode2) selected;
      if(node.isUnavailable()) {
        return;
      }

      Connection3 conn = node.getConnection();
      appWindow.dropViewOf(conn, node.getDatabaseName(), node.getViewName());
    }
  }

  /**
   * Lookup falls from most to least specific: a collection, view-less index or system collection
   * first, then a database or database child, then the bare connection of any TreeNode.
   */
  public CollectionStats getSelectedInfo() {
    CollectionStats node = getSelectedObjectInfo();
    if(node != null) {
      return node;
    }

    Pair<Connection3, String> stats = getSelectedConnectionPair();
    if(stats != null) {
      return new CollectionStats(stats.getFirst(), stats.getSecond(), null);
    }

    Object selected = getSoleSelected();
    if(selected instanceof TreeNode) {
      return new CollectionStats(((TreeNode) selected).getConnection(), null, null);
    }
    return null;
  }

  public Pair<Connection3, List<Pair<String, String>>> groupByConnection() {
    List<CollectionStats> selections = collectSelectedInfos();

    // Grouping on the connection object relies on Connection3 equality; nodes for the same server
    // with unequal connection objects land in separate groups.
    Map<Connection3, List<CollectionStats>> map = selections.stream()
        .collect(Collectors.groupingBy(o -> (Connection3) o.connection));

    // Only the first connection in selection order is returned; selections on other connections
    // are dropped. For selections A1, B1, A2 the result is A with [A1, A2]. Returns null when
    // nothing suitable is selected.
    return selections.stream()
        .map(s -> (Connection3) s.connection)
        .distinct()
        .findFirst()
        .map(c -> {

          var collect = map.get(c)
              .stream()
              .map(cc -> new Pair<>((String) cc.databaseName, (String) cc.collectionName))
              .collect(Collectors.toList());
          return new Pair<>(c, collect);
        }).orElse(null);
  }

  private CollectionStats getSelectedObjectInfo() {
    return toInfo(getSoleSelected(), false, true);
  }

  private List<CollectionStats> collectSelectedInfos() {
    Object[] selectedData = getSelectedData();
    List<CollectionStats> results = new ArrayList<>();
    for(Object obj : selectedData) {
      // The multi-selection includes views but skips system collections, the reverse of the
      // sole-selection lookup.
      CollectionStats stats = toInfo(obj, true, false);
      if(stats != null) {
        results.add(stats);
      }
    }
    return results;
  }

  /**
   * views lets CollectionNode2 count and system lets system collections count; an IndexNode maps
   * to its owning collection. Any other node yields null.
   */
  private CollectionStats toInfo(Object obj, boolean views, boolean system) {
    CollectionStats result = null;
    if(obj instanceof CollectionNode3 node) {
      if(!node.isSystemNode() || system) {
        result = new CollectionStats(node.getConnection(), node.getDatabaseName(), node.getName());
      }
    } else if(views && obj instanceof CollectionNode2) {
      result = new CollectionStats(((CollectionNode2) obj).getConnection(), ((CollectionNode2) obj).getDatabaseName(), ((CollectionNode2) obj).getName());
    } else if(obj instanceof IndexNode node) {
      result = new CollectionStats(node.getConnection(), node.getDatabaseName(), node.getCollectionName());
    }
    return result;
  }

  private CollectionStats getSelectedViewInfo() {
    Object selected = getSoleSelected();
    if(selected instanceof CollectionNode2) {
      return new CollectionStats(((CollectionNode2) selected).getConnection(), ((CollectionNode2) selected).getDatabaseName(), ((CollectionNode2) selected).getName());
    } else {
      return null;
    }
  }

  private Pair<Connection3, String> getSelectedConnectionPair() {
    Object selected = getSoleSelected();
    DatabaseNode dbNode = null;
    if(selected instanceof DatabaseNode) {
      dbNode = (DatabaseNode) selected;
    } else if(selected instanceof DatabaseChildNode) {
      dbNode = ((DatabaseChildNode) selected).getDatabase();
    }

    if(dbNode == null) {
      return null;
    }

    return new Pair<>(dbNode.getConnection(), dbNode.getName());
  }


  public void refreshConnections() {
    appWindow.closeContext();
  }


  public void exportSelected() {
    List<ConnectionTreeSource> selectedSources = new ArrayList<>();
    final List<TreeItem> selectedItems = getSelectedItems();

    for(final TreeItem selected : selectedItems) {

      // One host or replica set node anywhere in the selection aborts the whole export before any
      // source is added.
      if(selected.getData() instanceof HostNode || selected.getData() instanceof ReplicaSetNode) {
        MessageDialogs.showError(
            getParent().getShell(),
            "Invalid export source",
            "Exporting replica set members is not possible.\n\nPlease export the entire replica set instead. ");
        return;
      }


      {
        ConnectionManager2 connectionManager = ConnectionManager2.getInstance();
        // Each selected node must belong to a connection saved in the manager; the first that is
        // not aborts the export with an error.
        var connectionId = toConnectionNode(selected.getData()).getId();
        if(connectionManager.findConnection(connectionId) == null) {
          MessageDialogs.showError(
              getParent().getShell(),
              "Failed to retrieve connection",
              "This connection is not saved in the connection manager.");
          return;
        }
      }

      final ConnectionTreeSource src = ExportSourceRules.toExportSource(selected.getData());

      if(src != null) {
        selectedSources.add(src);
      }
    }

    // If no selected node maps to an export source, the general wizard opens so the user can
    // choose sources instead.
    if(selectedSources.isEmpty()) {
      openExportWizard();
    } else {
      runExport(selectedSources);
    }

  }

  private void openExportWizard() {
    MultiSourceWizard wizard = new MultiSourceWizard();
    ExportWizardDialog dlg = new ExportWizardDialog(AppWindow.getShell(), wizard, Set.of(TaskType.EXPORT));
    final int openResult = dlg.open();
    // Result 0 runs the chosen export and 1 does nothing; any other result opens the task the
    // dialog loaded, cast to ExportTask.
    switch(openResult) {
      case 0 -> appWindow.exportWithFormat(wizard.getSelectedSources(), wizard.getExportFormat(), "T3WizardDialog");
      case 1 -> {
      }
      default -> OpenTabManager.getInstance().openExport((ExportTask) dlg.getLoadedTask());
    }
  }

  private void runExport(List<ConnectionTreeSource> selectedSources) {
    // With the ROBO flag on, the format is fixed to MONGODUMP and no wizard is shown.
    if(FeatureFlags.ROBO.isEnabled()) {
      appWindow.exportWithFormat(selectedSources, ExportFormat.MONGODUMP, "OpenConnectionsTree");
    } else {
      SourceListWizard wizard = new SourceListWizard(selectedSources);
      final DialogHelper dlg = new DialogHelper(AppWindow.getShell(), wizard);
      final int openResult = dlg.open();
      if(openResult == 0) {
        appWindow.exportWithFormat(selectedSources, wizard.getExportFormat(), "OpenConnectionsTree");
      }
    }
  }

  public List<ConnectionTreeSource> collectExportItems() {
    List<ConnectionTreeSource> items = new ArrayList<>();
    final List<TreeItem> selectedItems = getSelectedItems();

    for(final TreeItem selected : selectedItems) {

      {
        ConnectionManager2 connectionManager = ConnectionManager2.getInstance();
        var connectionId = toConnectionNode(selected.getData()).getId();
        if(connectionManager.findConnection(connectionId) == null) {
          MessageDialogs.showError(
              getParent().getShell(),
              "Failed to retrieve connection",
              "This connection is not saved in the connection manager.");
          // Returns null rather than an empty list when a connection is not saved, so callers must
          // tell "cancelled" from "nothing to export".
          return null;
        }
      }

      final ConnectionTreeSource src = ExportSourceRules.toExportSource(selected.getData());

      if(src != null) {
        items.add(src);
      }
    }

    return items;
  }

  private List<String> getOrCreateList(String collectionName, HashMap<String, List<String>> destinationCollectionNameTable) {
    List<String> destinationCollectionNames = destinationCollectionNameTable.get(collectionName);

    if(destinationCollectionNames == null) {
      destinationCollectionNames = new ArrayList<>();
      destinationCollectionNameTable.put(collectionName, destinationCollectionNames);
    }
    return destinationCollectionNames;
  }

  private void fillCollectionNames(DatabaseNode databaseNode, HashMap<String, List<String>> destinationCollectionNameTable) throws IllegalStateException {
    // Loaded views are checked twice and procedures are never checked, so a database whose buckets
    // are not loaded still passes; the message asks the user to refresh or expand first.
    if(!databaseNode.hasLoadedCollections() || !databaseNode.hasLoadedFunctions() || //
        !databaseNode.hasLoadedViews() || !databaseNode.hasLoadedViews()) {
      throw new IllegalStateException("Please refresh or expand database '" + databaseNode.getName() + "' @ " + databaseNode.getServerName()
          + " first\nin order to read in the database's collections.");
    }

    // Any earlier entry for this database is dropped and replaced with a fresh list, so calling
    // this twice does not append duplicate names.
    destinationCollectionNameTable.remove(databaseNode.getName());
    List<String> destinationCollections = new ArrayList<>();

    destinationCollectionNameTable.put(databaseNode.getName(), destinationCollections);

    // Names from collections, functions, procedures and views go into one flat list in that order;
    // a name present in more than one store appears more than once.
    for(CollectionNode3 coll : databaseNode.getCollectionStore().getAll()) {
      destinationCollections.add(coll.getName());
    }

    for(CollectionNode2 view : databaseNode.getFunctionStore().getAll()) {
      destinationCollections.add(view.getName());
    }

    for(BucketNode bucket : databaseNode.getProcedureStore().getAll()) {
      final String name = bucket.getName();
      destinationCollections.add(name);
    }

    for(CollectionNode view : databaseNode.getViewStore().getAll()) {
      destinationCollections.add(view.getName());
    }
  }

  public void openSelected() {
    Object obj = getFirstSelected();
    if(obj == null) {
      return;
    }
    openNode(obj);
  }

  private void openNode(Object selectedItem) {
    if(selectedItem instanceof CollectionNode3) {
      CollectionNode3 node = (CollectionNode3) selectedItem;
      if(node.isUnavailable()) {
        return;
      }

      Connection3 conn = node.getConnection();
      // Non-editable collections are ignored here and open no tab.
      if(node.isEditable()) {
        appWindow.openGridFsTab(conn, node.getDatabaseName(), node.getFullName());
      }
    } else if(selectedItem instanceof BucketNode) {
      BucketNode node = (BucketNode) selectedItem;
      if(node.isUnavailable()) {
        return;
      }

      appWindow.openGridFsTab(node.getConnection(), node.getDatabaseName(), node.getName());
    }
  }

  public void openAggregationEditor(String tabName) {
    Object soleSelected = getSoleSelected();

    if(!(soleSelected instanceof CollectionNode3) && //
        !(soleSelected instanceof CollectionNode2)) {
      MessageDialogs.showWarning(tree.getShell(), "Aggregation Editor",
          "Please select a collection or view in the connection tree in the left-hand pane.");
      tree.setFocus();
    } else {
      // The cast is valid only because both accepted types are ConnectionTreeNode subtypes; adding
      // a type to the check needs the same guarantee.
      ConnectionTreeNode selected = (ConnectionTreeNode) soleSelected;
      if(selected.isUnavailable()) {
        return;
      }

      Connection3 conn = selected.getConnection();
      appWindow.openAggregationEditorImpl(appWindow.getTabArea().getContainer(), conn, selected.getDatabaseName(), selected.getName(), true, tabName);
    }
  }

  public List<Connection3> getConnections() {
    TreeItem[] items = getTree().getItems();
    List<Connection3> connections = new ArrayList<>();
    for(TreeItem item : items) {
      Object obj = item.getData();
      if(obj instanceof ConnectionNode) {
        ConnectionNode node = (ConnectionNode) obj;
        connections.add(node.getConnection());
      }
    }
    return connections;
  }

  public Connection3 findConnectionById(UUID id) {
    TreeItem[] items = getTree().getItems();
    List<Connection3> connections = new ArrayList<>();
    for(TreeItem item : items) {
      Object obj = item.getData();
      if(obj instanceof ConnectionNode) {
        ConnectionNode node = (ConnectionNode) obj;
        // Ids are compared through the server status, so this expects getServerStatus to be
        // non-null for every connection node at the top level.
        if(Objects.equals(node.getConnection().getServerStatus().getId(), id)) {
          return node.getConnection();
        }
      }
    }
    return null;
  }

  public void copyQueryToAggregation(AggregateQuery query, String tabName) {
    AggregationComposite aggregationEditor = appWindow.openAggregationEditor(
        appWindow.getTabArea().getContainer(),
        query.getConnection(),
        query.getDatabaseName(),
        query.getCollectionName(),
        tabName);

    if(aggregationEditor == null) {
      return;
    }

    try {
      // Load failures are logged only; the editor tab stays open without the query.
      aggregationEditor.loadQuery(null, query);
    } catch(Exception ex) {
      Logger.error(ex, "Cannot copy query to Aggregation Editor: ");
    }
  }

  public void openMapReduce() {

    Object selectedUntypped = getFirstSelected();
    DatabaseNode databaseNode = null;
    String collectionName = null;
    if(selectedUntypped instanceof DatabaseNode) {
      databaseNode = (DatabaseNode) selectedUntypped;
    } else if(selectedUntypped instanceof FunctionNode) {
      // A function node opens map-reduce on its database with no collection; a collection node
      // supplies both.
      databaseNode = ((FunctionNode) selectedUntypped).getOwningDatabase();
    } else if(selectedUntypped instanceof CollectionNode3) {
      collectionName = ((CollectionNode3) selectedUntypped).getName();
      databaseNode = ((CollectionNode3) selectedUntypped).getDatabase();
    } else {
      MessageDialogs.showWarning(tree.getShell(), "Map-Reduce Tab",
          "Please select a database or collection in the connection tree in the left-hand pane.");
      tree.setFocus();
      return;
    }

    appWindow.openMapReduce(
        appWindow.getTabArea().getContainer(), databaseNode.getConnection(), databaseNode.getName(),
        collectionName, null, null, null);
  }

  public void openIntelliShell(TabContainer container, String tabName) {
    final Object selected = getFirstSelected();

    if(selected == null) {
      MessageDialogs.showWarning(tree.getShell(), "IntelliShell",
          "Please select a server, database, collection, or view in the connection tree in the left-hand pane.");
      tree.setFocus();
    } else {
      openIntelliShellFor(selected, container, tabName);
    }
  }

  private void openIntelliShellFor(final Object selectedUntyped, TabContainer container, String tabName) {
    if(!(selectedUntyped instanceof TreeNode)) {
      return;
    }
    ServerHost host = null;
    String databaseName = null;
    ShellLaunchConfig launchConfig = null;
    String launchParam = "";
    final TreeNode selected = (TreeNode) selectedUntyped;
    Connection3 conn = selected.getConnection();

    if(selected instanceof CollectionNode3) {
      databaseName = ((CollectionNode3) selected).getDatabaseName();
      launchConfig = ShellLaunchConfig.COLLECTION_FIND;
      launchParam = selected.getName();
    } else if(selected instanceof CollectionNode2) {
      databaseName = ((CollectionNode2) selected).getDatabaseName();
      launchConfig = ShellLaunchConfig.COLLECTION_FIND;
      launchParam = selected.getName();
    } else if(selected instanceof DatabaseNode) {
      databaseName = selected.getName();
    } else if(selected instanceof ConnectionNode connectionNode) {

      // A database named "test" is preferred; otherwise the first listed database is used, and
      // with none the shell opens without a database.
      if(connectionNode.findChild("test") != null) {
        databaseName = "test";
      } else {
        final java.util.List<DatabaseNode> databases = connectionNode.getChildren();

        if(!databases.isEmpty()) {
          databaseName = databases.get(0).getName();
        }
      }
    } else if(selected instanceof HostNode) {
      host = ((HostNode) selected).getHost();
      Logger.debug("Opening IntelliShell to replica member {0}", host);

      // This assumes a host node sits two levels below its connection node; a different tree shape
      // fails this cast.
      ConnectionNode connectionNode = (ConnectionNode) selected.getParent().getParent();

      if(connectionNode.findChild("test") != null) {
        databaseName = "test";
      } else {
        final java.util.List<DatabaseNode> databases = connectionNode.getChildren();

        if(!databases.isEmpty()) {
          databaseName = databases.get(0).getName();
        }
      }
    } else if(selected instanceof FunctionNode) {
      databaseName = ((FunctionNode) selected).getDatabaseName();
    } else if(selected instanceof IndexNode) {
      if(((IndexNode) selected).getDatabase() != null) {
        databaseName = ((IndexNode) selected).getDatabase().getName();
      }
    } else if(selected instanceof BucketNode) {
      databaseName = ((BucketNode) selected).getDatabaseName();
    } else if(selected instanceof ItemNode) {
      databaseName = ((ItemNode) selected).getDatabaseName();
    } else if(selected instanceof ObjectNode) {
      databaseName = ((ObjectNode) selected).getDatabaseName();
      launchConfig = ShellLaunchConfig.GET_USER;
      launchParam = selected.getName();
    } else if(selected instanceof RoleNode) {
      databaseName = ((RoleNode) selected).getDatabaseName();
      launchConfig = ShellLaunchConfig.GET_ROLE;
      launchParam = selected.getName();
    }

    // Copied to a final local so the lambda below can capture it; host itself is reassigned above.
    final ServerHost selectedHost = host;

    appWindow.openShellTab(container, conn, databaseName,
        launchConfig, launchParam, selectedHost != null ? () -> selectedHost : null, selected::getColor,
        tab -> {
        },
        ex -> {
        }, null, null, tabName);
  }

  private void openNodeInIntelliShell(Object selectedUntyped) {
    openIntelliShellFor(selectedUntyped, appWindow.getTabArea().getContainer(), "connectionTree");
  }


  public void openSqlTab(TabContainer container, String tabName) {
    Object selected = getSoleSelected();

    if(selected instanceof CollectionNode3 || selected instanceof CollectionNode2) {
      ConnectionTreeNode node = (ConnectionTreeNode) selected;
      if(node.isUnavailable()) {
        return;
      }

      appWindow.openSqlTab(container, node.getConnection(), node.getDatabaseName(), node.getName(), tabName);
    } else if(selected instanceof FunctionNode) {
      FunctionNode node = (FunctionNode) selected;
      appWindow.openSqlTab(container, node.getConnection(), node.getDatabaseName(), null, tabName);
    } else if(selected instanceof DatabaseNode) {
      DatabaseNode node = (DatabaseNode) selected;
      appWindow.openSqlTab(container, node.getConnection(), node.getName(), null, tabName);
    } else {
      MessageDialogs.showWarning(tree.getShell(), "SQL Tab",
          "Please select a database, collection, or view in the connection tree in the left-hand pane.");
      tree.setFocus();
    }
  }

  public void runSql(String tabName) {
    openSqlTab(appWindow.getTabArea().getContainer(), tabName);
  }

  public void openSearch() {
    TabContainer container = appWindow.getTabArea().getContainer();
    searchIn(container);
  }

  public void searchIn(TabContainer container) {
    Object selected = getSoleSelected();

    if(selected instanceof ConnectionNode) {
      // A connection node searches the whole connection, a function or database node one database,
      // and a collection node one collection.
      SearchTabOpener.open(container, ((ConnectionNode) selected).getConnection(), null, null);
    } else if(selected instanceof FunctionNode) {
      FunctionNode node = (FunctionNode) selected;
      SearchTabOpener.open(container, node.getConnection(), node.getDatabaseName(), null);
    } else if(selected instanceof DatabaseNode) {
      DatabaseNode node = (DatabaseNode) selected;
      SearchTabOpener.open(container, node.getConnection(), node.getName(), null);
    } else if(selected instanceof CollectionNode3) {
      CollectionNode3 node = (CollectionNode3) selected;
      SearchTabOpener.open(container, node.getConnection(), node.getDatabaseName(), node.getName());
    } else {
      MessageDialogs.showWarning(tree.getShell(), "Search in...",
          "Please select a connection/database/collection in the connection tree in the left-hand pane.");
      tree.setFocus();
    }
  }

  public void openTool() {
    appWindow.getViewPanel().applyOptions(new DataOptions());
    // Both branches enable the actions, whatever the selection is.
    if(ArrayUtils2.isEmptyArray(getSelectedData())) {
      appWindow.enableAllActions();
    } else {
      appWindow.enableAllActions();
    }
  }

  private boolean isSingleConnectionSelection() {
    Object[] selectedData = this.getSelectedData();

    if(selectedData == null || selectedData.length == 0) {
      return false;
    }

    Connection3 conn = null;
    for(Object aSelectedData : selectedData) {
      if(!(aSelectedData instanceof TreeNode)) {
        return false;
      }

      TreeNode node = (TreeNode) aSelectedData;
      if(conn == null) {
        // A multi-selection is accepted only if every node is a TreeNode on the same connection,
        // compared by identity, and none is an IndexNode; a null first connection is replaced by
        // the next node's connection, so a null is never compared against a later node.
        conn = node.getConnection();
      }
      if(conn != node.getConnection()) {
        return false;
      }

      if(node instanceof IndexNode) {
        return false;
      }

      // This returns on the first ConnectionTreeNode, so its availability decides the result and
      // any later selected nodes are never checked for connection, type or availability.
      if(node instanceof ConnectionTreeNode) {
        return !((ConnectionTreeNode) node).isUnavailable();
      }
    }

    return true;
  }

  public OptionFlags getMenuForSelection() {
    OptionFlags info = new OptionFlags();

    // The first matching type wins, so a subtype must be tested before any supertype it shares;
    // reordering these branches changes which menu state applies.
    Object selected = this.getFirstSelected();
    if(selected instanceof ConnectionNode) {
      return buildSequenceMenuState();
    } else if(selected instanceof DatabaseNode) {
      return buildCollectionMenuState();
    } else if(selected instanceof CollectionsGroupNode) {
      return computeCollectionsState();
    } else if(selected instanceof CollectionNode) {
      return buildFunctionMenuState();
    } else if(selected instanceof DatabaseGroupNode) {
      return computeDatabaseState();
    } else if(selected instanceof CollectionNode3) {
      return buildTableMenuState();
    } else if(selected instanceof IndexNode) {
      return computeObjectState();
    } else if(selected instanceof BucketGroupNode) {
      return computeBucketState();
    } else if(selected instanceof BucketNode) {
      return buildBucketMenuState();
    } else if(selected instanceof ViewsGroupNode) {
      return computeViewState();
    } else if(selected instanceof CollectionNode2) {
      return buildDatabaseMenuState();
    } else if(selected instanceof HostNode) {
      return computeDefaultState();
    } else if(selected instanceof FunctionsGroupNode) {
      return computeStoredFunctionState();
    } else if(selected instanceof ItemNode) {
      return computeItemState();
    } else if(selected instanceof IndexesGroupNode) {
      return computeIndexesState();
    } else if(selected instanceof ObjectNode) {
      return computeObjectNodeState();
    } else if(selected instanceof RolesGroupNode) {
      return computeRolesState();
    } else if(selected instanceof RoleNode) {
      return computeUsersState();
    }

    // Unmatched selections, including none, get a default OptionFlags.
    return info;
  }

}
