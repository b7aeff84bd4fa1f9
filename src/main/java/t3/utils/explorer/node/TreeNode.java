/*
 * Base for the folder nodes that group one kind of database object under a database in the
 * explorer tree. It holds the child list and a set of reserved UUIDs, both changed through
 * synchronized methods, and subclasses fill the list in loadChildren after calling clear. Colors
 * are stored per database name and typeKey in the connection's server selector. Equality and the
 * parent both come from the owning database, so each folder kind is one node per database.
 */
package t3.utils.explorer.node;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.eclipse.swt.graphics.Color;

import app.utils.connman.Connection3;
import t3.utils.treeview.DatabaseChildNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.DatabaseObjectNode;

public abstract class TreeNode<C extends DatabaseObjectNode> extends DatabaseChildNode {
	protected final DatabaseNode database;
	/**
	 * Changed through the synchronized methods below; getChildren hands out a copy so callers can
	 * iterate without holding the lock.
	 */
	protected final List<C> children = new ArrayList<>();

	/**
	 * Holds the UUIDs reserved by uniqueIdFor; removeChild frees one child's id and clear frees
	 * all of them.
	 */
	private final Set usedIds = new HashSet();

	public DatabaseNode getDatabaseNode() {
		return database;
	}

	public TreeNode(final DatabaseNode database) {
		this.database = database;
	}

	/** Derives an id from the name; falls back to a random id if that one is already taken. */
	public UUID uniqueIdFor(final String name) {
		// Equal names give equal name-based UUIDs, so a second "orders" under one folder finds its
		// id taken and gets a random one instead.
		UUID nodeUuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));

		if (!usedIds.add(nodeUuid)) {
			nodeUuid = UUID.randomUUID();
			usedIds.add(nodeUuid);
		}
		return nodeUuid;
	}

	public String getDatabaseName() {
		// A folder without a database reports an empty name, and that name is then used for
		// connection lookups and color keys.
		if (database == null) {
			return "";
		}

		return database.getName();
	}

	@SuppressWarnings("unchecked")
	public synchronized void addChild(DatabaseObjectNode child) {
		children.add((C) child);
	}

	public synchronized void removeChild(DatabaseObjectNode child) {
		children.remove(child);
		// Freeing the id lets a later child with the same name get the name-derived UUID again.
		usedIds.remove(child.getUuid());
	}

	@Override
	public void removeChild(Object child) {
		// Objects that are not database object nodes are ignored rather than rejected.
		if (child instanceof DatabaseObjectNode) {
			removeChild((DatabaseObjectNode) child);
		}
	}

	public synchronized void clear() {
		children.clear();
		usedIds.clear();
	}

	public synchronized List<C> getChildren() {
		return new ArrayList<>(children);
	}

	public synchronized int getChildCount() {
		return children.size();
	}

	public synchronized boolean isLoaded() {
		// A lone hidden child, such as the placeholder each subclass's showLoading creates, means
		// not loaded. An empty list counts as loaded, so a folder with no views shows "Views (0)".
		if (children.size() == 1) {
			final DatabaseObjectNode child = (DatabaseObjectNode) children.get(0);
			if (child.isHidden()) {
				return false;
			}
		}
		return true;
	}

	public synchronized boolean hasChildNamed(String name) {
		for (DatabaseObjectNode child : children) {
			if (child.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public synchronized C findChild(final String name) {
		for (final C child : children) {
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public DatabaseNode getDatabase() {
		return database;
	}

	public abstract String typeKey();

	@Override
	public Color getColor() {
		final Connection3 conn = getConnection();
		// Each folder kind has its own color per database, keyed by database name and typeKey;
		// without a connection the inherited color is used.
		return conn == null ? super.getColor() : conn.getServerSelector().getColor(getDatabaseName(), typeKey());
	}

	@Override
	public void setColor(Color color) {
		final Connection3 conn = getConnection();
		if (conn == null) {
			// Without a connection the color has nowhere to be stored and is dropped.
			return;
		}
		conn.getServerSelector().setColor(color, getDatabaseName(), typeKey());
	}

	public abstract void loadChildren();

	@Override
	public boolean equals(final Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		final TreeNode other = (TreeNode) o;
		// Children play no part, so a folder stays equal to itself across reloads; the class check
		// keeps folders of different kinds apart even if their typeKey matched.
		return Objects.equals(database, other.database) && Objects.equals(typeKey(), other.typeKey());
	}

	@Override
	public int hashCode() {
		return Objects.hash(database, typeKey());
	}

	@Override
	public t3.utils.treeview.TreeNode getParent() {
		return getDatabaseNode();
	}
}
