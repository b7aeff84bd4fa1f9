package t3.utils.export.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.AppWindow;
import app.utils.NameValidator;
import app.utils.actions.ShortcutAction2;
import app.utils.connman.Connection3;
import app.utils.gui.ActionMenuItem;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.utils.gui.dialogs.TextInputDialog;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.ServerTreeContentProvider;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Collection picker panel.
 */
public class SelectionController extends Composite {

   protected final Set collectionNodes;
   protected final Set databaseNodes;
   private final List collectionRefs;
   /**
    * Entries take the form database.collection, for example "sales.orders".
    */
   private Set newNames = new HashSet(); // names of newly added collections (database.collection)
   protected ToolBar toolBar;
   protected ToolItem addCollectionItem;
   protected ToolItem spareItem;
   protected ToolItem removeCollectionItem;
   protected ToolItem addDatabaseItem;
   protected ToolItem removeDatabaseItem;
   protected ToolItem refreshItem;
   protected TreeViewer viewer;
   protected Menu contextMenu; 

   /**
    * Ctor.
    * @param parent
    */
   public SelectionController(Composite parent){
      // A null viewer means getSelectedNode returns null and the toolbar stays disabled until
      // setViewer is called.
      this(parent, null, new HashSet(), new HashSet(), new ArrayList());
   }

   /**
    * Ctor.
    * @param parent
    * @param viewer
    * @param collectionNodes
    * @param databaseNodes
    * @param collectionRefs
    */
   public SelectionController(Composite parent, TreeViewer viewer, Set collectionNodes, Set databaseNodes, List collectionRefs){
      super(parent, SWT.NONE);
      this.viewer = viewer;
      this.collectionNodes = collectionNodes;
      this.databaseNodes = databaseNodes;
      this.collectionRefs = collectionRefs;
      initToolBar();
   }


   /**
    * Setter.
    * @param viewer
    */
   public void setViewer(TreeViewer viewer){
      this.viewer = viewer;
   }
   
   /**
    * @return the collectionNodes
    */
   public Set getCollectionNodes(){
      return collectionNodes;
   }
   
   /**
    * Getter.
    * @return the databaseNodes
    */
   public Set getDatabaseNodes(){
      return databaseNodes;
   }
   
   /**
    * Inits the tool bar.
    */
   protected void initToolBar(){
      // Every button starts disabled; updateToolBar enables them once a node is selected.
      toolBar =  (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(this);		
      toolBar.setLayout(GridLayoutBuilder.create().build());
      toolBar.setLayoutData(LayoutDataBuilder.create().build());
      // add collection button
      addCollectionItem = new ToolItem (toolBar, SWT.PUSH);
      addCollectionItem.setText("Add collection");
      addCollectionItem.setToolTipText("Add collection");
      addCollectionItem.setImage(IconRegistry2.getIcon(GuiIcon.CollectionAdd));
      addCollectionItem.setEnabled(false);
      addCollectionItem.addSelectionListener(new AddCollectionListener(this));
      // remove collection button
      removeCollectionItem = new ToolItem (toolBar, SWT.PUSH);
      removeCollectionItem.setText("Remove collection");
      removeCollectionItem.setToolTipText("Remove collection");
      removeCollectionItem.setImage(IconRegistry2.getIcon(GuiIcon.CollectionRemove));
      removeCollectionItem.setEnabled(false);
      removeCollectionItem.addSelectionListener(new RemoveCollectionListener(this));
      // add database button
      addDatabaseItem = new ToolItem (toolBar, SWT.PUSH);
      addDatabaseItem.setText("Add database");
      addDatabaseItem.setToolTipText("Add database");
      addDatabaseItem.setImage(IconRegistry2.getIcon(GuiIcon.DatabaseAdd));
      addDatabaseItem.setEnabled(false);
      addDatabaseItem.addSelectionListener(new IdentifierNode(this));
      // remove database button
      removeDatabaseItem = new ToolItem (toolBar, SWT.PUSH);
      removeDatabaseItem.setText("Remove database");
      removeDatabaseItem.setToolTipText("Remove database");
      removeDatabaseItem.setImage(IconRegistry2.getIcon(GuiIcon.DatabaseRemove));
      removeDatabaseItem.setEnabled(false);
      removeDatabaseItem.addSelectionListener(new RemoveDatabaseListener(this));
      // refresh button
      refreshItem = new ToolItem (toolBar, SWT.PUSH);
      refreshItem.setText("Refresh");
      refreshItem.setToolTipText("Refresh");
      refreshItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
      refreshItem.setEnabled(false);
      refreshItem.addSelectionListener(new BookmarkPanel(this));
   }
   
   
   /**
    * Creates the context menu for the viewer's tree.
    */
   public void createContextMenu(){
      // Requires the viewer to be set first, otherwise this throws a NullPointerException.
      Tree tree = this.viewer.getTree();
      this.contextMenu = new Menu(tree.getShell(), SWT.POP_UP);
      tree.setMenu(this.contextMenu);		
      this.contextMenu.addMenuListener(new MenuRefreshListener(this));
   }	
   
   /**
    * Rebuilt on each menu show so enabled states match the current selection; old items are
    * disposed first to avoid duplicates.
    */
   protected void rebuildContextMenu(){
      MenuItem[] current = this.contextMenu.getItems();
      for (MenuItem item : current){
         item.dispose();		
      }
      
      TreeNode n = this.getSelectedNode();

      ActionMenuItem item = new ActionMenuItem(this.contextMenu, SWT.NONE);
      item.setText("Add collection");
      item.setImage(IconRegistry2.getIcon(GuiIcon.CollectionAdd));
      // These enable rules mirror updateToolBar and must be kept in step with it.
      item.setEnabled((n instanceof DatabaseNode || n instanceof ViewNode || n instanceof CollectionNode3));
      item.addSelectionListener(new AddCollectionListener(this));
      item = new ActionMenuItem(this.contextMenu, SWT.NONE);
      item.setText("Remove collection");
      item.setImage(IconRegistry2.getIcon(GuiIcon.CollectionRemove));
      // Only collections registered in this panel can be removed, not ones loaded from the server.
      item.setEnabled((this.collectionNodes.contains(n)));
      item.addSelectionListener(new RemoveCollectionListener(this));
      item = new ActionMenuItem(this.contextMenu, SWT.NONE);
      item.setText("Add database");
      item.setImage(IconRegistry2.getIcon(GuiIcon.DatabaseAdd));
      item.setEnabled((n instanceof ConnectionNode || n instanceof DatabaseNode || n instanceof CollectionNode3));
      item.addSelectionListener(new IdentifierNode(this));
      item = new ActionMenuItem(this.contextMenu, SWT.NONE);
      item.setText("Remove database");
      item.setImage(IconRegistry2.getIcon(GuiIcon.DatabaseRemove));
      // Only databases added in this panel can be removed.
      item.setEnabled((this.databaseNodes.contains(n)));
      item.addSelectionListener(new RemoveDatabaseListener(this));
      item = new ActionMenuItem(this.contextMenu, SWT.NONE);
      item.setText("Refresh");
      item.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
      item.setEnabled(n != null);
      item.addSelectionListener(new RefreshListener(this));
		item.setAccelerator(ShortcutAction2.CONNECTION_TREE_REFRESH_ALL.getFirstAccelerator());
   }

   
	/**
	 * Add collection and select in the tree.
	 */
	public void addCollection(){
	   CollectionNode3 c = this.askCollectionName("Add New Collection");
		if (c != null){
         this.collectionNodes.add(c);
         // Recorded so callers can tell newly created collections apart from existing ones.
         this.newNames.add(c.getDatabaseName() + "." + c.getName()); // track which collections are newly added
		   // refresh the tree top-down
			this.viewer.refresh(c.getContainer(), true);
			// select the newly added node
			this.viewer.setSelection(new StructuredSelection(c), true);

			// Toolbar state follows the new selection.
			this.updateToolBar();
		}
	}
	
	
	public void removeCollection(){
		TreeNode n = this.getSelectedNode();
		// Only collection nodes are acted on; any other selection is ignored.
		if (n instanceof CollectionNode3){
		   // remove the collection node
		   CollectionNode3 cn = (CollectionNode3) n ;
		   cn.remove();
		   // Deregistering keeps the Remove collection action disabled for this node afterwards.
		   this.collectionNodes.remove(cn); // deregister the node
		   this.newNames.remove(cn.getDatabaseName() + "." + cn.getName());
			this.viewer.refresh(cn.getContainer(), true);
			this.updateToolBar();
		}
	}
	
	
	public void renameCollection(){
	   TreeNode n = this.getSelectedNode();
	   if (!(n instanceof CollectionNode3)){
	      return;
	   }
	   CollectionNode3 c = (CollectionNode3) n;
	   TextInputDialog dialog = new TextInputDialog(Display.getCurrent().getActiveShell(), "Rename Collection", "Please enter a name for the collection:", c.getName(), collectionNameValidator(c.getContainer().getDatabaseNode()), false);
		if (dialog.open() == Window.OK){
		   boolean isNew = this.newNames.remove(c.getDatabaseName() + "." + c.getName());
		   c.setName(dialog.getValue());
		   if (isNew) this.newNames.add(c.getDatabaseName() + "." + c.getName());
			this.viewer.refresh(c.getContainer(), true);
			// select the newly added node
			this.viewer.setSelection(new StructuredSelection(c), true);
		}
	}
	
	/**
	 * Prompts the user for a new collection name and pushes it to the target collection store.
	 * @return the new collection or null, if the user canceled the dialog
	 */
	protected CollectionNode3 askCollectionName(String title){	
	   
		TreeNode n = this.getSelectedNode();
		// c is never assigned before the dialog, so the dialog always starts empty and the rename
		// branch is not reached.
		CollectionNode3 c = null;
      DatabaseNode p;
		// The target database is resolved from a database, view or collection selection; any other
		// selection returns null with no dialog.
		if (n instanceof DatabaseNode){
			 p = (DatabaseNode) n;
		} else if (n instanceof ViewNode){
		 p = ((ViewNode) n).getDatabaseNode();
		} else if (n instanceof CollectionNode3){
		 p = ((CollectionNode3) n).getContainer().getDatabaseNode();
		} else {
			return null;
		}
      
	// prompt dialog
		TextInputDialog dialog = new TextInputDialog(Display.getCurrent().getActiveShell(), title, "Please enter a name for the collection:", (c != null ? c.getName() : ""), collectionNameValidator(p), false);
		int result = dialog.open();
		// create the collection node
		if (result == Window.OK){
			if (c != null){
				// rename
			    c.setName(dialog.getValue());				
			} else {
			    // The node is created in the database's collection store; the caller registers it.
			    c = new CollectionNode3(dialog.getValue(), p.getCollectionStore());		      
			}
			return c;
		} else {
			// cancel
			return null;
		}
	}

	
	
	/**
	 * The owning connection is resolved from a connection, database or collection selection;
	 * anything else is ignored.
	 */
	public void addDatabase(){
		TreeNode n = this.getSelectedNode();
		ConnectionNode m ;
		if (n instanceof ConnectionNode){
			m = (ConnectionNode) n;
		} else if (n instanceof DatabaseNode){
			m = ((DatabaseNode) n).getConnectionNode();
		} else if (n instanceof CollectionNode3){
			m = ((CollectionNode3) n).getDatabase().getConnectionNode();
		} else {
			return;
		}		
		
		TextInputDialog dialog = new TextInputDialog(Display.getCurrent().getActiveShell(), "Add New Database", "Please enter a name for the database:", "", databaseNameValidator(m));
		int result = dialog.open();
		if (result == Window.OK){
			// create the new database
			String id = dialog.getValue();
			// The database exists only in the tree until something writes to it on the server.
			DatabaseNode d = new DatabaseNode(id, m);
			this.databaseNodes.add(d);
			
			// refresh the tree
			this.viewer.refresh(true);
			// select the newly added database
			this.viewer.setSelection(new StructuredSelection(d), true);
			
			// update tool bar
			this.updateToolBar();
		}
	}
	
	
	/**
	 * Detaches the node from its connection and deregisters it before the tree refresh, so the
	 * node disappears.
	 */
	public void removeDatabase(){
		TreeNode n = this.getSelectedNode();
		if (n instanceof DatabaseNode){
			DatabaseNode  d = (DatabaseNode) n;
			d.getConnectionNode().removeChild(d);
			this.databaseNodes.remove(d);
			this.viewer.refresh(true);
			
			this.updateToolBar();
		}
	}
	

	/**
	 * Refreshes the connection of the selected node and reloads the connection nodes afterwards.
	 */
	public void refresh(){		
      
      // Only the first selected item is used.
      Object o = this.getSelectedItem();
      
      if (o instanceof TreeNode){
         final Object so = o;
         Runnable r = () -> {
            // Captured so the same connection can be reselected after the reload.
            Connection3 last = ((TreeNode) so).getConnection(); // used for reselection after reloading
            reloadConnection(last);
         };
         // The reload runs through the connection manager using the selected node's connection.
         AppWindow.getInstance().getConnectionManager().refreshTree(((TreeNode) o).getConnection(), o, r); 
      }
	}

	
   /**
    * reloadConnection
    * @param c
    * @see #refresh()
    */
	private void reloadConnection(Connection3 c){
	   // The viewer input is treated as a mutable list of connection nodes and rebuilt in place.
	   final List e = (List) this.viewer.getInput();
		if (e != null){
			// A snapshot is kept so that only connections shown before and still open are
			// re-added, in results view order.
			List n = List.copyOf(e);
			e.clear();			
			// re-add the previously shown nodes of the current connections
			AppWindow.getInstance().getResultsView().getConnections().stream()
					.map(ConnectionNode::new)
					.filter(n::contains)
					.forEach(e::add);
		}
		this.viewer.refresh();	
		// Focus returns to the tree so keyboard navigation continues after the reload.
		this.viewer.getTree().setFocus();
		// Reselection is skipped when the previous connection is no longer present.
		if (e != null && c != null){
			ConnectionNode n2 = (ConnectionNode) e.stream().filter(x -> { 
				return ((ConnectionNode) x).getConnection().equals(c);						
			})
			.findFirst().orElse(null);
		
			if (n2 != null){
				// select the item only if it exists in the new tree
				this.viewer.setSelection(new StructuredSelection(n2));
			}
		}			
		// The selection may have changed or cleared, so the buttons are refreshed.
		this.updateToolBar();
	}
	
	/**
	 * Gets the active item data.
	 * @see {@link #getSelectedItemData()}
	 * @return
	 */
	private Object getSelectedItem(){
		Object[] item = this.getSelectedItemData();
		return (item == null || item.length == 0 ? null : item[0]);
	}
	
	/**
	 * Gets the data in the active nodes in the navigator.
	 * @see Widget#getData()
	 * @return
	 */
	private Object[] getSelectedItemData(){
		Tree w = this.viewer.getTree();
		// A disposed tree yields null, which getSelectedItem treats as no selection.
		if (w.isDisposed()) return null;
		TreeItem[] item = w.getSelection();
		if (item == null) return null;
		return Arrays.stream(item).map(x -> x.getData()).toArray();
	}
	
	
	/**
	 * Updates button states based on current view selection.
	 */
	public void updateToolBar(){
		TreeNode n = this.getSelectedNode();
		if (n != null) {
			this.toolBar.setEnabled(true);
			this.addCollectionItem.setEnabled((n instanceof DatabaseNode || n instanceof ViewNode || n instanceof CollectionNode3));
			this.addDatabaseItem.setEnabled((n instanceof ConnectionNode || n instanceof DatabaseNode || n instanceof CollectionNode3));
			// remove collection -- only for registered collection nodes
			boolean removeCollection = this.collectionNodes.contains(n);
			this.removeCollectionItem.setEnabled(removeCollection);
			this.removeDatabaseItem.setEnabled(this.databaseNodes.contains(n));
			this.refreshItem.setEnabled(true);
		} else {
			// With no selection every tool item is disabled, including Refresh.
			ToolItem[] items = this.toolBar.getItems();
			for (ToolItem i : items){
				i.setEnabled(false);
			}
		}
	}

	
	/**
	 * Loads all children nodes for the specified node.
	 * Collections in a database are only loaded if not loaded yet.
	 * @param n
	 */
	public void loadChildren(TreeNode n){
		// Only databases whose collections are not loaded yet trigger loading; other nodes do
		// nothing.
		if (n instanceof DatabaseNode){
			if (!((DatabaseNode) n).hasLoadedCollections()){
				ServerTreeContentProvider p = (ServerTreeContentProvider) (this.viewer.getContentProvider());
				// The returned children are ignored; the call loads the collections as a side
				// effect.
				p.getChildren(n);
			}
		}
	 }

	/**
	 * getSelectedNode
	 * @return the node which is currently selected in the collection/db/connection navigator
	 * or <i>null</i> if none/no selection is active. 
	 */
	public TreeNode getSelectedNode(){
		// Returns null before a viewer is set.
		if (this.viewer == null) return null;
		TreeItem[] item = this.viewer.getTree().getSelection();
		if (item == null || item.length == 0){
			return null;
		} else {
			// The item data is cast to TreeNode, so every tree item must hold a TreeNode.
			return (TreeNode) item[0].getData();
		}
	}
	
	/**
	 * expandForConnection
	 * <p>	 
	 * Adds and expands the referenced databases and collections of the given connection.
	 * </p>
	 * @param id
	 */
	public void expandForConnection(UUID id)
	{	
		// With no references only a refresh is needed.
		if (this.collectionRefs.isEmpty()){
			this.viewer.refresh(true);
			return;
		}
		// Walks up from the top-level item of the given connection to its connection node; with
		// no such item only a refresh is needed.
		TreeNode n = (TreeNode) Arrays.stream(this.viewer.getTree().getItems()).map(TreeItem::getData)
				.filter(d -> id.equals(((TreeNode) d).getConnection().getId())).findFirst().orElse(null);
		ConnectionNode p = null;
		while (n != null){
			if (n instanceof ConnectionNode){
				p = (ConnectionNode) n;
				break;
			} else {										
				n = n.getParent();
			}
		}
		
		if (p == null) {
			this.viewer.refresh(true);
			return;
		}
		// Tracks databases already loaded so several references to one database load it only once.
		Set loadedNodes = new HashSet();
		for (CollectionRef cref : (List<CollectionRef>) this.collectionRefs){
			// References to other connections are skipped.
			if (cref.getConnectionId().equals(id)){
				final DatabaseNode sn ; 	
				final String dbName = cref.getDatabase();
				sn = p.findChild(dbName);
				// A database missing from the connection gets a new node so its references can
				// still be shown.
				DatabaseNode sn2 = (sn == null ? new DatabaseNode(dbName, p) : sn);
				// load the contents only once per database
				if (!loadedNodes.contains(sn2)){
				 sn2.loadContents((Consumer<Object>) (x) -> { 
				    // Loading finishes asynchronously, so the tree may already be disposed when
				    // the callback runs.
				    if (!SwtUtils.isWidgetDisposedOrNull(this.viewer.getTree())){
				    this.viewer.refresh(x, true);
				    }
				 });
				 loadedNodes.add(sn2);
				}
				
				String cnName = cref.getCollection();
				CollectionNode3 cn = sn2.findCollection(cnName);
				if (cn == null){
				// Collections missing on the server are recorded as new, for example
				// "sales.orders".
				newNames.add(sn2.getName() + "." + cnName);
				 cn = new CollectionNode3(cnName, sn2.getCollectionStore());
				}
				

				// expand the collection store of the database
				this.viewer.setExpandedState(sn2.getCollectionStore(), true);
			}
		}
		// Final refresh shows any nodes created in the loop.
		this.viewer.refresh(true);
	}

	/**
	 * Getter.
	 * @return the newNames
	 */
	public Set getNewNames(){
		return this.newNames;
	}
	
	/**
	 * Database name validator.
	 * @param c
	 * @return a validator, not null
	 */
	protected IInputValidator databaseNameValidator(ConnectionNode c){
		return new IInputValidator() {
			@Override
			public String isValid(String newText) {
				/*
				 * 1. name does not already exist for this connection
				 * 2. name has the correct format for a database name
				 */
				String rc = null;	
				// db name already exists
				DatabaseNode d = c.findChild(newText);
				// An existing database of the same name under this connection is rejected before
				// format checks.
				if (d != null){
					rc = "Database name already exists";
					return rc;
				}
				// name validation
				List<String> messages = NameValidator.validateDatabaseName(newText);
				// Only the first format message is shown; null means the name is accepted.
				rc = (messages.isEmpty()) ? null : messages.get(0);
				return rc;
			}
		};
	}

	/**
	 * Collection name validator.
	 * @param p
	 * @return a validator, not null
	 */
	protected IInputValidator collectionNameValidator(DatabaseNode p){
		return new IInputValidator() {
			@Override
			public String isValid(String newText) {
				/*
				 * 1. name does not already exist in the same database
				 * 2. name has the correct format for a collection name
				 * 3. the complete namespace is valid
				 */
				String rc = null;
				
	         // Null p skips the duplicate check, but the namespace check below still dereferences
	         // p.
	         if (p != null){  
	            // collection name already exists
		        CollectionNode3 c = p.findCollection(newText);
		        if (c != null){
		           rc = String.format("Collection name (%s) already exists", newText);
		           return rc;
		        }
	         }
				
				// name validation
					List<String> messages = NameValidator.validateCollectionName(newText);
					// The namespace check runs only once the bare name has passed.
					rc = (!messages.isEmpty()) ? messages.get(0) : null;
					//  namespace validation
					if (rc == null){
		               Optional<String> msg = NameValidator.validateNamespace(p.getConnection(), p.getName(), newText);
		               // A present but blank message counts as valid.
		               if (msg.filter(s -> !StringUtils.isBlank(s)).isPresent()){
		                  rc = msg.get();
		               }
					}

				return rc;
			}
		};
	}	
}
