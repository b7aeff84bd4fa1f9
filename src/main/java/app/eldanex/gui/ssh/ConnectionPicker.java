package app.eldanex.gui.ssh;

import org.eclipse.swt.widgets.Composite;

import app.connections.tree.FolderNode;
import app.model.ResourceType;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionTreePanel;

/**
 * The connection tree of the assign dialog: the connections selected in it are the ones a profile
 * is assigned to.
 */
class ConnectionPicker extends ConnectionTreePanel {
  final AssignConnectionsDialog owner;

  /**
   * All tree options go to the base panel as given; only folder resolution is overridden.
   */
  ConnectionPicker(AssignConnectionsDialog owner, Composite parent, boolean shortcutsColumn, ResourceType resourceType, boolean compact) {
    super(parent, shortcutsColumn, resourceType, compact);
    this.owner = owner;
  }

  @Override
  public Connection2 resolveFolder(FolderNode folderNode) {
    // Folders resolve through the shared ConnectionManager2 store, not through the dialog.
    return ConnectionManager2.getInstance().getStore().resolveResource(folderNode);
  }
}
