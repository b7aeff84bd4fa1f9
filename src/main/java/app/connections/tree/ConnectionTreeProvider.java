/*
 * Supplies a JFace tree viewer with root nodes and keeps them current from several change sources.
 * The constructor starts loadNodes on a background thread. loadNodes fills rootNodes with the
 * quick share and folder invites nodes (only when no connection type filters the tree), then the
 * local resources folder, and, with the git flag on, local repositories. The constructor also
 * registers listeners on the connection managers, bookmark registries, app window, resource
 * position cache and folder and resource caches, and removes each of them when the tree is
 * disposed. Callbacks reload the affected node and call refreshTree, which queues one viewer
 * refresh on the UI thread unless runBatched is collecting updates. Expansion is tracked by
 * resource id and mirrored into an optional helper created by openFilter.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Tree;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.model.ResourceType;
import app.model.ResourcePositionCache;
import app.model.SharedItem;
import app.model.ShareableResource;
import app.cache.CacheItemChange;
import app.cache.CacheUpdateListener;
import app.cache.FolderCache;
import app.cache.ResourceCache;
import app.sharing.invites.InvitationManager;
import app.utils.FeatureFlags;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.connections.ConnectionChangeListener;
import app.utils.gui.ActionDispatcher;
import t3.utils.history.TabType;
import t3.common.certificates.UsageTokenStore;
import t3.common.importdialog.EmailVerificationDialog;
import t3.eldanex.gui.actions.ExpandedNodeStore;
import t3.eldanex.gui.actions.SelectionState;
import eldanex.gui.recent.ResourceRegistry;
import app.repo.LocalRepository;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TreeSelectionUtil;

public class ConnectionTreeProvider implements ITreeContentProvider, SelectionState
{
	/**
	 * Several methods lock this list directly while they clear, search or copy it: loadNodes,
	 * findFolderNode, the folder cache listener and snapshotRootNodes. Any multi-step iteration
	 * must do the same, because the synchronized wrapper only guards single calls.
	 */
	public final List<TreeNode> rootNodes = Collections.synchronizedList(new ArrayList<>());
	private final ResourceType connectionType;
	protected final TreeViewer viewer;
	protected final Tree tree;

	ActionDispatcher verifyTip;

	/**
	 * This flag is set only inside the synchronized runBatched. While it is true, refreshTree
	 * returns at once, so the finally block in runBatched issues the single refresh for the whole
	 * batch.
	 */
	private boolean batching;

	/**
	 * Listeners receive a shared folder and a resource id for a specific change, or null and null
	 * for a general change. The LinkedHashSet drops duplicate registrations and keeps them in
	 * registration order.
	 */
	private final Set<BiConsumer<SharedFolderNode, String>> changeListeners = Collections.synchronizedSet(new LinkedHashSet<>());

	/**
	 * Completes when loadNodes has finished. Until then, getRootNodes may return an empty or
	 * partial list, and connectionNode may still be null.
	 */
	private final CompletableFuture loadTask;
	/**
	 * Stays null until openFilter runs, and every notify and filter method does nothing while it
	 * is null.
	 */
	private ExpandedNodeStore expansionHelper;

	protected QuickShareFolder quickShareNode;
	protected SharedFolderInvitesNode folderInvitesNode;
	protected LocalResourcesFolder connectionNode;
	private final AppWindow appWindow;

	public ConnectionTreeProvider(AppWindow appWindow, TreeViewer viewer, ResourceType connectionType)
	{
		this.viewer = viewer;
		this.appWindow = appWindow;
		this.connectionType = connectionType;
		// loadNodes runs on the common pool, so the listeners bound below may fire before the root
		// nodes exist. The refresh helpers check for null nodes for this reason.
		loadTask = CompletableFuture.runAsync(this::loadNodes);
		bindMongoListener((ConnectionChangeListener) this::refreshMongo);
		bindSqlListener(this::refreshSql);
		bindAppRefresh(this::refreshTask);
		bindBookmarkListeners(this::refreshBookmark);
		bindResourceUpdates();
		// quickShareNode and folderInvitesNode are only assigned inside loadNodes, which runs
		// asynchronously, so these two binders decide by connection type instead of the nodes.
		bindQuickShareListener();
		bindFolderInvitesListener();
		// The folder listener rebuilds SharedFolderNode roots, while the resource listener reloads
		// the folders that contain changed resources.
		CacheUpdateListener folderListener = createCacheListener();
		CacheUpdateListener resourceListener = this::applyCacheUpdate;
		FolderCache.INSTANCE.addCacheUpdatedListener(folderListener);
		ResourceCache.INSTANCE.addCacheUpdatedListener(resourceListener);
		this.tree = viewer.getTree();

		// Unregisters from the singleton caches so they stop calling into a provider whose tree is
		// gone.
		this.tree.addDisposeListener(e -> {
			FolderCache.INSTANCE.removeCacheUpdatedListener(folderListener);
			ResourceCache.INSTANCE.removeCacheUpdatedListener(resourceListener);
		});

		// While unverified, suppress the hover highlight on the quick share and folder invite nodes
		tree.addListener(SWT.EraseItem, e -> {
			if (UsageTokenStore.isVerified())
			{
				return;
			}
			// getItem returns null when the point is below the last item, and the handler then
			// leaves drawing unchanged.
			var item = tree.getItem(new org.eclipse.swt.graphics.Point(e.x, e.y));
			if (item == null)
			{
				return;
			}

			Object data = item.getData();
			if (data instanceof QuickShareFolder || data instanceof SharedFolderInvitesNode)
			{
				e.detail &= ~(1 << 5);
			}
		});

		tree.addMouseTrackListener(new VerifyTipHoverListener(this));
	}

	/**
	 * Any previous tip is closed first, so at most one is open at a time. A new tip is created
	 * only for an unverified user hovering over the quick share or folder invites node. Its link
	 * opens the email verification dialog.
	 */
	void showVerifyTip(MouseEvent e)
	{
		hideTip();

		if (UsageTokenStore.isVerified())
		{
			return;
		}

		var item = tree.getItem(new org.eclipse.swt.graphics.Point(e.x, e.y));

		if (item == null)
		{
			return;
		}

		Object data = item.getData();
		if (data instanceof QuickShareFolder)
		{
			// toDisplay converts the event's widget-relative coordinates to screen coordinates, so
			// the popup appears at the pointer.
			verifyTip = new ActionDispatcher(tree.toDisplay(e.x, e.y), tree.getShell(),
				"To receive Quick Share requests\nyou need to verify your email.\nTo continue, <a>click here</a>.",
				() -> EmailVerificationDialog.showIfUnverified(
					AppWindow.getShell(),
					"Receive Quick Share requests",
					"receive Quick Share requests",
					"Quick Share requests"));
		}

		else if (data instanceof SharedFolderInvitesNode)
		{
			verifyTip = new ActionDispatcher(tree.toDisplay(e.x, e.y), tree.getShell(),
				"To be invited to join a shared folder\nyou need to verify your email.\nTo continue, <a>click here</a>.",
				() -> EmailVerificationDialog.showIfUnverified(
					AppWindow.getShell(),
					"Join shared folder invites",
					"be invited to join a shared folder",
					"Shared folder invites"));
		}
	}

	public void hideTip()
	{
		if (verifyTip != null)
		{
			verifyTip.close();
		}
	}

	/**
	 * Tab names are joined with single spaces into one filter text; for example, tabs named A and
	 * B give the text "A B".
	 */
	public void setTabs(boolean absolute, TabType... tabs)
	{
		openFilter(absolute, Stream.of(tabs).map(TabType::getTabName).collect(Collectors.joining(" ")));
	}

	/**
	 * Each call replaces the helper and discards any expansion it had tracked. The new helper
	 * receives a snapshot copy of the current roots.
	 */
	public void openFilter(boolean absolute, String text)
	{
		expansionHelper = new ExpandCacheLoadListener(this, viewer, getRootNodes(), text, absolute);
	}

	public CompletableFuture getLoadTask()
	{
		return loadTask;
	}

	/**
	 * Returns the resource ids of expanded ContainerNodes whose parent, as getParent reports it,
	 * is also expanded. An expanded node under a collapsed parent is therefore left out. A null
	 * viewer or a disposed tree yields an empty set.
	 */
	public Set getExpandedIds()
	{
		Set ids = new HashSet();
		if (viewer == null || viewer.getTree().isDisposed())
		{
			return ids;
		}
		Object[] expanded = viewer.getExpandedElements();
		for(Object element : expanded)
		{
			if (element instanceof ContainerNode)
			{
				ContainerNode node = (ContainerNode)element;
				if (viewer.getExpandedState(getParent(node)))
				{
					ids.add(node.getInfo().getResourceId());
				}
			}
		}
		return ids;
	}

	/**
	 * Registers only when the tree is unfiltered or filtered to the MONGODB_CONNECTION type,
	 * matching the check in refreshMongoNode.
	 */
	private void bindMongoListener(ConnectionChangeListener listener)
	{
		if (connectionType == null || connectionType == ResourceType.MONGODB_CONNECTION)
		{
			ConnectionManager2.getInstance().getResourceCache().addConnectionListener(listener);
			viewer.getTree().addDisposeListener(
				(e) -> ConnectionManager2.getInstance().getResourceCache().removeConnectionListener(listener));
		}
	}

	private void bindSqlListener(ConnectionChangeListener listener)
	{
		if (connectionType == null || connectionType == ResourceType.SQL_CONNECTION)
		{
			SqlConnectionManager.getInstance().getFolderProvider().addConnectionListener(listener);
			viewer.getTree().addDisposeListener(
				(e) -> SqlConnectionManager.getInstance().getFolderProvider().removeConnectionListener(listener));
		}
	}

	private void bindAppRefresh(Runnable listener)
	{
		appWindow.addRefreshHook(listener);
		viewer.getTree().addDisposeListener(e -> appWindow.removeRefreshHook(listener));
	}

	private void bindBookmarkListeners(Runnable listener)
	{
		if (connectionType == null || connectionType == ResourceType.BOOKMARK)
		{
			// One listener is shared by all five registries, so a change in any of them reloads
			// the same bookmark group.
			List<ResourceRegistry> list = List.of(ResourceRegistry.primary, ResourceRegistry.quaternary, ResourceRegistry.secondary, ResourceRegistry.tertiary,
				ResourceRegistry.fallback);

			list.forEach((registry) -> registry.addListener(listener));
			viewer.getTree().addDisposeListener(e -> list.forEach((registry) -> registry.removeListener(listener)));
		}
	}

	/**
	 * Registered for every connection type. onResourcesUpdated decides which parts of the tree to
	 * reload.
	 */
	private void bindResourceUpdates()
	{
		Consumer<List<ShareableResource>> listener = this::onResourcesUpdated;
		ResourcePositionCache.INSTANCE.addCacheUpdatedListener(listener);
		viewer.getTree().addDisposeListener(e -> ResourcePositionCache.INSTANCE.removeCacheUpdatedListener(listener));
	}

	/**
	 * Registered only for an unfiltered tree, because only then does loadNodes create
	 * quickShareNode.
	 */
	private void bindQuickShareListener()
	{
		if (connectionType != null)
		{
			return;
		}

		Runnable listener = this::refreshQuickShare;
		InvitationManager.INSTANCE.addOnQuickShareUpdate(listener);
		viewer.getTree().addDisposeListener(
			e -> InvitationManager.INSTANCE.removeOnQuickShareUpdate(listener));
	}

	private void bindFolderInvitesListener()
	{
		if (connectionType != null)
		{
			return;
		}
		Runnable listener = this::refreshFolderInvites;
		InvitationManager.INSTANCE.addOnFolderInvitationsUpdate(listener);
		viewer.getTree().addDisposeListener(e -> InvitationManager.INSTANCE.removeOnFolderInvitationsUpdate(listener));
	}

	/**
	 * An index of -1 appends the new node; any other value inserts it at that position. The node
	 * is loaded before the refresh so its children exist when the viewer asks for them. Expansion
	 * is then queued on the UI thread after the refresh request.
	 */
	private void insertFolder(SharedItem folder, int at)
	{
		SharedFolderNode sharedFolderNode = new SharedFolderNode(folder, connectionType);
		if (at == -1)
		{
			rootNodes.add(sharedFolderNode);
		}
		else
		{
			rootNodes.add(at, sharedFolderNode);
		}
		sharedFolderNode.load();
		refreshTree();
		SwtUtils.asyncExecIfAlive(viewer.getTree(), () -> viewer.setExpandedState(sharedFolderNode, true));
	}

	/**
	 * Nested calls run the action directly inside the outer batch. The outermost call sets the
	 * flag and runs the action, then clears the flag and refreshes once in finally, even if the
	 * action throws. The method is synchronized on the provider, so concurrent batches run one
	 * after another.
	 */
	private synchronized void runBatched(Runnable action)
	{
		if (batching)
		{
			action.run();
		}
		else
		{
			try
			{
				batching = true;
				action.run();
			}

			finally
			{
				batching = false;
				refreshTree();
			}
		}
	}

	/**
	 * Rebuilds the roots in a fixed order under the list lock. clearPlaceholderItems relies on
	 * this order, expecting quick share at index 0 and folder invites at index 1.
	 */
	protected void loadNodes()
	{
		synchronized (rootNodes)
		{
			rootNodes.clear();

			if (connectionType == null)
			{
				rootNodes.add(quickShareNode = new QuickShareFolder());
				rootNodes.add(folderInvitesNode = new SharedFolderInvitesNode());
			}

			connectionNode = new LocalResourcesFolder(connectionType);
			rootNodes.add(connectionNode);
			if (FeatureFlags.GIT_INTEGRATION.isEnabled())
			{
				// The repository store is loaded before its list is read, so the list reflects the
				// current store contents.
				app.repo.LocalRepositoryStore.INSTANCE.loadRepositories();
				app.repo.LocalRepositoryStore.INSTANCE.getLocalRepositories()
					.forEach(pair -> rootNodes.add(new LocalRepository(connectionType, pair.getLeft(),
						pair.getRight())));
			}
		}
	}

	/**
	 * Compares each SharedFolderNode's id as a hex string with folderId and returns the first
	 * match, or null if none matches. The lock is reentrant, so callers that already hold
	 * rootNodes can call this method.
	 */
	private SharedFolderNode findFolderNode(String folderId)
	{
		synchronized (rootNodes)
		{
			return rootNodes.stream().filter(SharedFolderNode.class::isInstance)
				.map(SharedFolderNode.class::cast)
				.filter(node -> node.getSharedItem().getId().toHexString().equals(folderId)).findFirst()
				.orElse(null);
		}
	}

	/**
	 * Types other than these four cause no refresh.
	 */
	private void refreshForType(ResourceType type)
	{
		switch (type)
		{
			case BOOKMARK:
				refreshBookmark();
				break;
			case SQL_CONNECTION:
				refreshSql();
				break;
			case MONGODB_CONNECTION:
				refreshMongo();
				break;
			case TASK:
				refreshTask();
				break;
			default:
				break;
		}
	}

	private void refreshQuickShare()
	{
		refreshNode(quickShareNode);
	}

	private void refreshFolderInvites()
	{
		refreshNode(folderInvitesNode);
	}

	private void refreshMongo()
	{
		refreshMongoNode(connectionNode);
	}

	/**
	 * The folder is null until loadNodes has assigned connectionNode. A tree filtered to another
	 * type skips this group.
	 */
	private void refreshMongoNode(FolderNode folder)
	{
		if (folder == null)
		{
			return;
		}

		if (connectionType == null || connectionType == ResourceType.MONGODB_CONNECTION)
		{
			refreshNode(folder.getMongoNode());
		}
	}

	private void refreshSql()
	{
		refreshSqlNode(connectionNode);
	}

	private void refreshSqlNode(FolderNode folder)
	{
		if (folder == null)
		{
			return;
		}

		if (connectionType == null || connectionType == ResourceType.SQL_CONNECTION)
		{
			refreshNode(folder.getSqlNode());
		}
	}

	private void refreshTask()
	{
		refreshTaskNode(connectionNode);
	}

	public void refreshTaskNode(FolderNode folder)
	{
		if (folder == null)
		{
			return;
		}

		if (connectionType == null || connectionType == ResourceType.TASK)
		{
			refreshNode(folder.getTaskNode());
		}
	}

	private void refreshBookmark()
	{
		refreshBookmarkNode(connectionNode);
	}

	public void refreshBookmarkNode(FolderNode folder)
	{
		if (folder == null)
		{
			return;
		}
		if (connectionType == null || connectionType == ResourceType.BOOKMARK)
		{
			refreshNode(folder.getBookmarkNode());
		}
	}

	/**
	 * Each batch of cache changes is handled on a background thread under the rootNodes lock. For
	 * a CHANGED entry, the old node's index is recorded, the node is removed, and a fresh node
	 * from FolderCache is inserted at that index; a folder not yet in the tree gets -1 and is
	 * appended. For example, a changed folder at index 3 is replaced at index 3. Any other change
	 * removes the node. After the lock is released, the tree refreshes, listeners get a general
	 * change, and onRefreshDone runs.
	 */
	private CacheUpdateListener createCacheListener()
	{
		return map -> CompletableFuture.runAsync(() ->
		{
			synchronized (rootNodes)
			{
				map.forEach((id, change) -> {
					// Null keys are skipped because their id cannot be read.
					if (id == null)
					{
						return;
					}

					SharedFolderNode node = findFolderNode(((SharedItem) id).getId().toHexString());
					if (change == CacheItemChange.CHANGED)
					{
						int location = -1;
						if (node != null)
						{
							location = rootNodes.indexOf(node);
							rootNodes.remove(node);
						}

						insertFolder(
							FolderCache.INSTANCE.getSharedFolder(((SharedItem) id).getId().toHexString()),
							location);
					}

					else
					{
						rootNodes.remove(node);
					}
				});
			}

			refreshTree();
			fireChanged(null, null);
			onRefreshDone();
		});
	}

	/**
	 * Each resource is marked CHANGED and its type is recorded. Resources with no folder id live
	 * in the local folder, and their type groups are refreshed. Resources with a folder id go
	 * through applyCacheUpdate. For example, with three resources of which one is at root,
	 * rootCount is 1 and both branches run. Running inside runBatched turns the nested refreshTree
	 * calls into one refresh.
	 */
	public void onResourcesUpdated(List list)
	{
		Map<ShareableResource, CacheItemChange> changeMap = new HashMap<>();
		Set<ResourceType> types = new HashSet<>();
		list.forEach(item -> {
			ShareableResource resource = (ShareableResource)item;
			types.add(resource.getType());
			changeMap.put((ShareableResource)item, CacheItemChange.CHANGED);
		});

		long rootCount = list.stream().filter(res -> ((ShareableResource)res).getFolderId() == null).count();

		runBatched(() -> {
			if (rootCount != 0)
			{
				types.forEach(this::refreshForType);
			}

			if (rootCount != list.size())
			{
				applyCacheUpdate(changeMap);
			}
		});
	}

	/**
	 * Items are grouped by owning folder, so each folder reloads once even when many of its items
	 * change. A null folder id maps to connectionNode. Items in a known shared folder also fire a
	 * change for their resource id. An unknown folder id is logged at debug level and ignored.
	 */
	private void applyCacheUpdate(Map map)
	{
		Set<FolderNode> changedFolders = new HashSet<>();
		map.forEach((BiConsumer<ShareableResource, CacheItemChange>)(item, change) -> {
			if (item == null)
			{
				return;
			}

			String folderId = item.getFolderId();
			if (folderId == null)
			{
				changedFolders.add(connectionNode);
			}

			else
			{
				SharedFolderNode node = findFolderNode(folderId);
				if (node != null)
				{
					changedFolders.add(node);
					fireChanged(node, item.getMetadata().getResourceId());
				}

				else
				{
					Logger.debug("Received resource cache update for folder which doesn't exist: " + item);
				}
			}
		});

		// The set removes duplicate folders; for example, ten changed items in one folder cause a
		// single load.
		changedFolders.forEach(FolderNode::load);
		refreshTree();
		fireChanged(null, null);
	}

	/**
	 * Does nothing for a disposed tree or a null node. A null node occurs when a listener fires
	 * before loadNodes has assigned it, or for quick share in a filtered tree.
	 */
	protected void refreshNode(TreeNode node)
	{
		if (SwtUtils.isWidgetDisposedOrNull(viewer.getTree()))
		{
			return;
		}

		if (node == null)
		{
			return;
		}
		node.load();
		refreshTree();
	}

	/**
	 * Only queues work. The refresh runs later on the UI thread and is skipped if the tree has
	 * been disposed.
	 */
	public void refreshTree()
	{
		if (batching)
		{
			return;
		}
		SwtUtils.asyncExecIfAlive(viewer.getTree(), () -> {
			clearPlaceholderItems();
			viewer.refresh();
		});
	}

	/**
	 * Removes existing child items under the first two tree items when they hold the quick share
	 * and folder invites nodes, the positions loadNodes gives them, before the viewer refreshes.
	 */
	private void clearPlaceholderItems()
	{
		var items = viewer.getTree().getItems();

		if (items.length > 0 && Objects.equals(items[0].getData(), quickShareNode))
		{
			items[0].removeAll();
		}

		if (items.length > 1 && Objects.equals(items[1].getData(), folderInvitesNode))
		{
			items[1].removeAll();
		}
	}

	/**
	 * Gathers the children of the type groups under every FolderNode root. An unfiltered tree
	 * takes all four groups; the task group is checked for null there. A filtered tree takes only
	 * the group matching its type.
	 */
	protected Collection collectResources()
	{
		ArrayList list = new ArrayList();

		rootNodes.forEach(c -> {
			if (c instanceof FolderNode)
			{
				FolderNode folder = (FolderNode)c;
				if (connectionType == null)
				{
					list.addAll(folder.getMongoNode().getNodes());
					list.addAll(folder.getSqlNode().getNodes());
					list.addAll(folder.getBookmarkNode().getNodes());
					TaskFolderNode taskNode = folder.getTaskNode();
					if (taskNode != null)
					{
						list.addAll(taskNode.getNodes());
					}
				}
				else
				{
					switch (connectionType)
					{
					case BOOKMARK:
						list.addAll(folder.getBookmarkNode().getNodes());
						break;
					case SQL_CONNECTION:
						list.addAll(folder.getSqlNode().getNodes());
						break;
					case MONGODB_CONNECTION:
						list.addAll(folder.getMongoNode().getNodes());
						break;
					case TASK:
						list.addAll(folder.getTaskNode().getNodes());
					default:
						break;
					}
				}
			}
		});
		return list;
	}

	/**
	 * Every collected node is cast to ContainerNode and kept when its resource id is in ids.
	 */
	private List findNodesByIds(Collection ids)
	{
		return (List)collectResources().stream().filter(node -> ids.contains(((ContainerNode)node).getInfo().getResourceId())).collect(Collectors.toList());
	}

	/**
	 * Combines selectable resources that have children with root nodes that have children.
	 */
	public Set getExpandableNodes()
	{
		Set expandable = (Set)((Collection<TreeNode>)collectResources()).stream().filter(TreeNode::isSelectable).filter(TreeNode::hasChildren).collect(Collectors.toSet());
		expandable.addAll((Collection)((List<TreeNode>)getRootNodes()).stream().filter(TreeNode::hasChildren).collect(Collectors.toSet()));
		return expandable;
	}

	/**
	 * Replaces the viewer's whole expanded set with the matching nodes plus every root, so roots
	 * always end up expanded. It then records the result in the expansion helper.
	 */
	public void restoreExpanded(Set ids)
	{
		Collection toExpand = new ArrayList();
		toExpand.addAll(findNodesByIds(ids));
		toExpand.addAll(getRootNodes());
		setExpandedNodes(toExpand);
	}

	public void notifyCollapsed(TreeNode node)
	{
		if (expansionHelper != null)
		{
			expansionHelper.removeExpanded(node);
		}
	}

	public void notifyExpanded(TreeNode node)
	{
		if (expansionHelper != null)
		{
			expansionHelper.addExpanded(node);
		}
	}

	private void refreshFilter()
	{
		if (expansionHelper != null)
		{
			expansionHelper.captureExpanded(viewer);
		}
	}

	public void notifyUpdated(TreeNode node)
	{
		if (expansionHelper != null)
		{
			expansionHelper.setExpanded(node, false);
		}
	}

	private void setExpandedNodes(Collection nodes)
	{
		viewer.setExpandedElements(nodes.toArray());
		refreshFilter();
	}

	/**
	 * Unlike restoreExpanded, this adds to the current expansion instead of replacing it, and does
	 * not update the expansion helper.
	 */
	public void expandByIds(Set resourceHexIds)
	{
		Collection toExpand = new ArrayList();
		toExpand.addAll(findNodesByIds(resourceHexIds));
		toExpand.addAll(getRootNodes());
		addExpanded(toExpand);
	}

	public void addExpanded(Collection nodes)
	{
		if (viewer == null)
		{
			return;
		}
		// Collecting into a set merges the current and new nodes without duplicates.
		Collection existing = Arrays.stream(viewer.getExpandedElements()).collect(Collectors.toSet());
		existing.addAll(nodes);
		viewer.setExpandedElements(existing.toArray());
	}

	/**
	 * Runs restoreExpanded through runOnViewerControl, so the full replace-and-capture happens on
	 * the viewer control's thread.
	 */
	public void expandByIdsSafely(Set resourceHexIds)
	{
		SwtUtils.runOnViewerControl(viewer, () -> restoreExpanded(resourceHexIds));
	}

	public void applyFilterView()
	{
		if (expansionHelper != null)
		{
			expansionHelper.restoreExpansion(viewer);
		}
	}

	/**
	 * syncExec blocks the caller until the UI thread has run. The disposal check is made inside
	 * because the tree may be disposed by then.
	 */
	public void expandAllIfVisible()
	{
		viewer.getTree().getDisplay().syncExec(() -> {
			if (!SwtUtils.isWidgetDisposedOrNull(viewer.getTree()))
			{
				viewer.expandAll();
			}
		});
	}

	/**
	 * The viewer change is handed to the viewer control, while the expansion helper is updated
	 * right away on the calling thread.
	 */
	public void expandNode(TreeNode node)
	{
		SwtUtils.runOnViewerControl(viewer, () -> viewer.setExpandedState(node, true));
		notifyExpanded(node);
	}

	public void collapseNode(TreeNode node)
	{
		SwtUtils.runOnViewerControl(viewer, () -> viewer.setExpandedState(node, false));
		notifyCollapsed(node);
	}

	public void expandSubtree()
	{
		TreeSelectionUtil.expandSelection(viewer, true);
		refreshFilter();
	}

	public void collapseSubtree()
	{
		TreeSelectionUtil.collapseSelection(viewer, true);
		refreshFilter();
	}

	public void expandEverything()
	{
		SwtUtils.runOnViewerControl(viewer, viewer::expandAll);
		refreshFilter();
	}

	public void collapseEverything()
	{
		SwtUtils.runOnViewerControl(viewer, viewer::collapseAll);
		refreshFilter();
	}

	public List getRootNodes()
	{
		return snapshotRootNodes(true);
	}

	/**
	 * With sync true, the method copies the list under its lock and returns a new synchronized
	 * list, so edits to the copy do not touch rootNodes. With sync false, it returns the live list
	 * itself.
	 */
	public List snapshotRootNodes(boolean sync)
	{
		List list;
		if (sync)
		{
			synchronized (rootNodes)
			{
				list = Collections.synchronizedList(new ArrayList(rootNodes));
			}
		}
		else
		{
			list = rootNodes;
		}
		return list;
	}

	/**
	 * The viewer input is expected to be a List of roots; any other input shows an empty tree.
	 */
	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof List)
		{
			List list = (List)inputElement;
			return list.toArray();
		}
		else
		{
			return new Object[0];
		}
	}

	/**
	 * In a filtered tree, a FolderNode's type groups are skipped and the children of the group for
	 * the filter type are shown directly. For example, filtered to SQL_CONNECTION, a folder shows
	 * its SQL group's children.
	 */
	public Object[] getChildren(Object parentElement)
	{
		if (parentElement instanceof FolderNode)
		{
			FolderNode folder = (FolderNode)parentElement;
			if (connectionType != null)
			{
				parentElement = folder.nodeFor(connectionType);
			}
		}
		return parentElement instanceof TreeNode ? ((TreeNode)parentElement).getChildNodes().toArray() : new Object[0];
	}

	public Object getParent(Object element)
	{
		if (element instanceof TreeNode)
		{
			var parent = ((TreeNode)element).getParentNode();
			// In a filtered tree the type groups are skipped so getParent matches the level
			// getChildren exposes.
			if (connectionType != null && parent instanceof ContainerElement && parent.getParentNode() instanceof FolderNode)
			{
				return parent.getParentNode();
			}
			return parent;
		}
		else
		{
			return null;
		}
	}

	public boolean hasChildren(Object element)
	{
		return element instanceof TreeNode ? ((TreeNode)element).hasChildren() : false;
	}

	public void addChangeListener(BiConsumer consumer)
	{
		changeListeners.add(consumer);
	}

	public void removeChangeListener(BiConsumer consumer)
	{
		changeListeners.remove(consumer);
	}

	/**
	 * forEach on a synchronized set holds the set's lock while each listener runs, so
	 * registrations from other threads wait until notification ends.
	 */
	public void fireChanged(SharedFolderNode folder, String id)
	{
		changeListeners.forEach(l -> l.accept(folder, id));
	}

	/**
	 * Called after each folder cache update has been applied; here it does nothing, and subclasses
	 * can override it.
	 */
	public void onRefreshDone()
	{

	}
}
