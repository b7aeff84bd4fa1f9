/*
 * Opens a search tab in a tab container after a chain of guards: the value search feature, a live
 * dock manager, and a known or checked server version. Each failed guard returns with no tab
 * opened.
 */
package t3.eldanex.gui.search;

import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection3;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.dock.tabs.TabItem2;

public class SearchTabOpener {
  private static void addSearchTab(TabContainer tabContainer, String dbName, String collName, Connection3 connection) {
    SearchView search = SearchView.create(connection, dbName, collName, tabContainer);
    // The tab is made closable and gets a fixed title first; updateTitle runs only after
    // setControl has attached the view.
    TabItem2 item = tabContainer.getDockManager().createTabItem(tabContainer, false);
    item.setShowClose(true);
    item.setText("Search in: <all collections>");
    item.setControl(search);
    search.updateTitle();
    tabContainer.getDockManager().selectTab(item);
    search.setFocus();
  }
  
  public static void openSearchTab(TabContainer tabContainer, Connection3 connection, String dbName, String collName) {
	  if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.VALUE_SEARCH))
		  return; 
    ExecutionContext executionContext = tabContainer.getDockManager();
    if (executionContext == null || executionContext.isDisposed())
      return; 
    // A connection with a known server version passes at once; otherwise
    // AppWindow.checkServerVersion decides, and a false result stops here.
    if (!(connection.hasServerVersion() || AppWindow.checkServerVersion(tabContainer.getDockManager().getShell(), connection, "Search Screen")))
      return; 
    // Telemetry is logged only after every guard has passed.
    TelemetryLogger.INSTANCE.logOpenedSearchTab();
    addSearchTab(tabContainer, dbName, collName, connection);
  }
}
