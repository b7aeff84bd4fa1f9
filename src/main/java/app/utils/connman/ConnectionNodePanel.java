/*
 * Connects the connection manager's tree panel to the shared connection store: resolveFolder hands
 * each folder node to lookupNode, which asks the store held by the ConnectionManager2 singleton to
 * resolve it.
 */
package app.utils.connman;

import app.utils.connman.connections.ConnectionStore;
import org.eclipse.swt.widgets.Composite;

import app.model.ResourceType;
import app.connections.tree.FolderNode;

class ConnectionNodePanel extends ConnectionTreePanel
{
  final ConnectionManagerDialog owner;

  ConnectionNodePanel(ConnectionManagerDialog manager, Composite parent, boolean multiSelect, ResourceType typeFilter)
  {
    super(parent, multiSelect, typeFilter);
    this.owner = manager;
  }

  public Connection4 lookupNode(FolderNode node)
  {
    ConnectionManager2 loadedMgr = ConnectionManager2.getInstance();
    ConnectionStore store = loadedMgr.getStore();
    // The store's result is cast to Connection4, so a resource of any other type throws a
    // ClassCastException at this point.
    return (Connection4) store.resolveResource(node);
  }

  @Override
  public Connection2 resolveFolder(FolderNode node) { return lookupNode(node); }


}
