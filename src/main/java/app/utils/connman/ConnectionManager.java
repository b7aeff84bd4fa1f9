package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.db.sqlite.SqliteConnectionManager;
import app.collection.history.ui.CollectionHistoryHelper;
import app.collection.history.ui.CollectionHistoryTab;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.actions.SelectionState;
import t3.eldanex.gui.credentials.manager.CredentialManager;
import t3.eldanex.gui.credentials.manager.SshCredentials;
import t3.eldanex.gui.credential.SshCredential;
import app.model.FolderKey;
import app.model.Resource2;
import app.model.ResourcePositionCache;
import app.model.ShareConnectionDialog;
import app.model.ShareableResource;
import app.model.SharedItem;
import app.cache.FolderCache;
import app.cache.ResourceCache;
import app.sharing.invites.ShareItem;
import com.google.common.collect.Lists;
import app.connections.tree.ContainerNode;
import app.connections.tree.TreeNode;
import app.utils.NamedThread;
import app.utils.ssh.SshSession;
import app.utils.TextUtils2;
import t3.utils.connman.parser.UriParseException;
import app.utils.connman.connections.ConnectionStore;
import t3.utils.datefilter.StringEscaper;
import t3.utils.features.PolicyReader;
import t3.utils.gui.dialogs.MessageDialogs;

import app.utils.connman.connections.ConnectionStoreBase;
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class ConnectionManager {

	private ListeningExecutorService executor;
	private final PendingFutures futures = new PendingFutures();
	protected ConnectionStore store;

	public ConnectionManager() {
		executor = createExecutor();
	}

	/**
	 * The MongoDB connection manager.
	 */
	public static ConnectionManager getInstance() {
		return ConnectionManager2.getInstance();
	}

	// Interrupts every running connection task and swaps in a fresh pool, because a shut-down
	// executor cannot accept new work. The pending list is cleared so hasPendingTasks does not
	// report the abandoned tasks.
	public void resetConnections() {
		Logger.debug("Shutting down connections in progress");
		executor.shutdownNow();
		executor = createExecutor();
		futures.clear();
	}

	public boolean hasPendingTasks() {
		return !futures.allDone();
	}

	// The submit methods are synchronized so a submit cannot interleave with another submit on the
	// same executor field. Each future is recorded so hasPendingTasks can see it.
	protected final synchronized ListenableFuture submitTask(Runnable r) {
		ListenableFuture future2 = executor.submit(r);
		futures.addFuture(future2);
		return future2;
	}

	protected final synchronized ListenableFuture submitTaskWithArg(Runnable r, Object o) {
		ListenableFuture future2 = executor.submit(r, o);
		futures.addFuture(future2);
		return future2;
	}

	protected final synchronized ListenableFuture submitCallable(Callable callable) {
		ListenableFuture future2 = executor.submit(callable);
		futures.addFuture(future2);
		return future2;
	}

	public abstract Future connectAsync(Connection2 connection2, ConnectMode connectMode, ErrorReporter errorReporter);

	public abstract void closeSession(ClosedCheckable closedCheckable);

	public ClosedCheckable openWindow(Shell shell) {
		return openWindow(shell, (Function) null, ConnectionOpenSource.OTHER);
	}

	public ClosedCheckable openWindow(Shell shell, ConnectionOpenSource source) {
		return openWindow(shell, (Function) null, source);
	}

	public ClosedCheckable openWindow(Shell shell, Function factory) {
		return openWindow(shell, factory, false, true, ConnectionOpenSource.OTHER);
	}

	public ClosedCheckable openWindow(Shell shell, Function factory, ConnectionOpenSource source) {
		return openWindow(shell, factory, false, true, source);
	}

	public ClosedCheckable openWindow(Shell parent, Function connectionFactory, boolean createNewAllowed) {
		return openWindow(parent, connectionFactory, createNewAllowed, true, ConnectionOpenSource.OTHER);
	}

	public ClosedCheckable openWindow(Shell parent, Function connectionFactory, boolean createNewAllowed, Connection2 initialSelection) {
		return openWindow(parent, connectionFactory, createNewAllowed, true, initialSelection, ConnectionOpenSource.OTHER);
	}

	public ClosedCheckable openWindow(Shell parent, Function connectionFactory, boolean allowCreate, Connection2 initialSelection, boolean openDialog) {
		return openWindow(parent, connectionFactory, allowCreate, true, initialSelection, ConnectionOpenSource.OTHER, openDialog);
	}

	public ClosedCheckable openWindow(Shell shell, Function factory, boolean allowCreate, boolean connectAllowed, ConnectionOpenSource source) {
		return openWindow(shell, factory, allowCreate, connectAllowed, null, source);
	}

	public ClosedCheckable openWindow(Shell parent, Function connectionFactory, boolean allowCreate, boolean connectAllowed, Connection2 initialSelection, ConnectionOpenSource source) {
		return openWindow(parent, connectionFactory, allowCreate, connectAllowed, initialSelection, source, true);
	}

	// Only one dialog exists at a time, so a still-open window is cancelled first. The return
	// value is the dialog's chosen connection, or null if the user cancels or declines to create
	// one. releaseWindow runs in the finally block on every path, including the early return.
	public ClosedCheckable openWindow(Shell parent, Function connectionFactory, boolean allowCreate, boolean connectAllowed, Connection2 initialSelection, ConnectionOpenSource source, boolean openDialog) {
		if (getWindow() != null) {
			Logger.warn("MODAL behavior of ConnectionManagerWindow was ignored");
			getWindow().cancelPressed();
		}

		try {
			initTreeDialog(parent, source);
			ConnectionManagerDialogBase window = getWindow();
			window.setConnectionFactory(connectionFactory);
			// the tree is rebuilt in the background
			CompletableFuture.runAsync(this::rebuildTree);
			window.setConnectAllowed(connectAllowed);
			window.setSelected(initialSelection);
			// With allowCreate, the "new connection" flow runs before the dialog opens. If the
			// user abandons it, nothing is shown and null is returned.
			if (allowCreate) {
				Connection2 created = window.onNewConnection();
				if (created == null) {
					return null;
				}

				window.setSelected(created);
			}

			// When openDialog is false the window is never shown and the result is treated as OK,
			// so the current selection is returned directly.
			int result = openDialog ? window.open() : 0;
			// 0 means OK
			return result == 0 ? window.getConnection() : null;
		} finally {
			releaseWindow();
		}
	}

	abstract Pair parseUri(String uri) throws UriParseException;

	abstract List parseList(String text);

	abstract String describeConnection(Connection2 connection, boolean includeName, boolean includeType, boolean includeHost, boolean includeDetails);

	abstract String toUriStrings(Collection connections, boolean includeName, boolean includeType, boolean includeHost, boolean includeDetails);

	public boolean isModal() {
		return false;
	}

	public boolean isBusyDialog() {
		return false;
	}

	public List getSelection() {
		return Collections.emptyList();
	}

	public void applyToItems(List items, boolean interactive, Shell shell, Consumer consumer) {
		consumer.accept(items);
	}

	protected abstract void initTreeDialog(Shell shell, ConnectionOpenSource source);

	protected abstract void releaseWindow();

	// Picks a parent shell in this order: the manager dialog, then the main shell when the task
	// bar is showing, otherwise the display's active shell, then the main shell. If all of these
	// are null, an unparented shell is created so dialogs can still open.
	protected Shell findParentShell() {
		Shell s = null;
		if (getWindow() != null && getWindow().getShell() != null) {
			s = getWindow().getShell();
		}

		if (s == null && Display.getCurrent() != null) {
			if (AppWindow.getInstance().getTaskBar().isVisible()) {
				s = AppWindow.getShell();
			}
			else {
				s = Display.getCurrent().getActiveShell();
			}
		}

		if (s == null) {
			s = AppWindow.getShell();
		}

		if (s == null) {
			Logger.warn("Failed to find a parent Shell");
			s = new Shell(SWT.NONE);
		}

		return s;
	}

	abstract Connection2 lookupConnection(UUID id);

	protected abstract Connection2 createConnection();

	// An index of -1 is outside the valid range in insertItemsRaw, so the new connection is
	// appended at the end of the tree order.
	public Connection2 newConnection(String name, UUID folderID) {
		Connection2 connection = createConnection();
		connection.setName(name);
		connection.setParentId(folderID);
		connection.setGroup(true);
		insertItem(-1, connection);
		return connection;
	}

	public abstract ListenableFuture createConnectionAsync(UUID rootFolderID, Shell shell, ConnectMode mode);

	public abstract boolean updateConnections(UUID folderId, List connections);

	// Returns true when the caller must stop: either the name is taken by a connection open in the
	// tree, or the user declined to overwrite it. Returns false when there is no clash, or when
	// the clashing connection was overwritten.
	public boolean checkDuplicateName(UUID folderID, UUID connectionID, String connectionNameToCheck, Shell parent) {
		ShareableResource existingConnectionObject = findDuplicateConnection(folderID, connectionID, connectionNameToCheck);

		if (existingConnectionObject == null)
			return false;

		UUID connectionIdInDb = existingConnectionObject.getMetadataUuid();

		if (AppWindow.getInstance().getConnectionManager().isConnected(connectionIdInDb)) {
			MessageDialogs.showError(parent, "Connection name already exists", String.format("A connection named '%s' already exists in this folder and is open in the connection tree. Please use a different name.", existingConnectionObject.getName()));
			return true;
		}

		return !confirmOverwrite(parent, existingConnectionObject);
	}

	// The existing entry's content must be cached before it can be deleted. If the cache returns
	// null, nothing is deleted and the name counts as still taken.
	private boolean confirmOverwrite(Shell parent, ShareableResource existingConnectionObject) {
		if (MessageDialogs.confirmWithLabel(parent, "Connection name already exists", String.format("A connection named '%s' already exists in this folder, do you want to overwrite the existing connection?", existingConnectionObject.getName()), "Overwrite")) {
			ShareableResource resourceWithContentFetched = ResourceCache.INSTANCE.ensureResourceContentIsCached(existingConnectionObject);
			if (resourceWithContentFetched == null) {
				return false;
			}
			overwriteConnection((Connection2) resourceWithContentFetched.getResource());
			return true;
		}
		return false;
	}

	// Only non-folder entries directly under folderID are compared, and the connection being
	// edited (connectionID) is excluded. Names match after trimming, ignoring case, so "Prod " and
	// "prod" clash. folderID and connectionID must be non-null.
	private ShareableResource findDuplicateConnection(UUID folderID, UUID connectionID, String connectionNameToCheck) {
		List<ShareableResource> connectionEntries = getAllConnections();
		for (ShareableResource connectionEntry : connectionEntries) {
			FolderKey folderKey = connectionEntry.getMetadata();
			if (folderKey != null) {
				if (Objects.equals(folderID.toString(), folderKey.getParentId())
						&& !folderKey.isFolder()
						&& !Objects.equals(folderKey.getResourceId(), connectionID.toString())) {
					if (connectionNameToCheck.trim().equalsIgnoreCase(connectionEntry.getName().trim())) {
						return connectionEntry;
					}
				}
			}
		}
		return null;
	}

	void overwriteConnection(Connection2 newConnWithSameID) {
		deleteItemsFromStore(new ArrayList(List.of(newConnWithSameID)));
	}

	// Returns immediately for an empty list. Otherwise it gathers each item's parent's descendants
	// along with the items and hands the loaded connection list, in that order, to the store's
	// removeConnections.
	public void moveItems(List items) {
		if (items.isEmpty()) {
			return;
		}

		List folders = this.getFolderList();
		HashSet newItems = new HashSet(items);
		items.forEach((Consumer<Connection2>) (item) -> {
			newItems.addAll(this.store.getChildConnections(findConnection(item.getParentId()), true));
		});

		folders.removeAll(newItems);
		folders.addAll(Lists.newArrayList(newItems));
		this.store.removeConnections(folders);
	}

	// The items collection is extended in place with every descendant of any folder, so callers
	// must pass a mutable collection. A folder is searched breadth-first: each folder ID queued is
	// matched against every entry's parent UUID, and subfolders found are queued in turn.
	// Subclasses are notified before the store call.
	public void deleteItemsFromStore(Collection items) {
		if (items.isEmpty()) {
			return;
		}

		List folders = this.getAllConnections();
		LinkedList stack = new LinkedList();
		Iterator iterItem = items.iterator();

		Connection2 conn;
		while (iterItem.hasNext()) {
			conn = (Connection2) iterItem.next();
			if (conn.isFolder()) {
				stack.add(conn.getId());
			}
		}

		// folder contents are collected recursively
		while (!stack.isEmpty()) {
			UUID id = (UUID) stack.remove();
			Iterator iterFolder = folders.iterator();

			while (iterFolder.hasNext()) {
				ShareableResource connSource = (ShareableResource) iterFolder.next();
				if (id.equals(connSource.getParentId())) {
					// Content is loaded through the cache so the full connection object, not just
					// the index entry, is passed on to the store.
					ShareableResource connWithContentFetched = ResourceCache.INSTANCE.ensureResourceContentIsCached(connSource);
					conn = (Connection2) connWithContentFetched.getResource();
					if (conn != null) {
						items.add(conn);
						if (conn.isFolder()) {
							stack.add(conn.getId());
						}
					}
				}
			}
		}

		this.onItemsDeleted(items);
		this.store.moveConnections(items);
	}

	protected void onItemsDeleted(Collection items) {
	}

	// The in-memory object is renamed only if the stored copy was found and renamed, so the two
	// stay in step.
	void renameItem(Connection2 connection, String newName) {
		if (renameConnection(connection.getId(), newName)) {
			connection.setName(newName);
			this.store.syncConnections(List.of(connection));
		}

	}

	// Searches the loaded connections by ID. touch() runs before the sync. Returns false, without
	// writing anything, when no connection has that ID.
	public boolean renameConnection(UUID id, String newName) {
		boolean renamed = false;
		List connList = this.getFolderList();
		Connection2 targetConn = null;
		Iterator connIter = connList.iterator();

		while (connIter.hasNext()) {
			Connection2 candidate = (Connection2) connIter.next();
			if (Objects.equals(candidate.getId(), id)) {
				candidate.setName(newName);
				candidate.markModified();
				renamed = true;
				targetConn = candidate;
				break;
			}
		}

		if (renamed) {
			this.store.syncConnections(List.of(targetConn));
		}

		return renamed;
	}

	abstract void removeConnection(UUID id);

	// Opens the manager window without a factory and with connecting disabled, then hands the
	// connection to the subclass's connectAsync. The window is released even if that call throws.
	public boolean openEditor(Connection2 connection) {

		try {
			initTreeDialog(findParentShell(), ConnectionOpenSource.OTHER);
			ConnectionManagerDialogBase connectionmanagerdialog = this.getWindow();
			connectionmanagerdialog.setConnectionFactory(null);

			CompletableFuture.runAsync(this::rebuildTree);

			connectionmanagerdialog.setConnectAllowed(false);
			return this.connectAsync(connection, -1);
		} finally {
			releaseWindow();
		}
	}

	protected abstract boolean connectAsync(Connection2 connection, int methodSource);

	// Places the keys of connToNewParent under parentFolderId, copying instead of moving when
	// keepIds is set or the item lives under a different top-level root than the target. The
	// consumer always receives exactly one success flag. The returned set holds the saved
	// connections, which are copies when copying. connToNewParent and oldToNewId are rewritten in
	// place to use the copies' IDs.
	public Set saveConnections(UUID parentFolderId, Map connToNewParent, Consumer consumer, Map oldToNewId, boolean keepIds, SelectionState state) {

		List allItems = connToNewParent.keySet().stream().toList();
		Set resultSet = new LinkedHashSet();
		Map credentialsMap = new HashMap();
		Optional credentials = SshCredentials.getInstance();
		// For an empty input there is nothing to save, and the caller is told it failed.
		if (allItems.isEmpty()) {
			consumer.accept(false);
			return resultSet;
		} else if (parentFolderId == null) {
			allItems.forEach((Consumer<Connection2>) (item) -> {
				item.setParentId((UUID) null);
			});
			consumer.accept(store.syncConnections(allItems));
			return resultSet;
		} else {
			List list = this.store.getAllConnectionInfos();
			Map mapConn = (Map) list.stream().collect(Collectors.toMap(ShareItem::getMetadataUuid, Function.identity()));
			Set selectedItems = new LinkedHashSet();


			Connection2 parent = (Connection2) Optional.ofNullable((ShareableResource) mapConn.get(parentFolderId)).map(ShareableResource::getContent).orElse(null);
			Set movedItems = new LinkedHashSet();
			// A missing or non-editable target folder rejects the whole operation.
			if (parent != null && parent.isEditable()) {

				Connection2 parent_root = resolveTarget(parent, list);

				Iterator iterator = allItems.iterator();

				// The outer loop never repeats: every path after the inner loop returns.
				while (true) {
					while (iterator.hasNext()) {
						Connection2 eachItem = (Connection2) iterator.next();

						//if the item has the same parent as the destination, skip it
						if (!keepIds && Objects.equals(parentFolderId, eachItem.getParentId())) {
							continue;
						}
						Connection2 target_root = resolveTarget(eachItem, list);


						//if they are not going to the same root, the item is copied.
						boolean shouldCopy = keepIds || !Objects.equals(parent_root, target_root) && (parent_root == null || target_root == null || !Objects.equals(parent_root.getIdString(), target_root.getIdString()));
						// within the same root the item itself is moved
						Connection2 conn = shouldCopy ? (Connection2) eachItem.createInstance() : eachItem;

						//if we copy, we must move SshCredentials
						if (conn instanceof Connection4 && shouldCopy && credentials.isPresent() && eachItem.getId() != conn.getId()) {
							SshCredential old = ((CredentialManager) credentials.get()).getCredential(eachItem.getId());
							if (old != null) {
								credentialsMap.put(conn.getId(), old);
							}
						}

						if (state != null) {
							state.mergeSelection(new Pair(eachItem, true), new Pair(conn, true));
						}


						// The maps are only rewritten when the copy really has a new ID.
						if (!Objects.equals(conn.getIdString(), eachItem.getIdString())) {

							// Originals that are copied rather than kept are deleted later, but
							// only if they are editable.
							if (shouldCopy && !keepIds && eachItem.isEditable()) {
								movedItems.add(eachItem);
							}

							UUID oldID = eachItem.getId();
							if (oldToNewId.containsKey(oldID)) {
								oldToNewId.put(conn.getId(), oldToNewId.get(eachItem.getId()));
								oldToNewId.remove(oldID);
							}

							if (connToNewParent.containsKey(eachItem)) {
								connToNewParent.put(conn, connToNewParent.get(eachItem));
								connToNewParent.remove(eachItem);
							}
						}

						resultSet.add(conn);
						selectedItems.add(conn);

						// Maps old IDs to new ones so children copied with a folder can be
						// re-pointed at the copied parent, not the original.
						HashMap newToPrev = new HashMap();
						newToPrev.put(eachItem.getId(), conn.getId());

						//a folder brings all of its contents along
						if (eachItem.isFolder()) {
							resultSet.addAll((Collection) this.store.getChildConnections(eachItem, true).stream().map((Function<Connection2, Connection2>) (child) -> {
								Connection2 childConn = shouldCopy ? (Connection2) child.createInstance() : child;
								newToPrev.put(child.getId(), childConn.getId());
								if (state != null) {
									state.mergeSelection(new Pair(child, true), new Pair(childConn, true));
								}
								if (shouldCopy && !keepIds && child.isEditable()) {
									movedItems.add(child);
								}
								return childConn;
							}).collect(Collectors.toList()));

							// This re-parents every item in the result set whose parent was
							// remapped in this step, not just this folder's children.
							resultSet.forEach((Consumer<Connection2>) (item) -> {
								if (newToPrev.containsKey(item.getParentId())) {
									item.setParentId((UUID) newToPrev.get(item.getParentId()));
								}
							});
						}
					}

					//moving into a shared or local folder needs confirmation
					if (needsSharedCheck(parent)) {

						Connection2 dst_root = resolveTarget(parent, list);
						// Only connections that would change root need confirmation. Cancelling
						// the dialog (result 1) aborts before anything is saved or disconnected.
						List connections = resultSet.stream().filter((Predicate<Connection2>) (item) -> !Objects.equals(dst_root, this.resolveTarget(item, list))).map(Connection2.class::cast).toList();
						if (!connections.isEmpty()) {
							int res = (new ShareConnectionDialog(this.findParentShell(), connections)).open();
							if (res == 1) {
								consumer.accept(false);
								return resultSet;
							}
						}

						// For every SSH connection moved into a shared or non-root local folder,
						// the session is disconnected, all collection history tabs are disposed,
						// and all SQLite connections are closed.
						for (Object resultShare : resultSet) {
							if (resultShare instanceof Connection4) {
								SshSession.closeSessionFor((Connection4) resultShare);
								List collectionHistoryTabs = CollectionHistoryHelper.findHistoryTabs();
								Iterator tabIter = collectionHistoryTabs.iterator();

								while (tabIter.hasNext()) {
									CollectionHistoryTab tab = (CollectionHistoryTab) tabIter.next();
									tab.dispose();
								}

								SqliteConnectionManager.closeAll();
							}
						}
					}
					boolean succ = true;

					if (!resultSet.isEmpty()) {

						Map parentWithIdMap = new HashMap();
						// Each top-level selected item goes to its entry in connToNewParent when
						// one is set and differs from the target, and to the target folder
						// otherwise. Folder children keep the parents set above.
						selectedItems.forEach((Consumer<Connection2>) (eachSelected) -> {
							UUID destinationID = null;
							if (connToNewParent.containsKey(eachSelected)) {
								destinationID = (UUID) connToNewParent.get(eachSelected);
							}

							if (destinationID != null && !destinationID.equals(parentFolderId)) {
								eachSelected.setParentId(destinationID);
							} else {
								eachSelected.setParentId(parentFolderId);
							}

						});

						// Names are made unique per parent. Each chosen name is recorded in lower
						// case, so two items pasted into the same folder cannot both take the same
						// name.
						resultSet.forEach((Consumer<Connection2>) (item) -> {

							UUID identifiableId = null;
							if (item.getId() != null && oldToNewId.containsKey(item.getId())) {
								identifiableId = (UUID) oldToNewId.get(item.getId());
							}

							parentWithIdMap.putIfAbsent(item.getParentId(), new ArrayList());
							List l = (List) parentWithIdMap.get(item.getParentId());
							String name = this.store.uniqueConnectionName(item, false, identifiableId, list, l);
							((List) parentWithIdMap.get(item.getParentId())).add(name.toLowerCase());
							item.setName(name);

						});
						parentWithIdMap.clear();

						succ = this.store.syncConnections(resultSet);
						// Credentials are attached only after the sync. A failure for one
						// connection is logged and does not stop the others.
						if (credentials.isPresent() && !credentialsMap.isEmpty()) {
							resultSet.stream().filter((Predicate<Connection2>) (item) -> {
								return item instanceof Connection4 && credentialsMap.containsKey(item.getId());
							}).map((item) -> {
								return (Connection4) item;
							}).forEach((Consumer<Connection4>) (sshConnection) -> {
								try {
									SshCredential cred = (SshCredential) credentialsMap.get(sshConnection.getId());
									if (cred != null) {
										((CredentialManager) credentials.get()).assignConnection(cred, sshConnection, "connectionManager");
									}
								} catch (Exception e) {
									Logger.error("Cannot assign credential: " + e);
								}

							});
						}
					}

					consumer.accept(succ);

					//the moved originals are deleted only after the copies were saved
					if (!movedItems.isEmpty() && succ) {
						this.deleteItemsFromStore(movedItems);
					}

					return resultSet;
				}
			} else {
				consumer.accept(false);
				return resultSet;
			}
		}
	}

	//checks if the target is a shared resource or a local folder other than the local root
	private boolean needsSharedCheck(Connection2 dst) {
		return dst != null && (dst.getResource() != null && dst.getResource().getMetadataUuid() != null || !dst.isInSharedFolder() && !Objects.equals(dst.getId(), ConnectionStore.getLocalResourcesUuid()));
	}

	/**
	 * @return the connection at the top of the folder chain, or null if it cannot be resolved
	 */
	private Connection2 resolveTarget(Connection2 connection2, List list) {
		return (Connection2) Optional.ofNullable(findTopAncestor(connection2.getResource(), list)).map(ResourceCache.INSTANCE::ensureResourceContentIsCached).map(ShareItem::getResource).orElse(null);
	}

	// Returns the entry itself when it has no parent. Otherwise it follows parent links through
	// the list until an entry has no parent ID. Returns null if any link points outside the list.
	// The lookup map is rebuilt on every call, and toMap throws on duplicate UUIDs in the list.
	private ShareableResource findTopAncestor(ShareableResource startingConnection, List list) {
		UUID parentId = startingConnection.getParentId();
		if (parentId == null) {
			return startingConnection;
		} else {
			Map connectionMap = (Map) list.stream().collect(Collectors.toMap(ShareItem::getMetadataUuid, Function.identity()));
			ShareableResource lastValidResource = (ShareableResource) connectionMap.get(parentId);

			while (lastValidResource != null && lastValidResource.getMetadata().getParentId() != null) {
				lastValidResource = (ShareableResource) connectionMap.get(lastValidResource.getParentId());
			}

			return lastValidResource;

		}
	}

	// After insertion, an open window selects the inserted folders and connections separately.
	public void insertItems(int index, List connections) {
		this.insertItemsRaw(index, connections);
		ConnectionManagerDialogBase connectionManagerDialog = this.getWindow();
		if (connectionManagerDialog != null) {
			connectionManagerDialog.selectIds(connections.stream().filter((Predicate<Connection2>) Connection2::isFolder).toList());
			connectionManagerDialog.selectConnections(connections.stream().filter(Predicate.not((Predicate<Connection2>) Connection2::isFolder)).toList());
		}

	}

	// The new entries are inserted at the given position in the store's info list, and that order
	// becomes the tree positions. An index below 0 or past the end appends instead.
	public void insertItemsRaw(int index, List connections) {
		List connectionInfoList = this.store.getAllConnectionInfos();
		List shareableResources = connections.stream().map((Function<Resource2, ShareableResource>) Resource2::getResource).toList();
		if (index >= 0 && index <= connectionInfoList.size()) {
			connectionInfoList.addAll(index, shareableResources);
		} else {
			connectionInfoList.addAll(shareableResources);
		}

		this.store.syncConnections(connections);
		ResourcePositionCache.INSTANCE.setResourcesPositionOnTree((List<ShareableResource>) connectionInfoList);
	}

	protected void insertItem(int index, Connection2 connection) {
		this.insertItems(index, List.of(connection));
	}

	public void insertItemsVarargs(int index, Connection2... connections) {
		this.insertItems(index, Arrays.asList(connections));
	}

	public List<Connection2> getFolderList() {
		return this.store.loadAllConnections();
	}

	public List getRootList() {
		return this.store.loadFolderConnections();
	}

	public List getOpenList() {
		return this.store.listFolderConnections();
	}

	public List<ShareableResource> getAllConnections() {
		return this.store.getAllConnectionInfos();
	}

	public List getFolders() {
		return (List) this.store.getAllConnectionInfos().stream().filter((Predicate<ShareableResource>) (resource) -> {
			return resource.getMetadata().isFolder();
		}).collect(Collectors.toList());
	}

	/**
	 * What the licence rules say about the connection (e.g. a database type the licence doesn't
	 * cover); empty when nothing restricts it.
	 */
	public List<String> getRestrictions(UUID uuid) {
		List<String> listMatchingNames = new ArrayList<>();
		ShareableResource resource = this.getStore().findConnectionInfoByUuid(uuid);
		if (resource == null) {
			return listMatchingNames;
		} else {
			Iterator iter = this.getSearchProviders().iterator();

			while (iter.hasNext()) {
				NodeActionProvider searchProvider = (NodeActionProvider) iter.next();
				if (searchProvider.accepts(resource)) {
					String matchName = searchProvider.describe(resource);
					if (matchName != null) {
						listMatchingNames.add(matchName);
					}
				}
			}

			return listMatchingNames;
		}
	}

	// Repairs the stored tree in three passes: duplicate IDs, then missing or non-folder parents,
	// then folder cycles. It is synchronized because it runs on background threads started from
	// several places. Changes are written only if a repair was made.
	protected synchronized void rebuildTree() {
		List allConnectionInfoList = this.store.getAllConnectionInfos();
		Map idMap = new HashMap();
		Set duplicateIdSet = new HashSet();
		List connsToDelete2 = new ArrayList();
		List connsToMove = new ArrayList();

		boolean modifiedFlag = false;

		//connections sharing an ID are replaced by copies with new IDs
		Iterator bothResourceIter = allConnectionInfoList.iterator();

		String keyString;
		while (bothResourceIter.hasNext()) {
			ShareableResource otherShareableResource = (ShareableResource) bothResourceIter.next();
			keyString = otherShareableResource.getMetadata().getResourceId();
			// Once a duplicate is seen, both the first holder and every later entry with that ID
			// are replaced by copies with fresh IDs. With three entries sharing one ID, all three
			// are re-created and all three originals are queued for removal.
			if (idMap.containsKey(keyString)) {
				Logger.error("Detected duplicate connection ID: " + keyString + ", connections \"" + ((ShareableResource) idMap.get(keyString)).getName() + "\" and \"" + otherShareableResource.getName() + "\" ... fixed");
				modifiedFlag = true;
				duplicateIdSet.add(keyString);
				ShareableResource firstResource = ResourceCache.INSTANCE.ensureResourceContentIsCached((ShareableResource) idMap.remove(keyString));
				if (firstResource == null) {
					Logger.error("Connection disappeared, skipping");
				} else {
					Connection2 connection = (Connection2) firstResource.getResource();
					connsToDelete2.add(connection);
					Connection2 connection2 = (Connection2) connection.createInstance();
					connsToMove.add(connection2);
					ShareableResource copiedResource = connection2.getResource();
					idMap.put(connection2.getId().toString(), copiedResource);
				}
				ShareableResource resource = ResourceCache.INSTANCE.ensureResourceContentIsCached(otherShareableResource);
				if (resource == null) {
					Logger.error("Connection disappeared, skipping");
					continue;
				}
				Connection2 connection = (Connection2) resource.getResource();
				connsToDelete2.add(connection);
				Connection2 connection2 = (Connection2) connection.createInstance();
				connsToMove.add(connection2);
				ShareableResource copiedResource = connection2.getResource();
				idMap.put(connection2.getId().toString(), copiedResource);
				continue;
			}
			if (duplicateIdSet.contains(keyString)) {
				Logger.error("Detected duplicate connection ID: " + keyString + ", connection \"" + otherShareableResource.getName() + "\" ... fixed");
				ShareableResource resource = ResourceCache.INSTANCE.ensureResourceContentIsCached(otherShareableResource);
				if (resource == null) {
					Logger.error("Connection disappeared, skipping");
					continue;
				}
				Connection2 connection = (Connection2) resource.getResource();
				connsToDelete2.add(connection);
				Connection2 connection2 = (Connection2) connection.createInstance();
				connsToMove.add(connection2);
				ShareableResource copiedResource = connection2.getResource();
				idMap.put(connection2.getId().toString(), copiedResource);
				continue;
			}

			idMap.put(keyString, otherShareableResource);
		}

		// The remaining passes see only the de-duplicated entries, including the copies.
		allConnectionInfoList.clear();
		allConnectionInfoList.addAll(idMap.values());


		//resolves the root a broken connection is moved to: its shared folder or the local root
		Function rootResolver = (Function<ShareableResource, Connection2>) (info) -> {
			if (info.getFolderId() == null) {
				return this.getStore().getLocalResources();
			} else {
				SharedItem sharedFolder = FolderCache.INSTANCE.getSharedFolder(info.getFolderId());
				return sharedFolder == null ? this.getStore().getLocalResources() : this.getStore().getConnectionForFolder(sharedFolder);
			}
		};
		bothResourceIter = allConnectionInfoList.iterator();

		while (bothResourceIter.hasNext()) {
			ShareableResource info = (ShareableResource) bothResourceIter.next();
			FolderKey folderKey = info.getMetadata();
			// Root-level folders are skipped, since a folder with no parent is valid. Connections
			// with no parent are also left alone by the null check below.
			if (!folderKey.isFolder() || folderKey.getParentId() != null) {
				keyString = info.getMetadata().getParentId();
				if (keyString != null) {
					ShareableResource parentResource = (ShareableResource) idMap.get(keyString);
					Connection2 rootConnection = (Connection2) rootResolver.apply(info);
					UUID fallbackParentId = rootConnection == null ? ConnectionStore.getLocalResourcesUuid() : rootConnection.getId();
					if (parentResource == null) {
						Logger.error("Detected dangling connection: " + info.getMetadata().getResourceId() + " " + keyString + " ... fixed");
						modifiedFlag = true;
						ShareableResource resource = ResourceCache.INSTANCE.ensureResourceContentIsCached(info);
						if (resource == null) {
							Logger.error("Connection disappeared, skipping");
						} else {
							Connection2 connection = (Connection2) resource.getResource();
							connection.setParentId(fallbackParentId);
							connsToMove.add(connection);
						}
					} else if (!parentResource.getMetadata().isFolder()) {
						Logger.error("Detected parent that isn't a folder: " + info.getMetadata().getResourceId() + " " + keyString + " ... fixed");
						modifiedFlag = true;
						ShareableResource resource = ResourceCache.INSTANCE.ensureResourceContentIsCached(info);
						if (resource == null) {
							Logger.error("Connection disappeared, skipping");
						} else {
							Connection2 connection = (Connection2) resource.getResource();
							connection.setParentId(fallbackParentId);
							connsToMove.add(connection);
						}
					}
				}
			}
		}

		bothResourceIter = allConnectionInfoList.iterator();

		while (bothResourceIter.hasNext()) {
			ShareableResource info = (ShareableResource) bothResourceIter.next();
			FolderKey folderKey = info.getMetadata();
			// Only folders can form cycles. The folder where a cycle is detected is re-attached to
			// the root, which breaks the loop.
			if (folderKey.isFolder() && folderKey.getParentId() != null) {
				try {
					Connection2.checkCycle(info, allConnectionInfoList);
				} catch (IllegalStateException e) {
					Logger.error(e, "Cutting folder cycle at " + info.getMetadata().getResourceId());
					Connection2 rootConnection = (Connection2) rootResolver.apply(info);
					UUID fallbackParentId = rootConnection == null ? ConnectionStore.getLocalResourcesUuid() : rootConnection.getId();
					modifiedFlag = true;
					ShareableResource resource = ResourceCache.INSTANCE.ensureResourceContentIsCached(info);
					if (resource == null) {
						Logger.error("Connection disappeared, skipping");
					} else {
						Connection2 connection = (Connection2) resource.getResource();
						connection.setParentId(fallbackParentId);
						connsToMove.add(connection);
					}
				}
			}
		}

		// Originals are removed only after the repaired copies were saved, so a failed save leaves
		// the old data in place.
		if (modifiedFlag && this.store.syncConnections(connsToMove) && !connsToDelete2.isEmpty()) {
			this.store.moveConnections(connsToDelete2);
		}

	}

	public boolean hasConnection(UUID uuid) {
		return this.findConnection(uuid) != null;
	}

	public Connection2 findConnection(UUID uuid) {
		return this.store.findConnectionByUuid(uuid);
	}

	public ShareableResource findConnectionEntry(UUID uuid) {
		return uuid == null ? null : this.store.findConnectionInfoByUuid(uuid);
	}

	protected List filterItems(List items) {
		return items;
	}

	// Breadth-first over container nodes only. Each gets the same base color, and any per-node
	// color overrides are cleared. Leaf nodes are not touched.
	protected void colorTree(ContainerNode root, Color color) {
		LinkedList queue = new LinkedList();
		queue.add(root);

		while (!queue.isEmpty()) {
			ContainerNode node = (ContainerNode) queue.poll();
			ColorPreferenceStore colors = node.getColorPreferences();
			colors.setColor(color);
			colors.clearColors();
			Iterator childIter = node.getChildNodes().iterator();

			while (childIter.hasNext()) {
				TreeNode child = (TreeNode) childIter.next();
				if (child instanceof ContainerNode) {
					queue.add((ContainerNode) child);
				}
			}
		}

	}

	public void deleteItems(List items) {
		if (this.confirmDelete(items, this.findParentShell()) && this.getWindow() != null) {
			this.getWindow().updateButtons(false);
		}

	}

	// The message names the single item, or gives a count for several. Every listed item is
	// audit-logged with the user's answer, even when the delete is declined. Items the user keeps
	// open are dropped from the list before deleting.
	public boolean confirmDelete(List conns, Shell parent) {
		String message;
		if (conns.size() == 1) {
			if (((Connection2) conns.get(0)).isFolder()) {
				message = String.format("You are about to permanently delete:%n[\"%s\"] %n%nAre you sure?", ((Connection2) conns.get(0)).getName());
			} else {
				message = String.format("You are about to permanently delete:%n[\"%s\" %s %s] %n%nAre you sure?", ((Connection2) conns.get(0)).getName(), ((Connection2) conns.get(0)).getLabel(false), ((Connection2) conns.get(0)).getServerInfo());
			}
		} else {
			message = "You are about to permanently delete " + conns.size() + " selected items.\n\nAre you sure?";
		}

		boolean is_confirm = MessageDialogs.confirmOkCancel(parent, "Delete Connection(s)?", message);
		if (is_confirm) {
			closeOpenItems(conns, parent);
			deleteItemsFromStore(conns);
		}
		Iterator iter = conns.iterator();

		while (iter.hasNext()) {
			Connection2 connection = (Connection2) iter.next();
			if (PolicyReader.isAuditLogEnabled()) {
				AuditLog.log(
						ZonedDateTime.now(),
						"Connection Manager",
						connection.getName(),
						connection.isFolder() ? "Delete Folder" : "Delete Connection",
						is_confirm
				);
			}
		}

		return is_confirm;
	}

	// The list passed in is modified: connections the user chose not to close, or whose tabs
	// failed to close, are removed so that they are not deleted. Returns false if any were
	// removed.
	public boolean closeOpenItems(List conns, Shell parent) {
		boolean allClosed = true;
		List items = conns.stream().filter((Predicate<Connection2>) (conn) -> {
			return AppWindow.getInstance().getConnectionManager().isConnected(conn.getId());
		}).toList();
		if (!items.isEmpty()) {
			String noun = TextUtils2.pluralize("connection", items.size());
			String message = String.format("Deleting a connection is not possible while it is open in the connection tree. Do you wish to close the %s?", noun);
			boolean close = MessageDialogs.confirmWithLabel(parent, StringUtils.capitalize(noun) + " currently in use", message, "Close " + noun);
			List notClosed = new ArrayList();
			if (close) {
				items.forEach((Consumer<Connection2>) (conn) -> {
					if (!AppWindow.getInstance().getConnectionManager().closeConnectionTabs(conn.getId())) {
						notClosed.add(conn);
					}

				});
			} else {
				allClosed = false;
				conns.removeAll(items);
			}

			if (!notClosed.isEmpty()) {
				allClosed = false;
				conns.removeAll(notClosed);
			}
		}

		return allClosed;
	}

	public boolean renameFolder(Connection2 folder, List resources) {
		// The validator returns an empty message for a blank name, which rejects it, and null
		// otherwise.
		NamedInputDialog dialog = new NamedInputDialog(this, this.findParentShell(), "Rename Connection Folder", "Please enter the new name of this connection folder:", "", (newName) -> {
			return newName.trim().isEmpty() ? "" : null;
		}, folder);
		if (dialog.open() != 0) {
			return false;
		} else {
			String value = dialog.getValue();
			if (StringUtils.isBlank(value)) {
				return false;
			} else {

				// The name is trimmed and escaped before comparing and storing. A folder without a
				// parent is checked against the local root.
				String escapedName = StringEscaper.ESCAPER.escape(value.trim());
				UUID parentId = folder.getParentId();
				if (parentId == null) {
					parentId = ConnectionStore.getLocalResourcesUuid();
				}

				// A change of case only, for example "prod" to "Prod", skips the duplicate check.
				if (!escapedName.equalsIgnoreCase(folder.getName()) && this.folderNameExists(parentId, escapedName, resources)) {
					MessageDialog.openInformation(this.findParentShell(), "Rename Connection Folder", "A folder by the name of '" + escapedName + "' already exists at this level.");
					return false;
				} else {
					this.renameItem(folder, escapedName);
					return true;
				}
			}
		}
	}


	public boolean folderNameExists(UUID folderId, String toRename, List resources) {
		return this.nameExists(folderId, toRename, resources, true);
	}

	// Matches entries of the same kind (folder or not) under the same parent, trimmed and ignoring
	// case. At the top level, with a null folderId, the reserved label "<root level>" always
	// counts as taken. A null name never matches.
	public boolean nameExists(UUID folderId, String toRename, List resources, boolean isFolder) {
		if (toRename == null) {
			return false;
		} else {

			String toRenameLowerCase = toRename.trim().toLowerCase();
			if (folderId == null && "<root level>".equals(toRenameLowerCase)) {
				return true;
			} else {
				Iterator iter = resources.iterator();

				while (iter.hasNext()) {
					ShareableResource resource = (ShareableResource) iter.next();
					if (isFolder == resource.getMetadata().isFolder()
							&& Objects.equals(folderId == null ? null : folderId.toString(), resource.getMetadata().getParentId())
							&& toRenameLowerCase.equals(resource.getName().trim().toLowerCase())) {
						return true;
					}
				}

				return false;
			}
		}
	}


	public abstract ConnectionStoreBase<?> getFolderProvider();

	abstract void duplicateConnectionById(UUID id);

	protected abstract boolean duplicateConnection(Connection2 item, int position);

	abstract Connection2 createItemInFolder(UUID id);

	public abstract void resolveSrvEntries(List connections, boolean onlySelected, Shell shell, Consumer consumer);

	public ConnectionStore getStore() {

		return this.store;
	}

	// An unbounded cached pool with named threads, so every submitted task starts at once.
	protected ListeningExecutorService createExecutor() {
		return MoreExecutors.listeningDecorator(Executors.newCachedThreadPool((runnable) -> {
			return new NamedThread(runnable, "Connection Manager Thread");
		}));
	}

	protected abstract ConnectionManagerDialogBase getWindow();

	protected abstract List getSearchProviders();

	// An editable connection absorbs conn2's data, and conn2 takes over its ID. Otherwise conn2
	// gets a new random ID and conn's key is pointed at it. In both cases conn2 gets conn's
	// settings, is persisted, saved and shown. Always returns true.
	protected boolean moveItem(Connection2 conn, Connection2 conn2) {
		if (conn.isEditable()) {
			conn.getResource().setResource(conn2);
			conn2.setId(conn.getId());
		} else {
			conn2.setId(UUID.randomUUID());
			conn.copyCredentialsTo(conn2.getIdString());
		}

		conn2.getSettings().copyFrom(conn.getSettings());
		conn2.markModified();
		conn2.saveUsername();
		this.store.syncConnections(Collections.singleton(conn2));
		if (this.getWindow() != null) {
			this.getWindow().showConnection(conn2);
		}

		return true;
	}
}
