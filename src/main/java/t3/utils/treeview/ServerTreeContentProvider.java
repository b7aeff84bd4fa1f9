/*
 * Supplies the JFace tree viewer with the nodes of a server explorer: connections, their
 * databases, a replica set node, per-database stores, collections, views, buckets, indexes,
 * functions, users and roles. getChildren and hasChildren dispatch on the element's runtime type,
 * and the constructor flags plus the showUsers/showFunctions/showRoles switches decide which
 * stores a database node lists. Most loaders return the children a node already holds and start a
 * load on the connection, passing a callback that rebuilds the node and refreshes the viewer when
 * the connection invokes it. selectionPath, set through setPathPrefix, is shared by those
 * callbacks so that a previously selected item is re-selected once after reload. The select and
 * find methods walk the viewer's top-level items to locate a connection by identity and then a
 * database by name.
 */
package t3.utils.treeview;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;
import t3.utils.explorer.node.CollectionsNode;
import t3.utils.explorer.node.FunctionsNode;
import t3.utils.explorer.node.GridFsBucketsNode;
import t3.utils.explorer.node.RolesNode;
import t3.utils.explorer.node.SystemNode;
import t3.utils.explorer.node.UsersNode;
import t3.utils.explorer.node.ViewsNode;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.SwtUtils;

public class ServerTreeContentProvider implements ITreeContentProvider {

    /**
     * Bit flags combined with OR in the constructor; FLAG_COLLECTIONS | FLAG_VIEWS gives 1 | 4 =
     * 5, and each check below tests its bit with a mask.
     */
    public static final int FLAG_COLLECTIONS = 1;
    public static final int FLAG_BUCKETS = 1 << 1;
    public static final int FLAG_VIEWS = 1 << 2;
    public static final int FLAG_DETAILS = 1 << 3;
    /**
     * When set, database nodes report no children and getChildren returns an empty array for them,
     * so the tree stops at the database level.
     */
    public static final int FLAG_NO_CHILDREN = 1 << 4;


    /**
     * The viewer this provider refreshes, expands and selects in; every asynchronous callback goes
     * back to it through SwtUtils.runOnViewerControl.
     */
    private final TreeViewer treeViewer;
    /**
     * Replica set nodes whose connection already has this provider's refresh listener, so it is
     * added once per node. Keys are weak, so nodes that leave the tree are not held here.
     */
    private final Set<ReplicaSetNode> watchedReplicaSets = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Dotted path of the item to re-select after a reload; empty means nothing to re-select, and
     * each loader's callback clears it after its first match.
     */
    private String selectionPath = "";
    /**
     * Fixed at construction, so changing which optional stores appear through flags needs a new
     * provider.
     */
    private final int flags;
    /**
     * These three switches are read on every getChildren call for a database node, so a change
     * shows after that node is refreshed.
     */
    private boolean showUsers;
    private boolean showFunctions;
    private boolean showRoles;


    /**
     * With flags 0 no optional flag is set: collection nodes are not expanded into indexes and
     * database nodes list only the collection store plus whatever the show switches add.
     */
    public ServerTreeContentProvider(TreeViewer treeViewer) {
        this(treeViewer, 0);
    }

    public ServerTreeContentProvider(TreeViewer treeViewer, int flags) {
        this.treeViewer = treeViewer;
        this.flags = flags;
    }

    /**
     * The prefix becomes selectionPath, with the database appended after a dot when given;
     * setPathPrefix("sales", "orders") yields "sales.orders", which a loader matches against a
     * child named "orders" in database "sales".
     */
    public void setPathPrefix(final String selectionPath, final String databaseName) {
        this.selectionPath = selectionPath;
        if (!Strings.isNullOrEmpty(databaseName)) {
            this.selectionPath += "." + databaseName;
        }
    }

    /**
     * Type checks run in this order and the first match wins, so each node class must be tested
     * before any broader type that would also match it.
     */
    @Override
    public Object[] getChildren(Object element) {
        if (element instanceof StarredNode) {
            return ((StarredNode) element).getChildren().toArray();
        }
        if (element instanceof StarredItemNode) {
            return ((StarredItemNode) element).getItems().toArray();
        }
        if (element instanceof ConnectionNode) {
            final ConnectionNode connNode = (ConnectionNode) element;
            // Copied so that inserting the replica set node below does not change the connection
            // node's own child list.
            final List<Object> savedNodes = new ArrayList<>(connNode.getChildren());
            
            // The count is logged before the replica set node is added, so it reflects only the
            // database children.
            TelemetryLogger.INSTANCE.logDatabaseCount(connNode, savedNodes.size());
            
            final ReplicaSetNode replicaSetNode = connNode.getReplicaSetNode();
            if (replicaSetNode != null) {
            	// Set.add returns false for a node already present, so the change listener is
            	// attached at most once per replica set node however often the connection is
            	// expanded.
            	if (watchedReplicaSets.add(replicaSetNode)) {
            		// On any connection change only the replica set node's subtree is refreshed,
            		// with labels updated, rather than the whole tree.
            		connNode.getConnection().addChangeListener(() -> SwtUtils.runOnViewerControl(treeViewer, () -> treeViewer.refresh(replicaSetNode, true)));
            	}
                // Inserted at index 0 so the replica set node is shown above the databases.
                savedNodes.add(0, replicaSetNode);
            }         
            return savedNodes.toArray();
        }
        if (element instanceof DatabaseNode) {
            List<TreeNode> nodes = new ArrayList<>();
            // Mirrors hasChildren, which returns false for database nodes when FLAG_NO_CHILDREN is
            // set, so the viewer shows no expand arrow and receives no children.
            if ((flags & FLAG_NO_CHILDREN) == 0) {
                DatabaseNode dbNode = (DatabaseNode) element;
                // External databases list nothing; hasChildren reports false for them too.
                if (!dbNode.isExternal()) {
                    nodes.add(dbNode.getCollectionStore());
                    // The function store is listed only on servers at version 3.4 or later and
                    // only when FLAG_VIEWS is set; older servers skip it even with the flag.
                    if (dbNode.getConnection().isVersionAtLeast(ServerVersion.ofMajorMinor(3, 4))) {
                        if ((flags & FLAG_VIEWS) > 0) {
                            nodes.add(dbNode.getFunctionStore());
                        }
                    }
                    // Both the flag and the application feature check must pass for the procedure
                    // store to be listed.
                    if ((flags & FLAG_BUCKETS) > 0) {
                        if (AppInfo.isFeatureAllowed(AppFeature.GRIDFS_BUCKET_MANAGEMENT)) {
                            nodes.add(dbNode.getProcedureStore());
                        }
                    }
                    if ((flags & FLAG_DETAILS) > 0) {
                        nodes.add(dbNode.getViewStore());
                    }
                    // Stores chosen by the show switches are appended after the flag-driven ones,
                    // so their order in the tree is fixed by the order of these checks.
                    if (showRoles) {
                        nodes.add(dbNode.getRoleStore());
                    }
                    if (showUsers) {
                        nodes.add(dbNode.getPipelineStore());
                    }
                    if (showFunctions) {
                        nodes.add(dbNode.getSessionStore());
                    }
                    // Started on each getChildren call while the database's collections are still
                    // unloaded, so repeated expansions before loading finishes start repeated
                    // loads.
                    if(!dbNode.hasLoadedCollections()) {
                    	loadNodeDetails(dbNode);
                    }
                }
            }
            return nodes.toArray();
        }
        // These loaders return whatever children the node currently holds, possibly none, and fill
        // it later through their callbacks.
        if (element instanceof GridFsBucketsNode) {
            return loadBucketCollections((GridFsBucketsNode)element);
        }
        if (element instanceof SystemNode) {
            return loadSystemCollections((SystemNode)element);
        }
        if (element instanceof CollectionsNode) {
            return loadTableCollections((CollectionsNode)element);
        }
        if (element instanceof ViewsNode) {
            return loadViewCollections((ViewsNode)element);
        }
        if (element instanceof IndexGroupNode) {
            return loadIndexes((IndexGroupNode) element);
        }
        // Collection nodes are only expanded when FLAG_COLLECTIONS is set; they then show their
        // index group and, if present, one extra index node.
        if (((flags & FLAG_COLLECTIONS) > 0) && (element instanceof CollectionNode3)) {
            CollectionNode3 tableNode = (CollectionNode3) element;
            IndexGroupNode indexGroupNode = tableNode.getIndexGroup();
            // Called only to start or finish loading the index group; its returned array is not
            // used, as the group node itself is returned as the child.
            loadIndexes(tableNode.getIndexGroup());
            if (tableNode.getIndexNode().isPresent()) {
                return new Object[]{indexGroupNode, tableNode.getIndexNode().get()};
            }
            else {
                return new Object[]{indexGroupNode};
            }
        }
        // Replica set members are returned as held by the node, with no loading step.
        if (element instanceof ReplicaSetNode) {
            return ((ReplicaSetNode) element).getMembers().toArray();
        }
        if (element instanceof FunctionsNode) {
			return loadFunctionCollections((FunctionsNode) element);
        }
        if (element instanceof UsersNode) {
			return loadUserCollections((UsersNode) element);
        }
        if (element instanceof RolesNode) {
			return loadRoleCollections((RolesNode) element);
        }
				
        // Any element type not matched above is treated as a leaf.
        return new Object[0];
    }

	/**
	 * Collection names come from the connection's cache or a load; the callback rebuilds the
	 * node's children whenever the connection invokes it, so both the immediate path and the
	 * callback end in a refreshed node.
	 */
	private Object[] loadTableCollections(CollectionsNode colNode) {	
        Connection3 connection = colNode.getConnection();
        if (!colNode.isLoaded()) {            
            Logger.debug("CTCP: Loading collection names for " + colNode.getDatabaseName());
            
			// Runs through the viewer's control because it touches the tree; it rebuilds children,
			// logs their count, then looks for the pending selection path among them.
			Consumer<Throwable> onError = ex -> SwtUtils.runOnViewerControl(treeViewer, () -> {
	            colNode.loadChildren();
				TelemetryLogger.INSTANCE.logCollectionCount(colNode.getDatabase(), colNode.getChildren().size());
				
	            CollectionNode3 selectionCandidate = null;
	            // An empty path skips the search, so a reload without a pending selection never
	            // changes the current selection.
	            if (!selectionPath.isEmpty()) {
	            	Iterator<CollectionNode3> iterator = colNode.getChildren().iterator();
	            	while(iterator.hasNext()) {
	            		CollectionNode3 node = iterator.next();
                		if (selectionPath.equals(colNode.getDatabaseName() + "." + node.getName())) {
                			Logger.debug("re-selecting previously selected item");
                			selectionCandidate = node;
                			// Cleared on the first match so the item is re-selected only once, not
                			// after every later reload of any store.
                			selectionPath = "";
                			break;
                		}                		
	            	}

	            }         
	            treeViewer.refresh(colNode, true); // pick up any cached changes
	            if (selectionCandidate != null) {
                    treeViewer.setSelection(new StructuredSelection(selectionCandidate)); // re-select previously selected node
	            }
	        });
            // A non-null result lets children be built and the node refreshed right away; on null
            // the array returned below reflects the node's current children and the callback fills
            // them in later.
            if (connection.getCollectionsOrLoad(colNode.getDatabaseName(), false, onError, true) != null) {            	
            	colNode.loadChildren();
            	refreshNode(colNode);
            }
        }
            
        return colNode.getChildren().toArray();
	}
	
	/**
	 * Shared refresh used by loaders and as the completion callback for loadAsync and
	 * loadContents; it refreshes the node's subtree and its own label.
	 */
	private void refreshNode(Object node) {
	    SwtUtils.runOnViewerControl(treeViewer, () -> {
	    	// Redraw is turned off so the refresh and update paint once; the finally block turns
	    	// it back on even if refresh throws, otherwise the tree would stay frozen.
	    	treeViewer.getTree().setRedraw(false);
	        try {
	            treeViewer.refresh(node, true);
	            // Passing null as properties makes the viewer update the node's label fully, not
	            // only selected properties.
	            treeViewer.update(node, null);
	        } finally {
	            treeViewer.getTree().setRedraw(true);
	        }
	    });
	}		

	/**
	 * Follows the same load, callback and re-select pattern as loadTableCollections, using the
	 * connection's view lookup and ViewNode children.
	 */
	private Object[] loadViewCollections(ViewsNode colNode) {
		Connection3 connection = colNode.getConnection();
        if (!colNode.isLoaded()) {         	
            Logger.debug("CTCP: Loading view names for " + colNode.getDatabaseName());
            
			Consumer<Throwable> onError = ex -> SwtUtils.runOnViewerControl(treeViewer, () -> {
    		    colNode.loadChildren();
				TelemetryLogger.INSTANCE.logCollectionCount(colNode.getDatabase(), colNode.getChildren().size());

	            ViewNode selectionCandidate = null;
	            if (!selectionPath.isEmpty()) {
	            	Iterator<ViewNode> iterator = colNode.getChildren().iterator();
	            	while(iterator.hasNext()) {
	            		ViewNode node = iterator.next();
                		if (selectionPath.equals(colNode.getDatabaseName() + "." + node.getName())) {
                			Logger.debug("re-selecting previously selected item");
                			selectionCandidate = node;
                			selectionPath = "";
                			break;
                		}
                		
	            	}

	            }         
	            treeViewer.refresh(colNode, true); // pick up any cached changes
	            if (selectionCandidate != null) {
                    treeViewer.setSelection(new StructuredSelection(selectionCandidate)); // re-select previously selected node
	            }
	        });
			
            if (connection.getViewsOrFetch(colNode.getDatabaseName(), onError) != null) {
            	colNode.loadChildren();
            	refreshNode(colNode);
            }        
        }
            
        return colNode.getChildren().toArray();
	}	
	
	/**
	 * Same pattern as loadTableCollections for system collections; the trailing true is passed
	 * through to the connection's lookup unchanged.
	 */
	private Object[] loadSystemCollections(SystemNode colNode) {
        Connection3 connection = colNode.getConnection();
        if (!colNode.isLoaded()) {         	
            Logger.debug("CTCP: Loading system collection names for " + colNode.getDatabaseName());
            
			Consumer<Throwable> onError = ex -> SwtUtils.runOnViewerControl(treeViewer, () -> {
	            colNode.loadChildren();
	    		TelemetryLogger.INSTANCE.logCollectionCount(colNode.getDatabase(), colNode.getChildren().size());
	            
	            CollectionNode selectionCandidate = null;
	            if (!selectionPath.isEmpty()) {
	            	Iterator<CollectionNode> iterator = colNode.getChildren().iterator();
	            	while(iterator.hasNext()) {
	            		CollectionNode node = iterator.next();
                		if (selectionPath.equals(colNode.getDatabaseName() + "." + node.getName())) {
                			Logger.debug("re-selecting previously selected item");
                			selectionCandidate = node;
                			selectionPath = "";
                			break;
                		}
                		
	            	}

	            }         
	            treeViewer.refresh(colNode, true); // pick up any cached changes
	            if (selectionCandidate != null) {
                    treeViewer.setSelection(new StructuredSelection(selectionCandidate)); // re-select previously selected node
	            }
	        });
			
            if (connection.getSystemCollectionsOrLoad(colNode.getDatabaseName(), onError, true) != null) {
            	colNode.loadChildren();
            	refreshNode(colNode);
            }        
        }
            
        return colNode.getChildren().toArray();
	}	

	/**
	 * Same pattern as loadTableCollections for GridFS buckets, with BucketNode children.
	 */
	private Object[] loadBucketCollections(GridFsBucketsNode colNode) {
        Connection3 connection = colNode.getConnection();

        if (!colNode.isLoaded()) {        
            Logger.debug("CTCP: Loading bucket names for " + colNode.getDatabaseName());
            
			Consumer<Throwable> onError = ex -> SwtUtils.runOnViewerControl(treeViewer, () -> {
                colNode.loadChildren();
    			TelemetryLogger.INSTANCE.logCollectionCount(colNode.getDatabase(), colNode.getChildren().size());
    			
   	            BucketNode selectionCandidate = null;
	            if (!selectionPath.isEmpty()) {
	            	Iterator<BucketNode> iterator = colNode.getChildren().iterator();
	            	while(iterator.hasNext()) {
	            		BucketNode node = iterator.next();
                		if (selectionPath.equals(colNode.getDatabaseName() + "." + node.getName())) {
                			Logger.debug("re-selecting previously selected item");
                			selectionCandidate = node;
                			selectionPath = "";
                			break;
                		}
                		
	            	}

	            }         
	            treeViewer.refresh(colNode, true); // pick up any cached changes
	            if (selectionCandidate != null) {
                    treeViewer.setSelection(new StructuredSelection(selectionCandidate)); // re-select previously selected node
	            }
	        });
			
            if (connection.getGridfsBucketsOrFetch(colNode.getDatabaseName(), onError) != null) {
            	colNode.loadChildren();
            	refreshNode(colNode);
            }        
        }
            
        return colNode.getChildren().toArray();
	}	
	
	/**
	 * Fills a database node's stores from the connection and expands its collection store; the
	 * callback version additionally refreshes all four stores because they were built after the
	 * viewer last asked for them.
	 */
	private void loadNodeDetails(final DatabaseNode dbNode) {
		Connection3 connection = dbNode.getConnection();
		Consumer<Throwable> onError = ex -> SwtUtils.runOnViewerControl(treeViewer, () -> {            
			// loadContents receives refreshNode so each store can refresh itself when its own
			// contents arrive.
			dbNode.loadContents(this::refreshNode);
			treeViewer.getTree().setRedraw(false);
			try {
				treeViewer.refresh(dbNode.getCollectionStore(), true);
				treeViewer.refresh(dbNode.getFunctionStore(), true);
				treeViewer.refresh(dbNode.getViewStore(), true);
				treeViewer.refresh(dbNode.getProcedureStore(), true);

				// Expanding here makes the collections appear without the user opening the
				// collection store by hand.
				treeViewer.setExpandedState(dbNode.getCollectionStore(), true);
			} finally {
				treeViewer.getTree().setRedraw(true);
			}
        });
        // A non-null result lets contents be loaded at once; only the expansion is sent to the
        // viewer's control, since the stores refresh themselves through refreshNode.
        if (connection.getCollectionsOrFetch(dbNode.getName(), false, onError) != null) {
        	dbNode.loadContents(this::refreshNode);
    		SwtUtils.runOnViewerControl(treeViewer, () ->{
       			treeViewer.getTree().setRedraw(false);
    			try {
                        treeViewer.setExpandedState(dbNode.getCollectionStore(), true);
    			} finally {
    				   treeViewer.getTree().setRedraw(true);
    			}
    		});
        }
    }


    /**
     * Returns the group's current index children; if the owning collection is not loaded, it first
     * asks the connection for index names and rebuilds the group from any that are returned.
     */
    protected Object[] loadIndexes(IndexGroupNode indexGroup) {
        Connection3 connection = indexGroup.getConnection();
        if (!indexGroup.getCollection().isLoaded()) {
        	Logger.debug("Loading index names");

            Consumer<Throwable> onError = t -> SwtUtils.runOnViewerControl(treeViewer, () -> {
        		// Cleared before rebuilding so a repeated callback does not leave duplicate index
        		// nodes in the group.
        		indexGroup.clear();
		        List<TreeItemData> indexData = connection.getIndexNamesCached(indexGroup.getDatabase().getName(), 
		        								indexGroup.getCollection().getName(),
		        					            indexGroup.isShowSystem());
		        	
		    		// A null result from the cache leaves the group empty after the clear, and the
		    		// refresh then shows no indexes.
		    		if (indexData != null) {
		    			for(TreeItemData item: indexData) {
							new IndexNode(item, indexGroup);
						}    			
		    		}
		        treeViewer.refresh(indexGroup, true);
            });
        	
        	List<TreeItemData> indexData = connection.getIndexNamesOrLoad(indexGroup.getDatabase().getName(), 
        										indexGroup.getCollection().getName(),
        										indexGroup.isShowSystem(),
        										onError);
        	 if (indexData != null) {
        		// Cleared only when names came back, so a null result keeps the existing index
        		// nodes.
        		indexGroup.clear();         	
     			for(TreeItemData item: indexData) {
 					new IndexNode(item, indexGroup);
 				}    			 		
        	 }
        }
        return indexGroup.getChildren().toArray();
    }
    
	/**
	 * Function, user and role loaders hand loading to the node itself and use refreshNode as the
	 * completion callback; the current, possibly empty, children are returned meanwhile.
	 */
	private Object[] loadFunctionCollections(FunctionsNode functions) {
        if (!functions.isLoaded()) {
            Logger.debug("Loading function names for database: " + functions.getDatabaseName());
            functions.loadAsync(this::refreshNode);
        }
		
        return functions.getChildren().toArray();
	}

	private Object[] loadUserCollections(UsersNode users) {
        if (!users.isLoaded()) {
        	Logger.debug("Loading user names for database: " + users.getDatabaseName());
        	users.loadAsync(this::refreshNode);
        }
		
        return users.getChildren().toArray();
	}

	private Object[] loadRoleCollections(RolesNode roles) {
		if (!roles.isLoaded()) {
			Logger.debug("Loading role names for database: " + roles.getDatabaseName());
			roles.loadAsync(this::refreshNode);
		}

		return roles.getChildren().toArray();
	}

	@Override
    public Object getParent(Object element) {
        // Only this package's TreeNode has a known parent; any other element returns null, which
        // the viewer treats as a root or unknown parent.
        if (element instanceof TreeNode) {
            return ((TreeNode) element).getParentNode();
        }
        return null;
    }

    /**
     * Must agree with getChildren: a true here with no children gives an expand arrow that opens
     * to nothing, and a false hides children entirely.
     */
    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof StarredNode) {
        	return !((StarredNode) element).getChildren().isEmpty();
        }
        if (element instanceof StarredItemNode) {
        	return !((StarredItemNode) element).getItems().isEmpty();
        }
        if (element instanceof ConnectionNode) {
            return !((ConnectionNode) element).getChildren().isEmpty();
        }
        if (element instanceof DatabaseNode) {
        	// Checked before the generic explorer node case so database nodes never fall through
        	// to it.
        	if ((flags & FLAG_NO_CHILDREN) > 0) {
        		return false;
        	}
        	return !((DatabaseNode) element).isExternal();
        }
        // This is the explorer package's TreeNode, a different type from this package's TreeNode
        // used in getParent.
        if (element instanceof t3.utils.explorer.node.TreeNode) {
            return !((t3.utils.explorer.node.TreeNode)element).getChildren().isEmpty();
        }
        // Collection nodes always show an expand arrow when FLAG_COLLECTIONS is set, since
        // getChildren then returns at least the index group.
        if (((flags & FLAG_COLLECTIONS) > 0) && (element instanceof CollectionNode3)) {
            return true;
        }
        // An index group counts as expandable only once it holds at least one child.
        if (((flags & FLAG_COLLECTIONS) > 0) && (element instanceof IndexGroupNode)) {
            return ((IndexGroupNode) element).getChildCount() > 0;
        }
        // Always expandable, even before any members are known.
        if (element instanceof ReplicaSetNode) {
            return true;
        }                
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object[] getElements(Object inputElement) {
        // Any input that is not a List yields an empty tree.
        if (inputElement instanceof List) {
            try {
                List<TreeNode> nodes = (List<TreeNode>) inputElement;
                // The input list itself is modified; the check on the first element keeps later
                // calls with the same list from inserting a second starred node, and an empty list
                // gets none.
                if (FeatureFlags.STARRED_ITEMS.isEnabled() && !nodes.isEmpty() && !(nodes.get(0) instanceof StarredNode)) {
                    nodes.add(0, new StarredNode()); // always add favourites if there are other nodes
                }
                return nodes.toArray();
            } catch (ClassCastException e) {
                return new Object[0];
            }
        }
        return new Object[0];
    }
	
    @Override
    public void dispose() {
        // no-op
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // no-op
    }
    
    /**
     * Selects and reveals a database under the given connection; if several top-level items hold
     * the same connection, a later match replaces an earlier one because only the inner loop
     * breaks.
     */
    public void selectNode(Connection3 connection, String database) {
        DatabaseNode dbNode = null;
        TreeItem[] items = treeViewer.getTree().getItems();
        for (TreeItem item : items) {
            // Connections are matched by identity, not equals, so the caller must pass the same
            // instance the tree holds.
            if ((item.getData() instanceof ConnectionNode) && (((ConnectionNode) item.getData()).getConnection() == connection)) {
                List<DatabaseNode> dbNodes = ((ConnectionNode) item.getData()).getChildren();
                for(DatabaseNode n : dbNodes) {
                    if (n.getName().equals(database)) {
                        dbNode = n;
                        break;
                    }
                }
            }
        }
                
        if (dbNode != null) {
            treeViewer.setSelection(new StructuredSelection(dbNode), true);
        }
    }
    
    /**
     * Expands the database, makes sure its collections, views and functions are loaded, then
     * selects the first item whose name equals collection, searching collections, then views, then
     * functions.
     */
    public void selectItemByPath(Connection3 connection, String database, String collection) {
    	DatabaseObjectNode selectionCandidate = null;
        TreeItem[] items = treeViewer.getTree().getItems();
        outer:
        for (TreeItem item : items) {
            if ((item.getData() instanceof ConnectionNode) && (((ConnectionNode) item.getData()).getConnection() == connection)) {
                List<DatabaseNode> dbNodes = ((ConnectionNode) item.getData()).getChildren();
                for(DatabaseNode n : dbNodes) {
                    if (n.getName().equals(database)) {
                    	treeViewer.setExpandedState(n, true);
                        // Each store is loaded synchronously here, not through the asynchronous
                        // loaders, so the search below sees its items in the same call.
                        if (!n.hasLoadedCollections()) {
                        	n.getCollectionStore().loadChildren();
                        	treeViewer.refresh(n.getCollectionStore(), true);
                        }
                        if (!n.hasLoadedViews()) {
                        	n.getViewStore().loadChildren();
                        	treeViewer.refresh(n.getViewStore(), true);
                        }
                        if (!n.hasLoadedFunctions()) {
                        	n.getFunctionStore().loadChildren();
                        	treeViewer.refresh(n.getFunctionStore(), true);
                        }

                        //look for the correct collection
                        List<CollectionNode3> collNodes = n.getCollections();
                        // The labeled break ends both loops at the first match, so a name present
                        // in several stores resolves to the collection first.
                        for(CollectionNode3 m : collNodes) {
                            if (m.getName().equals(collection)) {
                            	treeViewer.setExpandedState(n.getCollectionStore(), true);
                            	selectionCandidate = m;
                            	break outer;
                            }
                        }
                                                
                        List<CollectionNode> viewNodes = n.getViews();
                        for(CollectionNode m : viewNodes) {
                            if (m.getName().equals(collection)) {
                            	treeViewer.setExpandedState(n.getViewStore(), true);
                            	selectionCandidate = m;
                            	break outer;
                            }
                        }
                        
                        List<ViewNode> functionNodes = n.getFunctions();
                        for(ViewNode m : functionNodes) {
                            if (m.getName().equals(collection)) {
                            	treeViewer.setExpandedState(n.getFunctionStore(), true);
                            	selectionCandidate = m;
                            	break outer;
                            }
                        }
                    }
                }               
            }        
        }

        // If nothing matched, the current selection is left unchanged.
        if (selectionCandidate != null) {
        	treeViewer.setSelection(new StructuredSelection(selectionCandidate), true);
        }            
    }
        
    /**
     * Returns the top-level connection node holding this exact connection instance, or null when
     * none is shown.
     */
    public ConnectionNode findDatabaseNode(Connection3 connection) {
        TreeItem[] items = treeViewer.getTree().getItems();
        for (TreeItem item : items) {
            if (item.getData() instanceof ConnectionNode) {
                ConnectionNode node = (ConnectionNode) item.getData();
                if (node.getConnection() == connection) {                         
                	return node;
                }
            }
        }
        return null;
    }

    /**
     * Returns the database node with the given name under the matching connection, or null if
     * either is absent; names are compared with equals, so case matters.
     */
    public DatabaseNode findCollectionNode(Connection3 connection, String database) {
    	TreeItem[] items = treeViewer.getTree().getItems();
        for (TreeItem item : items) {
            if ((item.getData() instanceof ConnectionNode) && (((ConnectionNode) item.getData()).getConnection() == connection)) {
            	List<DatabaseNode> dbNodes = ((ConnectionNode) item.getData()).getChildren();
            	for(DatabaseNode n : dbNodes) {
            		if (n.getName().equals(database)) {
            			return n;
            		}
            	}
            }
        }
		return null;
	}
    
    /**
     * Takes effect the next time the viewer asks a database node for its children.
     */
    public void setShowUsers(boolean showUsers) {
    	this.showUsers = showUsers;
    }

    public void setShowFunctions(boolean showFunctions) {
    	this.showFunctions = showFunctions;
    }

    public void setShowRoles(boolean showRoles) {
    	this.showRoles = showRoles;
    }
    
    public boolean getShowUsers() {
    	return showUsers;
    }

	public boolean getShowFunctions() {
		return showFunctions;
	}
	
	public boolean getShowRoles() {
		return showRoles;
	}
}
