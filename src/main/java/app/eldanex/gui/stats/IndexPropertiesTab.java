/*
 * Shows the properties of a single index as an expanded tree, coloured like that index's node in
 * the connection tree. It hands database, collection and index names straight to the base
 * constructor and installs itself as the control of its dock tab item. refresh requests the data
 * through documentOps, passing this tab along, and toConfig saves all three names so the config
 * constructor can rebuild the tab and refresh once the connection is restored.
 */
package app.eldanex.gui.stats;

import com.google.common.base.Strings;

import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.CursorResult;
import app.utils.connman.Connection3;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.ColorProvider;
import t3.utils.dock.tabs.TabItem2;

public final class IndexPropertiesTab extends StatsTab implements ColorProvider {
  private final TabItem2 tabItem;

  /**
   * The index whose properties are read; also passed to the base constructor.
   */
  protected String indexName;

  public static IndexPropertiesTab create(
      final Composite parent,
      final AppWindow appWindow,
      final Connection3 toConnection,
      final String forDatabase,
      final String forCollectionOrView,
      final String forIndexName,
      final TabItem2 tabItem) {

    final IndexPropertiesTab tab =
        new IndexPropertiesTab(
            parent, appWindow, toConnection, forDatabase, forCollectionOrView, forIndexName, tabItem);

    // The constructor alone does not activate the tab; create does both.
    tab.activate();
    return tab;
  }

  private IndexPropertiesTab(
      final Composite parent,
      final AppWindow appWindow,
      final Connection3 toConnection,
      final String forDatabase,
      final String forCollectionOrView,
      final String forIndexName,
      final TabItem2 tabItem) {

    // Optional.of rejects null, so the index name must be non-null, including one read from a
    // saved config.
    super(parent, appWindow, toConnection, forDatabase, forCollectionOrView, Optional.of(forIndexName));
    this.tabItem = tabItem;
    this.indexName = forIndexName;
    this.titleLabel.setText("Index Properties:");

    // Binds this tab as the dock item's content at construction.
    tabItem.setControl(this);
  }

  private static final String TYPE = "IndexPropertiesTab";

  IndexPropertiesTab(final IndexPropertiesTabConfig config, final KeyValues pv) {
    // Database and collection names fall back to empty strings when missing from the config; the
    // index name is passed as is.
    this(
        (Composite) pv.get("parent"),
        (AppWindow) pv.get("appWindow"),
        null,
        Strings.nullToEmpty((String) config.get("database")),
        Strings.nullToEmpty((String) config.get("collectionOrView")),
        (String) config.get("indexName"),
        (TabItem2) pv.get("tabItem"));

    // restoreConnection has already set the connection; the deferred runnable sets it again and
    // then refreshes.
    restoreConnection(config, (Consumer<Connection3>) c -> deferRunnable(() -> {setConnection(c); refresh();}));
  }

  @Override
  public void refresh() {
    if (busy) {
      MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    // Issues the read; showStatus and clearing dirty follow, so onActivate does not read again.
    documentOps.validateJsonField(getConnection(), dbName, collectionName, indexName, this);
    showStatus("Reading index properties", true, false);
    dirty = false;
  }

  @Override
  public void showResult(final CursorResult cursorResult, final boolean selectFirst) {
    // A result delivered after the tab was disposed is dropped.
    if (isDisposed()) {
      return;
    }
    super.showResult(cursorResult, selectFirst);
    expandAllTree();
  }

  @Override
  public Color getColor() {
    // System collections sit under the "$System" tree node, others under "$Collections", and the
    // colour lookup needs that node.
    final String treeNodePath =
        Connection3.isSystemCollection(getDbName(), getCollectionName()) ? "$System" : "$Collections";
    // Without a connection there is no colour.
    return (getConnection() == null)
           ? null
           : getConnection().getServerSelector().getNodeColor(getDbName(), treeNodePath, getCollectionName(), indexName);
  }

  public final IndexPropertiesTabConfig toConfig() {
    final IndexPropertiesTabConfig result = new IndexPropertiesTabConfig();
    addConnectionInfo(result);
    saveChildren(result);
    // All three names are written unconditionally, even when null.
    result.put2("database", dbName);
    result.put2("collectionOrView", collectionName);
    result.put2("indexName", indexName);
    return result;
  }

  @Override
  public AppState captureState() {
    return toConfig();
  }
}
