/*
 * Lists a database's users under a "Users" folder, filled asynchronously by the same
 * user-management service that the roles folder uses. loadAsync clears the folder and requests the
 * users. On success each entry in the returned list becomes an object node; on failure the error
 * is logged. Either way the caller's consumer receives this node, and loadChildren runs the load
 * with a consumer that ignores it.
 */
package t3.utils.explorer.node;

import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.ObjectNode;
import t3.utils.usermgmt.RoleUserManager;

import t3.utils.role.RoleList;
import t3.utils.role.Role;
public class UsersNode extends TreeNode<ObjectNode> {
	private final RoleUserManager userService;

	public UsersNode(final DatabaseNode database) {
		super(database);
		this.userService = AppWindow.getInstance().getConnectionManager().getUserService();
	}

	@Override
	public String getName() {
		final String name = "Users";
		return isLoaded() ? name + " (" + getChildCount() + ")" : name + " (...)";
	}

	@Override
	public String typeKey() {
		return "$Users";
	}

	@Override
	public synchronized void loadChildren() {
		loadAsync(node -> {
		});
	}

	public synchronized void loadAsync(Consumer consumer) {
		clear();
		final Connection3 connection = getConnection();
		// Returning here skips the consumer, so a caller waiting on it gets no call when there is
		// no connection.
		if (connection == null) {
			return;
		}

		userService.fetchUsersAsync(connection, getDatabaseName(), (s) -> {
			RoleList userList = s;

			// Filling only an empty folder keeps a late or repeated result from doubling the list.
			if (children.isEmpty()) {
				for (final Role user : userList.getRoles()) {
					new ObjectNode(user, this);
				}
			}

			consumer.accept(UsersNode.this);
			// The callback must return a value, and null serves; the consumer has already been
			// notified.
			return null;
		}, (Consumer<Throwable>) (error) -> {
			if (children.isEmpty()) {
				Logger.error(error);
			}

			consumer.accept(UsersNode.this);
		}, null);
	}

	public synchronized void showLoading() {
		new ObjectNode("Loading...", this).setHidden(true);
	}

	public RoleUserManager getUserService() {
		return userService;
	}
}
