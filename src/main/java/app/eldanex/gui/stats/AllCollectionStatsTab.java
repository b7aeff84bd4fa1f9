/*
 * Shows collection statistics for one database as a paged table, with an extra last-page button on
 * the pager. refresh asks the connection's fetcher for the collection infos and gets the result or
 * the error back in a callback, which hops to the UI thread before touching any widget. The
 * last-page button is re-evaluated after every page shown and whenever navigation is switched on
 * or off. A tab is built either by create, which also activates it, or from a saved config, which
 * restores the database name and refreshes once the connection is attached.
 */
package app.eldanex.gui.stats;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.CursorResult;
import app.utils.connman.Connection3;
import app.utils.docsview.KeyOrder;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.SwtUtils;

public final class AllCollectionStatsTab extends StatsTab {
  protected ToolItem lastPageButton;

  public static AllCollectionStatsTab create(
      final Composite parent,
      final AppWindow appWindow,
      final Connection3 toConnection) {

    // The constructor alone does not activate the tab; create does both.
    final AllCollectionStatsTab tab = new AllCollectionStatsTab(parent, appWindow, toConnection);
    tab.activate();
    return tab;
  }

  public AllCollectionStatsTab(
      final Composite parent,
      final AppWindow appWindow,
      final Connection3 toConnection) {

    super(parent, appWindow, toConnection);
    titleLabel.setText("Collection Statistics");
    resultsView.getTreeView().setKeyOrder(KeyOrder.Natural);
    resultsView.getTableView().setKeyOrder(KeyOrder.Natural);
    resultsView.getTableView().setShowRowNumbers(false);
    resultsView.getTableView().stepIntoCell(true);
    resultsView.getTableView().setAutoSizeColumns(true);
    // The toolbar is created inside the title label's parent and then moved above the label, so it
    // sits on top of the title in that container.
    createTopBar(titleLabel.getParent());
    toolbarComposite.moveAbove(titleLabel);
  }

  private static final String TYPE = "AllCollectionStatsTab";

  public AllCollectionStatsTab(final AllCollectionStatsTabConfig config, final KeyValues pv) {
    // A restored tab passes no connection, so the base constructor schedules no immediate read;
    // the first refresh waits until restoreConnection supplies one.
    this((Composite) pv.get("parent"), (AppWindow) pv.get("appWindow"), null);
    this.dbName = (String) config.get("database");
    // restoreConnection has already set the connection by the time this action runs; the deferred
    // runnable sets it again and then refreshes.
    restoreConnection(config, (Consumer<Connection3>) c -> deferRunnable(() -> {setConnection(c); refresh();}));
  }

  /**
   * Left empty: this tab adds no query controls.
   */
  protected void createQueryControls() {
  }

  @Override
  protected void createNavigationItems() {
    super.createNavigationItems();

    // The spacer is recorded in pagerSeparators alongside the base class's pager separators.
    pagerSeparators.add(SwtUtils.createSpacerToolItem(pagerToolBar, 4));

    this.lastPageButton = new ToolItem(pagerToolBar, SWT.PUSH);
    this.lastPageButton.setImage(IconRegistry2.getIcon(GuiIcon.LastPage));
    this.lastPageButton.setToolTipText("Show last page of results");
    this.lastPageButton.addSelectionListener(new AllCollectionsSelectionListener(this));
    // Starts disabled; it is enabled once a page is shown that is not the last one.
    this.lastPageButton.setEnabled(false);
  }

  /**
   * Skip is the start of the page holding the last item: with 45 items and a page size of 20, (45
   * - 1) / 20 = 2, times 20 gives skip 40, showing items 40 to 44. With 0 items, -1 / 20 truncates
   * to 0, so skip stays 0.
   */
  protected void goToLastPage() {
    final int limit2 = this.pageSize;
    showPage((int) Math.max(0, ((cursorResult.getTotalCount() - 1) / limit2) * limit2), limit2);
  }

  @Override
  public void setNavigationEnabled(final boolean currencyFlag) {
    super.setNavigationEnabled(currencyFlag);
    if (!SwtUtils.isWidgetDisposedOrNull(this.lastPageButton)) {
      // Enabled only while navigation is on and the current page is not the last.
      this.lastPageButton.setEnabled(currencyFlag && !isLastPage());
    }
  }

  @Override
  protected int showPage(final int skip, final int limit) {
    final int result = super.showPage(skip, limit);

    if (!SwtUtils.isWidgetDisposedOrNull(this.lastPageButton)) {
      // Re-evaluated from isLastPage after every page, so the button tracks the page just shown.
      this.lastPageButton.setEnabled(! isLastPage());
    }

    return result;
  }

  @Override
  public void onActivate() {
    // Until the tab reports itself initialized, activation does nothing, including the base
    // class's dirty check and the tree selection below.
    if (!isInitialized()) {
      return;
    }
    super.onActivate();
    // Keeps the main window's tree selection on this tab's connection and database.
    AppWindow.getApplicationWindow().selectChildOfConnection(getConnection(), getDbName());
  }

  @Override
  public void refresh() {
    if (busy) {
      MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    // The callbacks check this display for disposal and use asyncExec to reach the UI thread,
    // since they can arrive after the window has closed.
    final Display display = getDisplay();
    getConnection().getFetcher()
        .fetchCollectionInfos(
            getConnection(),
            this.dbName,
            (Function<CursorResult, Void>) (final CursorResult cursorResult) -> {
              if (display.isDisposed()) {
                return null;
              }

              display.asyncExec(() -> {
                // finishOperation runs before showResult; the error path calls only reportError.
                finishOperation();
                showResult(cursorResult, false);
              });
              return null;
            },
            (Consumer<Throwable>) e -> {
              if (display.isDisposed()) {
                return;
              }

              display.asyncExec(() -> reportError("All Collection Statistics", e));});

    // The status is shown after the request is issued; clearing dirty stops onActivate from
    // requesting the same statistics again.
    showStatus("Reading statistics", true, false);
    this.dirty = false;
  }

  @Override
  public void showResult(
      final CursorResult cursorResult,
      final boolean selectFirst) {

    // A result delivered after the tab was disposed is dropped.
    if (isDisposed()) {
      return;
    }
    super.showResult(cursorResult, selectFirst);
    // The base showResult switches to the tree view first, so the table is selected afterwards.
    resultsView.showTable();
  }

  /**
   * Connection info and children are written first; the database key is written only when a name
   * is set.
   */
  public final AllCollectionStatsTabConfig toConfig() {
    final AllCollectionStatsTabConfig result = new AllCollectionStatsTabConfig();
    addConnectionInfo(result);
    saveChildren(result);

    if (this.dbName != null) {
      result.put2("database", this.dbName);
    }
    return result;
  }

  @Override
  public AppState captureState() {
    return toConfig();
  }
}
