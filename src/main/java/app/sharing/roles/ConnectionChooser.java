/*
 * Shows a tree of shared folders for a list of connections, with a credential copy policy for each
 * item. The resource type passed to the base viewer is worked out from the list. getCopyMode finds
 * the policy stored for a connection in the inherited copyStates map.
 */
package app.sharing.roles;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

import app.model.ResourceType;
import app.connections.tree.SharedItemNode;
import t3.veltavio.connection.SqlConnection;
import app.utils.connman.Connection2;
import app.utils.connman.Connection4;
import t3.utils.widgets.ExpandableLabelProvider;
import t3.utils.widgets.ViewerEditorBase;

// Shared folder checked tree
public class ConnectionChooser extends AbstractCopyPolicyViewer {

	public ConnectionChooser(Composite parent, List connections) {
		super(parent, connectionKindOf(connections), new SharedFolderTreeContentProvider(connections));
	}

	/**
	 * A list made only of Connection4 gives MONGODB_CONNECTION, one made only of SqlConnection
	 * gives SQL_CONNECTION, and a mixed list gives UNKNOWN; an empty list passes the first
	 * allMatch, so it gives MONGODB_CONNECTION.
	 */
	private static ResourceType connectionKindOf(List connections) {
		if (connections.stream().allMatch(Connection4.class::isInstance)) {
			return ResourceType.MONGODB_CONNECTION;
		}
		if (connections.stream().allMatch(SqlConnection.class::isInstance)) {
			return ResourceType.SQL_CONNECTION;
		}
		return ResourceType.UNKNOWN;
	}

	public CopyCredentialsOption getCopyMode(Connection2 connection) {
		for (var entry : copyStates.entrySet()) {
			var item = entry.getKey();
			if (item instanceof SharedItemNode) {
				// join blocks until each node's content has loaded; the first match wins.
				if (Objects.equals(((SharedItemNode) item).loadContentAsync2().join(), connection)) {
					return entry.getValue();
				}
			}
		}
		return CopyCredentialsOption.DO_NOT_COPY;
	}

	@Override
	protected ExpandableLabelProvider createLabelProvider() {
		return new FolderLabelProvider(this);
	}

	@Override
	protected ViewerEditorBase createEditingSupport(TreeViewer viewer) {
		return new CopyPolicyEditingSupport(this, viewer);
	}
}
