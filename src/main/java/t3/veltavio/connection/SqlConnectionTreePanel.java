/*
 * Connection tree panel for the SQL connection manager dialog. A folder node is resolved to its
 * connection through the store of the shared SqlConnectionManager instance, not the dialog's
 * manager field. The result is cast to SqlConnection, so any other resource type there throws
 * ClassCastException.
 */
package t3.veltavio.connection;

import org.eclipse.swt.widgets.Composite;

import app.model.ResourceType;
import app.connections.tree.FolderNode;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionTreePanel;
import app.utils.connman.SqlConnectionManager;

class SqlConnectionTreePanel
    extends ConnectionTreePanel
{
    final ConnectionManagerDialog owner;

    SqlConnectionTreePanel(ConnectionManagerDialog owner, Composite parent, boolean isAddPanel, ResourceType connType)
    {
        super(parent, isAddPanel, connType);
        this.owner = owner;
    }


    public SqlConnection resolveInfo(FolderNode target)
    {
        SqlConnectionManager cm = SqlConnectionManager.getInstance();
        return (SqlConnection)cm.getStore().resolveResource(target);
    }


    @Override
    public Connection2 resolveFolder(FolderNode target)
    {
        return resolveInfo(target);
    }

}
