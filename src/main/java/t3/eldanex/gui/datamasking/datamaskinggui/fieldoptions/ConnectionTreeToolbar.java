/*
 * Builds the toolbar and context menu for a tree of connection, database, Collections folder and
 * database object nodes, and keeps both in step with the selected node. initToolBar creates six
 * push items, all disabled at first; updateToolBar then enables them by node type, while
 * rebuildContextMenu recreates the menu entries on each run. Both read the same inherited state:
 * getSelectedNode, plus the collectionNodes and databaseNodes sets that decide which collections
 * and databases may be renamed or removed. Each item passes its action to a listener object that
 * holds this controller.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.actions.ShortcutAction2;
import app.utils.gui.ActionMenuItem;
import t3.utils.export.tree.SelectionController;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.treeview.TreeNode;
import t3.utils.explorer.node.CollectionsNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

class ConnectionTreeToolbar extends SelectionController {

  public ConnectionTreeToolbar(Composite parent) {
    super(parent);
  }
  
  /**
   * Fills the inherited toolBar and item fields; the items appear on the toolbar in the order they
   * are created here.
   */
  @Override
  protected void initToolBar() {
    toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(this);
        toolBar.setLayout(GridLayoutBuilder.create().build());
        toolBar.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.LEFT, SWT.FILL).build());

        addCollectionItem = new ToolItem(toolBar, SWT.PUSH);
        addCollectionItem.setToolTipText("Add new collection");
        addCollectionItem.setText("Add new collection");
        addCollectionItem.setImage(IconRegistry2.getIcon(GuiIcon.CollectionAdd));
        // Starts disabled like every item here; only updateToolBar turns items on, once a node is
        // selected.
        addCollectionItem.setEnabled(false);
        addCollectionItem.addSelectionListener(new AddCollectionToolListener(this));

        // spareItem is the rename-collection button; updateToolBar always enables and disables it
        // together with removeCollectionItem.
        spareItem = new ToolItem(toolBar, SWT.PUSH);
        spareItem.setToolTipText("Rename collection");
        spareItem.setText("Rename collection");
        spareItem.setImage(IconRegistry2.getIcon(GuiIcon.CollectionRename));
        spareItem.setEnabled(false);
        spareItem.addSelectionListener(new RenameCollectionToolListener(this));

        removeCollectionItem = new ToolItem(toolBar, SWT.PUSH);
        removeCollectionItem.setToolTipText("Remove collection");
        removeCollectionItem.setText("Remove collection");
        removeCollectionItem.setImage(IconRegistry2.getIcon(GuiIcon.CollectionRemove));
        removeCollectionItem.setEnabled(false);
        removeCollectionItem.addSelectionListener(new RemoveCollectionToolListener(this));

        addDatabaseItem = new ToolItem(toolBar, SWT.PUSH);
        addDatabaseItem.setToolTipText("Add new database");
        addDatabaseItem.setText("Add new database");
        addDatabaseItem.setImage(IconRegistry2.getIcon(GuiIcon.DatabaseAdd));
        addDatabaseItem.setEnabled(false);
        addDatabaseItem.addSelectionListener(new AddDatabaseListener(this));

        removeDatabaseItem = new ToolItem(toolBar, SWT.PUSH);
        removeDatabaseItem.setToolTipText("Remove database");
        removeDatabaseItem.setText("Remove database");
        removeDatabaseItem.setImage(IconRegistry2.getIcon(GuiIcon.DatabaseRemove));
        removeDatabaseItem.setEnabled(false);
        removeDatabaseItem.addSelectionListener(new RemoveDatabaseToolListener(this));
        
        // Refresh is the one item that updateToolBar enables for any selected node, whatever its
        // type.
        refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setToolTipText("Refresh");
        refreshItem.setText("Refresh");
        refreshItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
        refreshItem.setEnabled(false);
        refreshItem.addSelectionListener(new RefreshSelectionListener(this));
  }

  /**
   * The six entries mirror the toolbar but use their own listeners and slightly different enabling
   * rules.
   */
  @Override
  protected void rebuildContextMenu() {
    // Dispose old menu items
        MenuItem[] items = contextMenu.getItems();
        // The menu is reused, so the old entries are disposed first or each run would append a
        // second full set.
        for (MenuItem mi : items) {
            mi.dispose();
        }

        // Build new menu items
        TreeNode selectedNode = getSelectedNode();
        ActionMenuItem addCollectionMenuItem = new ActionMenuItem(contextMenu, SWT.NONE);
        addCollectionMenuItem.setText("Add collection");
        addCollectionMenuItem.setImage(IconRegistry2.getIcon(GuiIcon.CollectionAdd));
        // Adding a collection is offered on database and Collections folder nodes; the toolbar additionally
        // requires the folder's database to have loaded collections.
        addCollectionMenuItem.setEnabled(
                selectedNode instanceof DatabaseNode || selectedNode instanceof CollectionsNode);
        addCollectionMenuItem.addSelectionListener(new AddCollectionMenuListener(this));

        // Rename and remove share this test: membership in collectionNodes alone, with no
        // node-type check, where the toolbar also requires a DatabaseObjectNode.
        final boolean collectionFlag = collectionNodes.contains(selectedNode);
        ActionMenuItem renameCollectionMenuItem = new ActionMenuItem(contextMenu, SWT.NONE);
        renameCollectionMenuItem.setText("Rename collection");
        renameCollectionMenuItem.setImage(IconRegistry2.getIcon(GuiIcon.CollectionRename));
        renameCollectionMenuItem.setEnabled(collectionFlag);
        renameCollectionMenuItem.addSelectionListener(new RenameCollectionMenuListener(this));

        ActionMenuItem removeCollectionMenuItem = new ActionMenuItem(contextMenu, SWT.NONE);
        removeCollectionMenuItem.setText("Remove collection");
        removeCollectionMenuItem.setImage(IconRegistry2.getIcon(GuiIcon.CollectionRemove));
        removeCollectionMenuItem.setEnabled(collectionFlag);
        removeCollectionMenuItem.addSelectionListener(new RemoveCollectionMenuListener(this));

        ActionMenuItem addDatabaseMenuItem = new ActionMenuItem(contextMenu, SWT.NONE);
        addDatabaseMenuItem.setText("Add database");
        addDatabaseMenuItem.setImage(IconRegistry2.getIcon(GuiIcon.DatabaseAdd));
        // Databases are added only from a connection node.
        addDatabaseMenuItem.setEnabled(selectedNode instanceof ConnectionNode);
        addDatabaseMenuItem.addSelectionListener(new AddDatabaseMenuListener(this));

        ActionMenuItem removeDatabaseMenuItem = new ActionMenuItem(contextMenu, SWT.NONE);
        removeDatabaseMenuItem.setText("Remove database");
        removeDatabaseMenuItem.setImage(IconRegistry2.getIcon(GuiIcon.DatabaseRemove));
        // Removal depends only on databaseNodes listing the node, whatever the node's type.
        removeDatabaseMenuItem.setEnabled(databaseNodes.contains(selectedNode));
        removeDatabaseMenuItem.addSelectionListener(new RemoveDatabaseMenuListener(this));

        ActionMenuItem refreshMenuItem = new ActionMenuItem(contextMenu, SWT.NONE);
        refreshMenuItem.setText("Refresh");
        refreshMenuItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
        // Refresh needs only some selection.
        refreshMenuItem.setEnabled(selectedNode != null);
        refreshMenuItem.addSelectionListener(new TreeToolbarRefreshListener(this));
        
        // Only the refresh entry shows a keyboard shortcut, the first accelerator of the
        // refresh-all action.
        refreshMenuItem.setAccelerator(ShortcutAction2.CONNECTION_TREE_REFRESH_ALL.getFirstAccelerator());
  }

  /**
   * Each branch sets all five non-refresh items, so no enabled state carries over from the
   * previous selection.
   */
  @Override
  public void updateToolBar() {
    TreeNode node = getSelectedNode();

    // With nothing selected, all six items go off, but the toolbar itself is left as it is.
    if(node == null) {
      addCollectionItem.setEnabled(false);
      removeCollectionItem.setEnabled(false);
      spareItem.setEnabled(false);
      removeDatabaseItem.setEnabled(false);
      addDatabaseItem.setEnabled(false);
      refreshItem.setEnabled(false);
    } else {
      // The whole toolbar may have been disabled elsewhere, so it is enabled again before items
      // are set.
      toolBar.setEnabled(true); // Parent toolbar enabled before individual items
      refreshItem.setEnabled(true);
      // DatabaseObjectNode is checked first, so a node of that type never reaches the later branches
      // even if it matches them too.
      if (node instanceof DatabaseObjectNode) {
        // Example: a DatabaseObjectNode listed in collectionNodes gets rename, remove collection
        // and refresh; any other database object gets refresh only.
        boolean isCollection = collectionNodes.contains(node) ? true : false;
        addCollectionItem.setEnabled(false);
        removeCollectionItem.setEnabled(isCollection);
        spareItem.setEnabled(isCollection);
        removeDatabaseItem.setEnabled(false);
        addDatabaseItem.setEnabled(false);
      } else if (node instanceof DatabaseNode) {
        addCollectionItem.setEnabled(true);
        removeCollectionItem.setEnabled(false);
        spareItem.setEnabled(false);
        addDatabaseItem.setEnabled(false);
        // A database node always allows adding a collection, but it can be removed only if
        // databaseNodes lists it.
        boolean deletableDatabase = databaseNodes.contains(node);
        removeDatabaseItem.setEnabled(deletableDatabase);
      } else if (node instanceof CollectionsNode && ((CollectionsNode) node).getDatabase().hasLoadedCollections()) {
        addCollectionItem.setEnabled(true);
        removeCollectionItem.setEnabled(false);
        spareItem.setEnabled(false);
        addDatabaseItem.setEnabled(false);
        removeDatabaseItem.setEnabled(false);
      } else if (node instanceof ConnectionNode) {
        addCollectionItem.setEnabled(false);
        removeCollectionItem.setEnabled(false);
        spareItem.setEnabled(false);
        addDatabaseItem.setEnabled(true);
        removeDatabaseItem.setEnabled(false);
      } else {
        addCollectionItem.setEnabled(false);
        removeCollectionItem.setEnabled(false);
        spareItem.setEnabled(false);
        addDatabaseItem.setEnabled(false);
        removeDatabaseItem.setEnabled(false);
      }
    }
  }
}
