/*
 * Lists a database's roles under a "Roles" folder and fills it asynchronously through the
 * user-management service. loadAsync clears the folder and starts the fetch. The success callback
 * turns each returned role entry into a role node and the error callback logs the error. Both
 * callbacks then hand this node to the given consumer, which loadChildren sets to a no-op.
 */
package t3.utils.explorer.node;

import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.RoleNode;
import t3.utils.usermgmt.RoleUserManager;
import t3.utils.role.RoleEntry;

public class RolesNode extends TreeNode<RoleNode> {
	/**
	 * Taken from the connection manager at construction and exposed through getRoleService.
	 */
	private final RoleUserManager roleService;

	public RolesNode(final DatabaseNode database) {
		super(database);
		this.roleService = AppWindow.getInstance().getConnectionManager().getUserService();
	}

	@Override
	public String getName() {
		final String name = "Roles";
		return isLoaded() ? name + " (" + getChildCount() + ")" : name + " (...)";
	}

	@Override
	public String typeKey() {
		return "$Roles";
	}

	@Override
	public synchronized void loadChildren() {
		loadAsync(node -> {
		});
	}

	public synchronized void loadAsync(Consumer consumer) {
		clear();
		final Connection3 connection = getConnection();
		// With no connection there is no fetch and no call to the consumer.
		if (connection == null) {
			return;
		}

		roleService.fetchRolesAsync(connection, getDatabaseName(), true, true, (s) -> {
			List roles = (List) s;

			// Only an empty folder is filled, so results landing after children exist create no
			// duplicates.
			if (children.isEmpty()) {
				for (final RoleEntry role : (List<RoleEntry>) roles) {
					new RoleNode(role, this);
				}
			}
			consumer.accept(RolesNode.this);
			// The success callback has to return a value, so it returns null after the consumer
			// has run.
			return null;
		}, (Consumer<Throwable>) (error) -> {
			if (children.isEmpty()) {
				Logger.error(error);
			}
			consumer.accept(RolesNode.this);
		});
	}

	public synchronized void showLoading() {
		new RoleNode("Loading...", this).setHidden(true);
	}

	public RoleUserManager getRoleService() {
		return roleService;
	}
}
