/*
 * Builds and maintains the View submenu of the menu bar: refresh, step into and out, tree, table
 * and JSON view modes, tab navigation and closing, splitting, the history manager and the global
 * toolbar toggle. createMenu must run first, because it creates the items that every other method
 * reads. Actions read tabSupplier when they fire, cast the result to ExecutionContext, and let
 * appWindow resolve the selected document view; the document-view actions do nothing when no view
 * is found. updateMenuState recomputes item states from that view, while the public setters let
 * callers enable tab, navigation, history and view-mode items.
 */
package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutTable;
import app.utils.docsview.ColumnFlags;
import app.utils.docsview.DocumentViewBase;
import app.utils.docsview.ViewType;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.InnerTabNavigation;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabContainer;

public class ViewMenu {
  ActionMenuItem refreshViewItem;

  ActionMenuItem treeViewItem;

  ActionMenuItem tableViewItem;

  ActionMenuItem jsonViewItem;

  /**
   * Plain MenuItem whose enabled state is recomputed in updateMenuState from the view's refresh
   * flag and canModifyDocument.
   */
  private MenuItem refreshDocumentItem;

  ActionMenuItem nextTabItem;

  ActionMenuItem previousTabItem;

  ActionMenuItem closeTabItem;

  ActionMenuItem closeTabNoPromptItem;

  private ActionMenuItem splitHorizontallyItem;

  private ActionMenuItem splitVerticallyItem;

  /**
   * Holds the three step items; it is assigned only in createMenu, so updateStepItems requires
   * createMenu to have run.
   */
  private StepMenuItems stepItems;

  /**
   * Null when the saved-queries-and-history feature is absent, because createHistoryItem then adds
   * no item.
   */
  ActionMenuItem historyManagerItem;

  /**
   * Null when AppInfo.isRestricted is true; updateMenuState checks for this before changing the
   * label.
   */
  ActionMenuItem globalToolbarItem;

  Menu viewMenu;

  private final Menu menuBar;

  private final ShortcutTable shortcutTable;

  /**
   * Raw Supplier that is cast to ExecutionContext at every use, so it must supply an
   * ExecutionContext; it is read each time rather than cached, so actions follow whichever context
   * is current.
   */
  final Supplier tabSupplier;
  
  final AppWindow appWindow;

  ViewMenu(AppWindow appWindow, Menu menuBar, Supplier tabSupplier, ShortcutTable shortcutTable) {
    this.appWindow = appWindow;
    this.menuBar = menuBar;
    this.tabSupplier = tabSupplier;
    this.shortcutTable = shortcutTable;
  }

  /**
   * Items are added in display order, and addViewModeListeners depends on createViewModeItems
   * having assigned the three view-mode fields first.
   */
  void createMenu() {
    viewMenu = MenuBuilder.createSubMenu(menuBar, "&View");

    refreshViewItem = createRefreshViewItem(viewMenu);
    refreshDocumentItem =
        MenuBuilder.createItem(viewMenu, "Refres&h Document", () -> {
              // The view is resolved when the item is clicked; if the current tab has no document
              // view, nothing is reloaded.
              DocumentViewBase selectedDocumentView = appWindow
                  .getDocumentView((ExecutionContext) tabSupplier.get());
              if (selectedDocumentView != null) {
                selectedDocumentView.onReloadDocument();
              }
            },
            8
        );

    MenuUtil.addSeparatorIfNeeded(viewMenu);
    stepItems = createStepItems(viewMenu);

    MenuUtil.addSeparatorIfNeeded(viewMenu);
    createViewModeItems(viewMenu);
    addViewModeListeners(treeViewItem, tableViewItem, jsonViewItem);

    MenuUtil.addSeparatorIfNeeded(viewMenu);
    createTabItems(viewMenu);

    MenuUtil.addSeparatorIfNeeded(viewMenu);
    // the second argument selects the split direction
    splitVerticallyItem = MenuBuilder.createDisabledItem(
        viewMenu,
        "Split Vertically",
        () -> ((ExecutionContext) tabSupplier.get()).splitTab(((ExecutionContext) tabSupplier.get()).getSelectedTab(),
            256
        )
    );
    // Like the vertical split item, this starts disabled; setTabNavigationEnabled enables both
    // split items only when canSplit is true, and setNavigationEnabled always disables them.
    splitHorizontallyItem = MenuBuilder.createDisabledItem(
        viewMenu,
        "Split Horizontally",
        () -> ((ExecutionContext) tabSupplier.get()).splitTab(((ExecutionContext) tabSupplier.get()).getSelectedTab(),
            512
        )
    );

    MenuUtil.addSeparatorIfNeeded(viewMenu);
    historyManagerItem = createHistoryItem(viewMenu);

    MenuUtil.addSeparatorIfNeeded(viewMenu);
    globalToolbarItem = createGlobalToolbarItem(viewMenu);

    // Registered last, after every item field has been assigned, with this menu as the listener's
    // owner.
    viewMenu.addMenuListener(new MenuStateListener(this));
  }

  /**
   * Recomputes item states from the current tab's document view. For example, a view whose
   * ColumnFlags report refresh and which can modify its document enables Refresh Document and gets
   * its current mode checked. With no view, the view-mode items are disabled and unchecked, and
   * the refresh and step items are disabled.
   */
  final void updateMenuState() {
    MenuBuilder.setItemsEnabledExcept(
        viewMenu, true, new MenuItem[]{
            refreshViewItem, treeViewItem, tableViewItem, jsonViewItem,
            nextTabItem, previousTabItem, closeTabItem, closeTabNoPromptItem,
            splitHorizontallyItem, splitVerticallyItem, historyManagerItem, globalToolbarItem
        }
    );

    DocumentViewBase view = appWindow.getDocumentView((ExecutionContext) tabSupplier.get());
    ColumnFlags currentMenuState = null;
    boolean canModifyDocument = false;

    if (view != null) {
      currentMenuState = view.currentMenuState();
      canModifyDocument = view.canModifyDocument();
      setViewModeItemsEnabled(true);
      treeViewItem.setSelection(view.isTreeView());
      tableViewItem.setSelection(view.isTableView());
      jsonViewItem.setSelection(view.isJsonView());
    } else {
      setViewModeItemsEnabled(false);
      treeViewItem.setSelection(false);
      tableViewItem.setSelection(false);
      jsonViewItem.setSelection(false);
    }

    // The accelerator is reapplied on every update here, whereas most other items have it bound
    // once at creation through bindWidgetAccelerator.
    ShortcutBinder.setMenuAccelerator(
        refreshDocumentItem, ShortcutAction2.MAIN_MENU_VIEW_REFRESH_DOCUMENT);
    // Both conditions are required: hasRefresh true with canModifyDocument false still leaves the
    // item disabled.
    if (currentMenuState != null) {
      refreshDocumentItem.setEnabled(
          currentMenuState.hasRefresh() && canModifyDocument);
    } else {
      refreshDocumentItem.setEnabled(false);
    }

    updateStepItems(currentMenuState);

    if (null != globalToolbarItem) {
      // The label follows the toolbar's current visibility, so the same item serves as both show
      // and hide.
      globalToolbarItem.setText(
          GlobalToolBarManager.isVisible() ? "Hide Global Toolbar" : "Show Global Toolbar");
    }
  }

  /**
   * Each step item is enabled from its own flag: hasStepInto for column, hasStepIntoIndividually
   * for cell, and hasStepOut for step out. A null state disables all three, which is the case
   * whenever no document view is present.
   */
  private void updateStepItems(ColumnFlags currentMenuState) {
    ShortcutBinder.setMenuAccelerator(
        stepItems.stepIntoColumnItem(),
        ShortcutAction2.MAIN_MENU_VIEW_STEP_INTO_COLUMN
    );
    ShortcutBinder.setMenuAccelerator(
        stepItems.stepIntoCellItem(),
        ShortcutAction2.MAIN_MENU_VIEW_STEP_INTO_CELL
    );
    ShortcutBinder.setMenuAccelerator(
        stepItems.stepOutItem(),
        ShortcutAction2.MAIN_MENU_VIEW_STEP_OUT
    );

    if (currentMenuState != null) {
      stepItems.stepIntoColumnItem().setEnabled(currentMenuState.hasStepInto());
    } else {
      stepItems.stepIntoColumnItem().setEnabled(false);
    }

    if (currentMenuState != null) {
      stepItems.stepIntoCellItem().setEnabled(currentMenuState.hasStepIntoIndividually());
    } else {
      stepItems.stepIntoCellItem().setEnabled(false);
    }

    if (currentMenuState != null) {
      stepItems.stepOutItem().setEnabled(currentMenuState.hasStepOut());
    } else {
      stepItems.stepOutItem().setEnabled(false);
    }
  }

  private void createTabItems(Menu menu) {
    // The lambdas capture tabSupplier rather than a context, so the focus control and active
    // folder are read when the item fires.
    nextTabItem =
        createNextTabItem(
            menu,
            () ->
                dispatchShortcut(
                    ((ExecutionContext) tabSupplier.get()).getFocusControl(),
                    ((ExecutionContext) tabSupplier.get()).getActiveFolder(),
                    SWT.TRAVERSE_PAGE_NEXT
                )
        );

    previousTabItem =
        createPreviousTabItem(
            menu,
            () ->
                dispatchShortcut(
                    ((ExecutionContext) tabSupplier.get()).getFocusControl(),
                    ((ExecutionContext) tabSupplier.get()).getActiveFolder(),
                    SWT.TRAVERSE_PAGE_PREVIOUS
                )
        );

    closeTabItem = createCloseTabItem(menu);
    closeTabNoPromptItem = createCloseTabNoPromptItem(menu);
  }

  /**
   * Gives the focused control the first chance to act: if it is live, implements
   * InnerTabNavigation and reports that it switched its own inner tab, the outer container is left
   * alone. Otherwise the container performs the page traversal, unless it is null or disposed.
   */
  private void dispatchShortcut(final Control activeControl,
      final TabContainer tabContainer,
      final int operation) {
    // the focused control may handle the page traversal itself
    if (!SwtUtils.isWidgetDisposedOrNull(activeControl)
        && activeControl instanceof InnerTabNavigation
        && isHandledByControl(activeControl, operation)) {
      return;
    }

    if (SwtUtils.isWidgetDisposedOrNull(tabContainer)) {
      return;
    }

    // Reached when the focused control is absent, disposed, not an InnerTabNavigation, or reports
    // that it did not switch.
    tabContainer.traverse(operation);
  }

  /**
   * Maps TRAVERSE_PAGE_PREVIOUS to selectPreviousTab and TRAVERSE_PAGE_NEXT to selectNextTab. Any
   * other operation returns false, leaving traversal to the container. The cast relies on the
   * caller's instanceof check.
   */
  private boolean isHandledByControl(Control activeControl, int operation) {
    if (operation == SWT.TRAVERSE_PAGE_PREVIOUS) {
      return ((InnerTabNavigation) activeControl).selectPreviousTab();
    }

    if (operation == SWT.TRAVERSE_PAGE_NEXT) {
      return ((InnerTabNavigation) activeControl).selectNextTab();
    }

    return false;
  }

  /**
   * Each item is tied to its shortcut action through the shortcut table; the selection behavior is
   * attached separately by addViewModeListeners.
   */
  private void createViewModeItems(Menu viewMenu) {

    treeViewItem =
        MenuBuilder.createItemWithAction(
            viewMenu,
            "&Tree View",
            ShortcutAction2.MAIN_MENU_VIEW_ENABLE_TREE_VIEW,
            shortcutTable
        );

    tableViewItem =
        MenuBuilder.createItemWithAction(
            viewMenu,
            "Ta&ble View",
            ShortcutAction2.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW,
            shortcutTable
        );

    jsonViewItem =
        MenuBuilder.createItemWithAction(
            viewMenu,
            "&JSON View",
            ShortcutAction2.MAIN_MENU_VIEW_ENABLE_JSON_VIEW,
            shortcutTable
        );
  }

  /**
   * Step Into Column calls disableEmbeddedFields, Step Into Cell calls enableEmbeddedFields, and
   * Step Out calls restoreDefaultView, each only when a document view exists. updateStepItems
   * reads the items back as stepIntoColumnItem, stepIntoCellItem and stepOutItem.
   */
  private @NotNull StepMenuItems createStepItems(Menu viewMenu) {
    ActionMenuItem step = MenuBuilder.createItem(
        viewMenu, "&Step Into Column", () -> {

          DocumentViewBase appWindowViewedDocument =
              appWindow.getDocumentView((ExecutionContext) tabSupplier.get());

          if (appWindowViewedDocument != null) {
            appWindowViewedDocument.disableEmbeddedFields();
          }
        }, 0
    );

    ActionMenuItem in = MenuBuilder.createItem(
        viewMenu, "Step Into &Cell", () -> {

          DocumentViewBase appWindowViewedDocument =
              appWindow.getDocumentView((ExecutionContext) tabSupplier.get());

          if (appWindowViewedDocument != null) {
            appWindowViewedDocument.enableEmbeddedFields();
          }
        }, 0
    );
    ActionMenuItem out = MenuBuilder.createItem(
        viewMenu, "Step &Out", () -> {

          DocumentViewBase appWindowViewedDocument =
              appWindow.getDocumentView((ExecutionContext) tabSupplier.get());

          if (appWindowViewedDocument != null) {
            appWindowViewedDocument.restoreDefaultView();
          }
        }, 0
    );

    return new StepMenuItems(step, in, out);
  }

  /**
   * Starts disabled and stays that way until setRefreshViewEnabled(true) is called; the listener
   * is built with this menu.
   */
  protected ActionMenuItem createRefreshViewItem(Menu viewMenu) {
    ActionMenuItem refreshViewItem = MenuBuilder.createTextItem(viewMenu, "&Refresh View");

    ShortcutBinder.bindWidgetAccelerator(
        refreshViewItem, ShortcutAction2.MAIN_MENU_VIEW_REFRESH_VIEW, shortcutTable
    );
    refreshViewItem.setEnabled(false);
    refreshViewItem.addSelectionListener(new RefreshSelectionListener(this));

    return refreshViewItem;
  }

  /**
   * Returns null in restricted mode, so no item is added to the menu, and every later use must
   * allow for null.
   */
  protected ActionMenuItem createGlobalToolbarItem(Menu viewMenu) {

    if (AppInfo.isRestricted()) {
      return null;
    }

    ActionMenuItem globalToolbarItem = MenuBuilder.createTextItem(
        viewMenu, "Show Global Toolbar");

    ShortcutBinder.bindWidgetAccelerator(globalToolbarItem,
        ShortcutAction2.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR,
        shortcutTable);
    globalToolbarItem.addSelectionListener(new StaticActionListener(this));
    return globalToolbarItem;
  }

  /**
   * Returns null without the saved-queries-and-history feature; otherwise the item starts disabled
   * until setHistoryEnabled(true) is called.
   */
  protected ActionMenuItem createHistoryItem(Menu viewMenu) {

    if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
      return null;
    }

    ActionMenuItem historyManagerItem = MenuBuilder.createTextItem(
        viewMenu, "History Manager...");
    historyManagerItem.setEnabled(false);
    historyManagerItem.addSelectionListener(
        new ShowViewListener(this));
    return historyManagerItem;
  }

  /**
   * Starts disabled; setTabNavigationEnabled and setNavigationEnabled turn it on together with the
   * no-prompt variant.
   */
  protected ActionMenuItem createCloseTabItem(Menu viewMenu) {
    ActionMenuItem closeTabItem = MenuBuilder.createTextItem(viewMenu, "C&lose Tab");
    ShortcutBinder
        .bindWidgetAccelerator(closeTabItem, ShortcutAction2.MAIN_MENU_VIEW_CLOSE_TAB,
            shortcutTable);
    closeTabItem.setEnabled(false);
    closeTabItem.addSelectionListener(new CurrentOperationCancelAdapter(this));

    return closeTabItem;
  }

  protected ActionMenuItem createCloseTabNoPromptItem(Menu viewMenu) {
    ActionMenuItem closeTabNoPromptItem = MenuBuilder.createTextItem(viewMenu,
        "C&lose Tab (No Pro&mpt)");
    ShortcutBinder
        .bindWidgetAccelerator(closeTabNoPromptItem,
            ShortcutAction2.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT, shortcutTable);
    closeTabNoPromptItem.setEnabled(false);
    closeTabNoPromptItem.addSelectionListener(new ActiveCollectionListener(this));

    return closeTabNoPromptItem;
  }

  /**
   * The action comes from createTabItems and dispatches a page-next traversal; the item starts
   * disabled until a tab-navigation setter enables it.
   */
  protected ActionMenuItem createNextTabItem(Menu viewMenu, Runnable action) {
    ActionMenuItem nextTabItem = MenuBuilder.createItem(viewMenu, "Ne&xt Tab", action, 8);
    nextTabItem.setEnabled(false);
    ShortcutBinder
        .bindWidgetAccelerator(nextTabItem, ShortcutAction2.MAIN_MENU_VIEW_NEXT_TAB,
            shortcutTable);

    return nextTabItem;
  }

  /**
   * Mirrors createNextTabItem, with the action dispatching a page-previous traversal instead.
   */
  protected ActionMenuItem createPreviousTabItem(Menu viewMenu, Runnable action) {
    ActionMenuItem previousTabItem = MenuBuilder.createItem(viewMenu, "&Previous Tab",
        action, 8);
    previousTabItem.setEnabled(false);
    ShortcutBinder
        .bindWidgetAccelerator(previousTabItem, ShortcutAction2.MAIN_MENU_VIEW_PREVIOUS_TAB,
            shortcutTable);

    return previousTabItem;
  }

  /**
   * Each listener passes the check pattern for exactly one mode, with only that mode set to true,
   * along with the matching ViewType.
   */
  protected void addViewModeListeners(ActionMenuItem treeViewItem, ActionMenuItem tableViewItem,
      ActionMenuItem jsonViewItem) {
    treeViewItem.addSelectionListener(
        SelectionListener.widgetSelectedAdapter(event -> switchViewMode(true, false, false,
            ViewType.TREE)));
    tableViewItem.addSelectionListener(
        SelectionListener.widgetSelectedAdapter(event -> switchViewMode(false, true, false,
            ViewType.TABLE)));
    jsonViewItem.addSelectionListener(
        SelectionListener.widgetSelectedAdapter(event -> switchViewMode(false, false, true,
            ViewType.JSON)));
  }

  /**
   * Asks the view to switch first, and only then updates the check marks, and only if the view now
   * reports being in the requested mode. If the switch did not take effect, the check marks are
   * left as they were. Without a document view, nothing happens.
   */
  private void switchViewMode(boolean isTreeSelected, boolean isTableSelected,
      boolean isJsonSelected, ViewType viewType) {
    DocumentViewBase view = appWindow.getDocumentView((ExecutionContext) tabSupplier.get());
    if (view != null) {
      view.switchToViewType(viewType);

      if (isViewModeAvailable(view, viewType)) {
        treeViewItem.setSelection(isTreeSelected);
        tableViewItem.setSelection(isTableSelected);
        jsonViewItem.setSelection(isJsonSelected);
      }
    }
  }

  /**
   * Reports whether the view is now in the requested mode; a ViewType other than JSON, TABLE or
   * TREE yields false.
   */
  private boolean isViewModeAvailable(DocumentViewBase view, ViewType viewType) {
    if (viewType.equals(ViewType.JSON)) {
      return view.isJsonView();
    }

    if (viewType.equals(ViewType.TABLE)) {
      return view.isTableView();
    }

    if (viewType.equals(ViewType.TREE)) {
      return view.isTreeView();
    }

    return false;
  }

  public void setViewModeItemsEnabled(boolean enabled) {
    SwtUtils.setMenuItemEnabled(treeViewItem, enabled);
    SwtUtils.setMenuItemEnabled(tableViewItem, enabled);
    SwtUtils.setMenuItemEnabled(jsonViewItem, enabled);
  }

  public void setRefreshViewEnabled(boolean enabled) {
    SwtUtils.setMenuItemEnabled(refreshViewItem, enabled);
  }

  /**
   * Enables or disables close, previous and next together, and sets both split items from
   * canSplit. For example, (true, false) enables tab navigation but keeps splitting disabled.
   */
  public void setTabNavigationEnabled(boolean enabled, boolean canSplit) {
    SwtUtils.setMenuItemEnabled(closeTabItem, enabled);
    SwtUtils.setMenuItemEnabled(closeTabNoPromptItem, enabled);
    SwtUtils.setMenuItemEnabled(previousTabItem, enabled);
    SwtUtils.setMenuItemEnabled(nextTabItem, enabled);
    SwtUtils.setMenuItemEnabled(splitHorizontallyItem, canSplit);
    SwtUtils.setMenuItemEnabled(splitVerticallyItem, canSplit);
  }

  /**
   * Sets the same four navigation items as setTabNavigationEnabled, but always disables both split
   * items, whatever value enabled has.
   */
  public void setNavigationEnabled(boolean enabled) {
    SwtUtils.setMenuItemEnabled(closeTabItem, enabled);
    SwtUtils.setMenuItemEnabled(closeTabNoPromptItem, enabled);
    SwtUtils.setMenuItemEnabled(previousTabItem, enabled);
    SwtUtils.setMenuItemEnabled(nextTabItem, enabled);
    SwtUtils.setMenuItemEnabled(splitHorizontallyItem, false);
    SwtUtils.setMenuItemEnabled(splitVerticallyItem, false);
  }

  /**
   * The item may be null when the history feature is absent, since createHistoryItem returns null
   * in that case.
   */
  public void setHistoryEnabled(boolean enabled) {
    SwtUtils.setMenuItemEnabled(historyManagerItem, enabled);
  }
}
