/*
 * Concrete target dialog that turns the single tree node chosen in the base dialog's connection
 * tree into a CollectionRef result, with one accept routine per resource mode. The base class
 * checks the node against the mode's rules before calling onQueryAccept, onScriptAccept,
 * onAggregationAccept or onSqlQueryAccept, and calls showTargetError when that check fails. Each
 * accept routine that stores a result also sets the OK return code and closes the dialog, so
 * callers read getResult only after open returned OK. The targetLabel, chosen from the mode, names
 * the kind of item in the title and in the error texts.
 */
package t3.eldanex.gui.actions;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

import app.model.SpecificResourceType;
import app.utils.NamedItem;
import app.utils.connman.Connection3;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.eldanex.gui.intellishell.ScriptHistoryEntry;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.utils.treeview.BucketNode;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.FunctionItem;
import t3.utils.treeview.HostNode;
import t3.utils.treeview.IndexNode;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.treeview.ObjectNode;
import t3.utils.treeview.TreeNode;
import eldanex.gui.recent.HistoryItem;

public class SelectTargetDialog extends TargetDialogBase {
    /**
     * Connection id, database and collection of the accepted node; stays null until an accept
     * routine stores it, and the collection part is null for script targets and for database-level
     * SQL targets.
     */
    private CollectionRef result;
    NamedItem targetLabel;

    public SelectTargetDialog(Shell parentShell, SpecificResourceType mode, HistoryItem targetKind, CollectionRef initialTarget) {
        super(parentShell, "SelectQueryTargetDialog_", true, mode, targetKind, initialTarget);
        // Script mode labels the item with ScriptHistoryEntry's type names, every other mode with
        // HistoryItem's; the value is printed through %s in the title and error messages.
        this.targetLabel = mode == SpecificResourceType.SCRIPT ? ScriptHistoryEntry.queryTypeNames() : HistoryItem.queryTypeNames();
        setPreferredSize( 650, 463);
        // Starting at -1 means that closing the dialog without an accept routine, for example
        // through Cancel, makes open() return something other than OK.
        setReturnCode(-1);
    }

    /**
     * Configure the shell.
     *
     * @param shell The current shell
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(String.format("Select target for %s", this.targetLabel));
    }

    @Override
    protected String getActionLabel() {
        return "&Select";
    }


    @Override
    protected void showTargetError() {
        // Each message lists the node kinds that canAccept allows in that mode; any other mode
        // shows no message at all.
        if (mode == SpecificResourceType.SQL_QUERY)
        {
            MessageDialogs.showError( getShell(), String.format("Error selecting target for %s", this.targetLabel),
                    String.format("The selected target cannot be applied to this %s. Please select a" +
                            " database, collection, or view in the connection tree and try again.", this.targetLabel));
        } else if (mode == SpecificResourceType.SCRIPT)
        {
            MessageDialogs.showError( getShell(), String.format("Error opening %s", this.targetLabel),
                    String.format("The selected target cannot be applied to this %s. Please select a" +
                            " server, database, collection, or view in the connection tree and try again.", this.targetLabel));
        } else if (mode == SpecificResourceType.QUERY || mode == SpecificResourceType.AGGREGATION)
        {
            MessageDialogs.showError( getShell(), String.format("Error opening %s", this.targetLabel),
                    String.format("The selected target cannot be applied to this %s. Please select a" +
                            " collection or view in the connection tree and try again.", this.targetLabel));
        }

    }

    @Override
    protected void onQueryAccept() {
        // canAccept has already limited query mode to collection or view nodes before this runs.
        TreeNode treeNode = getSelectedNode();
        if (treeNode instanceof CollectionNode3) {
            CollectionNode3 collectionNode = (CollectionNode3) treeNode;
            // An unavailable collection returns early, leaving the dialog open with no result and
            // the return code unchanged.
            if (collectionNode.isUnavailable())
        {
           return;
        }
        result = new CollectionRef(collectionNode.getConnection().getId(), collectionNode.getDatabaseName(), collectionNode.getName());
        } else if (getSelectedNode() instanceof ViewNode) {
            ViewNode collectionNode = (ViewNode) getSelectedNode();
            if (collectionNode.isUnavailable())
            {
                return;
            }
            result = new CollectionRef(collectionNode.getConnection().getId(), collectionNode.getDatabaseName(), collectionNode.getName());
        }
        setReturnCode(OK);
        close();
    }

    @Override
    protected void onScriptAccept() {
        String databaseName = null;

        // Script mode accepts any selected node, so the connection comes straight from the node
        // and only the database name depends on the node's type.
        Connection3 connection = getSelectedNode().getConnection();
        if (getSelectedNode() instanceof CollectionNode3) {
            databaseName = ((CollectionNode3) getSelectedNode()).getDatabaseName();
        } else if (getSelectedNode() instanceof ViewNode) {
            databaseName = ((ViewNode) getSelectedNode()).getDatabaseName();
        } else if (getSelectedNode() instanceof DatabaseNode) {
            databaseName = getSelectedNode().getName();
        } else if (getSelectedNode() instanceof ConnectionNode) {
            ConnectionNode connectionNode = (ConnectionNode) getSelectedNode();
            // For a connection node the database is "test" when such a child exists, else the
            // first child, cast to DatabaseNode; with no children the name stays null. Example:
            // children admin and sales with no test gives admin.
            if (connectionNode.findChild("test") != null) {
                databaseName = "test";
            } else {
                List children = connectionNode.getChildren();
                if (!children.isEmpty()) {
                    databaseName = ((DatabaseNode)children.get(0)).getName();
                }
            }
        } else if (getSelectedNode() instanceof HostNode) {
            // A host node is taken to sit two levels below its ConnectionNode, whose databases are
            // then chosen by the same test-then-first rule.
            ConnectionNode connectionNode = (ConnectionNode) getSelectedNode().getParent().getParent();
            if (connectionNode.findChild("test") != null) {
                databaseName = "test";
            } else {
                List children = connectionNode.getChildren();
                if (!children.isEmpty()) {
                    databaseName = ((DatabaseNode)children.get(0)).getName();
                }
            }
        } else if (getSelectedNode() instanceof DatabaseObjectNode) {
            databaseName = ((DatabaseObjectNode)getSelectedNode()).getDatabaseName();
        } else if (getSelectedNode() instanceof IndexNode) {
            IndexNode index = (IndexNode) getSelectedNode();
            // An index with no database leaves the name null.
            if (index.getDatabase() != null) {
                databaseName = index.getDatabase().getName();
            }
        } else if (getSelectedNode() instanceof BucketNode)
        {
            databaseName = ((BucketNode) getSelectedNode()).getDatabaseName();
        } else if (getSelectedNode() instanceof ViewNode)
        {
            databaseName = ((ViewNode) getSelectedNode()).getDatabaseName();
        } else if (getSelectedNode() instanceof ObjectNode)
        {
            databaseName = ((ObjectNode) getSelectedNode()).getDatabaseName();
        } else if (getSelectedNode() instanceof FunctionItem)
        {
            databaseName = ((FunctionItem) getSelectedNode()).getDatabaseName();
        }
        // The collection is always null for scripts, so the reference stops at the database, and
        // databaseName may itself be null.
        result = new CollectionRef(connection.getId(), databaseName, null);
        setReturnCode(OK);
        close();
    }

    @Override
    protected void onAggregationAccept() {
        // Aggregation mode only accepts collection nodes, so the cast relies on both collection
        // types being DatabaseObjectNode.
        DatabaseObjectNode indexNode = (DatabaseObjectNode) getSelectedNode();
        // An unavailable node keeps the dialog open without a result.
        if (indexNode.isUnavailable())
        {
            return;
        }
        result = new CollectionRef(indexNode.getConnection().getId(), indexNode.getDatabaseName(), indexNode.getName());
        setReturnCode(OK);
        close();
    }

    @Override
    protected void onSqlQueryAccept() {
        // Collections and views are tested before the general DatabaseObjectNode branch because
        // both also match it; only they carry their own name as the collection.
        if (getSelectedNode() instanceof CollectionNode3 || getSelectedNode() instanceof ViewNode)
        {
            DatabaseObjectNode mongoIndexNode = (DatabaseObjectNode) getSelectedNode();
            if (mongoIndexNode.isUnavailable()) {
                return;
            }
            result = new CollectionRef(mongoIndexNode.getConnection().getId(), mongoIndexNode.getDatabaseName(), mongoIndexNode.getName());
        } else if (getSelectedNode() instanceof DatabaseObjectNode) {
            DatabaseObjectNode field = (DatabaseObjectNode)getSelectedNode();
            // Any other database object targets its database with no collection.
            result = new CollectionRef(field.getConnection().getId(), field.getDatabaseName(), null);
        } else if (getSelectedNode() instanceof DatabaseNode) {
            DatabaseNode database = (DatabaseNode)getSelectedNode();
            result = new CollectionRef(database.getConnection().getId(), database.getName(), null);
        } else {
            return;
        }
        setReturnCode(OK);
        close();
    }

    /**
     * Null unless an accept routine stored a reference; read it after open() returns OK.
     */
    public CollectionRef getResult() {
        return this.result;
    }
}
