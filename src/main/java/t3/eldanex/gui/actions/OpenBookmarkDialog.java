/*
 * Lets the user pick a node in the connection tree and opens a HistoryItem there. Each on…Accept
 * override handles one item kind: it opens a collection or view tab, an IntelliShell tab, an
 * aggregation editor or a SQL tab for the selected node, loads targetKind into it, sets the return
 * code to that tab type's ordinal and closes the dialog. The return code starts at -1, and
 * BookmarkSelectionListener maps it back to a TabType for telemetry. showTargetError tells the
 * user which node kinds suit the item.
 */
package t3.eldanex.gui.actions;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.CollectionTab;
import app.eldanex.gui.ViewTab;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.aggregation.AggregationStageEntry;
import eldanex.gui.recent.HistoryItem;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.eldanex.gui.intellishell.ScriptHistoryEntry;
import t3.eldanex.gui.sqltab.SqlBookmark;
import t3.eldanex.gui.sqltab.SqlTab;
import app.utils.connman.Connection3;
import app.utils.connman.ViewOptionConnection;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.findquery.SavedQuery;
import t3.utils.treeview.BucketNode;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.FunctionItem;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.HostNode;
import t3.utils.treeview.IndexNode;
import t3.utils.treeview.ObjectNode;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.history.TabType;

/**
 * Dialog for choosing the target to open a bookmark on.
 */
public class OpenBookmarkDialog extends TargetDialogBase {
    /**
     * Passed to each open call below as its final argument.
     */
    private final String dialogName = "bookmarkDialog";

    public OpenBookmarkDialog(Shell shell, HistoryItem resource) {
        // The item's resource type, the item itself and its saved target go to the base dialog.
        super(shell, "OpenBookmarkDialog_", true, resource.getResourceType(), resource, resource.getTarget());

        this.setPreferredSize(650, 463);
        // Only a completed accept overwrites this with a TabType ordinal, so closing or cancelling
        // reports -1.
        setReturnCode(-1);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // For example, a type name T gives the title "Load T".
        shell.setText(String.format("Load %s", targetKind.getTypeNames()));
    }

    @Override
    protected String getActionLabel() {
        return "&Open";
    }

    @Override
    protected void showTargetError() {
        // Picks the message by targetKind's class. Any class not listed here shows no error.
        if (targetKind instanceof SqlBookmark) {
            MessageDialogs.showError(getShell(), String.format("Error opening %s", targetKind.getTypeNames()),
                String.format("This %s cannot be opened on the selected target. Please select a database, collection, or view in the connection tree and try again.", targetKind.getTypeNames())
            );
        } else if (targetKind instanceof ScriptHistoryEntry) {
            MessageDialogs.showError(getShell(), String.format("Error opening %s", targetKind.getTypeNames()),
                String.format("This %s cannot be opened on the selected target. Please select a server, database, collection, or view in the connection tree and try again.", targetKind.getTypeNames())
            );
        } else if (targetKind instanceof SavedQuery || targetKind instanceof AggregationStageEntry) {
            MessageDialogs.showError(getShell(), String.format("Error opening %s", targetKind.getTypeNames()),
                String.format("This %s cannot be opened on the selected target. Please select a collection or view in the connection tree and try again.", targetKind.getTypeNames())
            );
        }
    }

    @Override
    protected void onQueryAccept() {
        // Queries open on a collection or a view; the node class decides which tab opens.
        if (getSelectedNode() instanceof CollectionNode3) {
            CollectionNode3 collectionNode = (CollectionNode3) getSelectedNode();

            // An unavailable node returns with the dialog still open and the return code still -1.
            if (collectionNode.isUnavailable()) {
                return;
            }

            CollectionTab qe = appWindow.openCollectionView(collectionNode.getConnection(), collectionNode.getDatabaseName(), collectionNode.getName(), dialogName);
            // If no tab was opened, the dialog stays open and nothing is loaded.
            if (qe == null) {
                return;
            }
            qe.loadQuery(targetKind, true);
        } else {
            if (getSelectedNode() instanceof ViewNode) {
                ViewNode viewNode = (ViewNode) getSelectedNode();

                if (viewNode.isUnavailable()) {
                    return;
                }

                // A view tab needs the view's descriptor, looked up on the node's connection by
                // database and view name.
                ViewOptionConnection viewDescriptor = viewNode.getConnection()
                    .getView(viewNode.getDatabaseName(), viewNode.getName());
                ViewTab qe = appWindow.openViewTab(
                    viewNode.getConnection(),
                    viewNode.getDatabaseName(),
                    viewDescriptor
                );

                if (qe == null) {
                    return;
                }
                qe.loadQuery(targetKind, true);
            }
        }

        // The view path reports COLLECTION_TAB as well.
        setReturnCode(TabType.COLLECTION_TAB.ordinal());
        close();
    }

    /**
     * Opens an IntelliShell tab on the selected node's connection. serverName receives the
     * database name taken from the node; the first matching branch wins.
     */
    @Override
    protected void onScriptAccept() {
        // Set only for a HostNode and then passed on as the host hint supplier.
        ServerAddress2 replicaMember = null;

        // The connection is taken before branching, so each node kind shares it.
        Connection3 conn = getSelectedNode().getConnection();

        final String serverName;

        if (getSelectedNode() instanceof CollectionNode3) {
            CollectionNode3 collectionNode = (CollectionNode3) getSelectedNode();
            serverName = collectionNode.getDatabaseName();
        } else {
            if (getSelectedNode() instanceof ViewNode) {
                ViewNode viewNode = (ViewNode) getSelectedNode();
                serverName = viewNode.getDatabaseName();
            } else {
                if (getSelectedNode() instanceof DatabaseNode) {
                    serverName = getSelectedNode().getName();
                } else {
                    if (getSelectedNode() instanceof ConnectionNode) {
                        ConnectionNode cn = (ConnectionNode) getSelectedNode();

                        // Guess the main database
                        if (cn.findChild("test") != null) {
                            // A connection that has a child named "test" uses it. Otherwise the
                            // first child is used, e.g. children [admin, sales] give "admin", and
                            // no children give null.
                            serverName = "test";
                        } else {
                            List<DatabaseNode> dblist = cn.getChildren();
                            if (dblist.isEmpty()) {
                                serverName = null;
                            } else {
                                serverName = dblist.get(0).getName();
                            }
                        }
                    } else {
                        if (getSelectedNode() instanceof HostNode) {
                            // The chosen host becomes the target hint for the shell.
                            replicaMember = ((HostNode) getSelectedNode()).getHost();
                            Logger.debug("Opening IntelliShell to replica member {0}", replicaMember);

                            // The host's grandparent is cast to ConnectionNode; any other class
                            // there throws ClassCastException.
                            ConnectionNode cn = (ConnectionNode) getSelectedNode().getParent()
                                .getParent();
                            // Guess the main database
                            if (cn.findChild("test") != null) {
                                serverName = "test";
                            } else {
                                List<DatabaseNode> dblist = cn.getChildren();
                                if (dblist.isEmpty()) {
                                    serverName = null;
                                } else {
                                    serverName = dblist.get(0).getName();
                                }
                            }
                        } else {
                            if (getSelectedNode() instanceof DatabaseObjectNode) {
                                serverName = ((DatabaseObjectNode) getSelectedNode()).getDatabaseName();
                            } else {
                                if (getSelectedNode() instanceof IndexNode) {
                                    IndexNode indexNode = (IndexNode) getSelectedNode();
                                    // An index without a database yields null rather than
                                    // throwing.
                                    serverName = indexNode.getDatabase() == null ? null : indexNode.getDatabase().getName();
                                } else {
                                    if (getSelectedNode() instanceof BucketNode) {
                                        serverName = ((BucketNode) getSelectedNode()).getDatabaseName();
                                    } else {
                                        if (getSelectedNode() instanceof ViewNode) {
                                            serverName = ((ViewNode) getSelectedNode()).getDatabaseName();
                                        } else {
                                            if (getSelectedNode() instanceof ObjectNode) {
                                                serverName = ((ObjectNode) getSelectedNode()).getDatabaseName();
                                            } else if (getSelectedNode() instanceof FunctionItem) {
                                                serverName = ((FunctionItem) getSelectedNode()).getDatabaseName();
                                            } else {
                                                // Any other node kind opens the shell with no
                                                // database name.
                                                serverName = null;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The lambda below needs an effectively final copy of replicaMember.
        final ServerAddress2 replicaMemberf = replicaMember;

        // A null supplier is passed when no host was chosen.
        Supplier<ServerAddress2> hintSupplier = (replicaMemberf != null) ?
            (() -> replicaMemberf) :
            null;

        // The bookmark is applied to the new shell tab through the callback, and exceptions
        // reported to the error consumer are discarded.
        appWindow.openShellTab(
            appWindow.getTabArea().getActiveFolder(),
            conn,
            serverName,
            null,
            "",
            hintSupplier,
            getSelectedNode()::getColor,
            (Consumer<IntelliShellTab>) shellTab -> shellTab.applyBookmark(targetKind, true),
            (Consumer<Exception>) e -> {},
            null,
            null,
            dialogName
        );
        // Set and closed without checking whether the shell tab actually opened.
        setReturnCode(TabType.INTELLI_SHELL.ordinal());
        close();
    }

    @Override
    protected void onAggregationAccept() {
        // The cast requires the selected node to be a DatabaseObjectNode; any other node throws
        // ClassCastException.
        DatabaseObjectNode viewNode = (DatabaseObjectNode) getSelectedNode();

        if (viewNode.isUnavailable()) {
            return;
        }

        Connection3 conn = viewNode.getConnection();

        AggregationComposite qe = appWindow.openAggregationEditor(
            appWindow.getTabArea().getActiveFolder(),
            conn,
            viewNode.getDatabaseName(),
            viewNode.getName(),
            dialogName);
        // If the editor did not open, nothing is loaded, but the return code and close still
        // follow.
        if (qe != null) {
            qe.loadFromHistory(targetKind, true);
        }
        setReturnCode(TabType.AGGREGATION_EDITOR.ordinal());
        close();
    }

    @Override
    protected void onSqlQueryAccept() {
        SqlTab qe = null;
        // Collections and views are DatabaseObjectNodes (they are cast to it), so they are tested
        // first and open with their own name as the object.
        if (getSelectedNode() instanceof CollectionNode3 || getSelectedNode() instanceof ViewNode) {
            DatabaseObjectNode viewNode = (DatabaseObjectNode) getSelectedNode();

            if (viewNode.isUnavailable()) {
                return;
            }

            qe = appWindow.openSqlTab(appWindow.getTabArea().getActiveFolder(), viewNode.getConnection(), viewNode.getDatabaseName(), viewNode.getName(), dialogName);
        } else {
            // Other database objects open with only the database and no object name. Availability
            // is not checked on this path.
            if (getSelectedNode() instanceof DatabaseObjectNode) {
                DatabaseObjectNode tableNode = (DatabaseObjectNode) getSelectedNode();

                qe = appWindow.openSqlTab(appWindow.getTabArea().getActiveFolder(),
                    tableNode.getConnection(),
                    tableNode.getDatabaseName(),
                    null,
                    dialogName);
            } else {
                // A database node supplies its own name as the database.
                if (getSelectedNode() instanceof DatabaseNode) {
                    DatabaseNode dbNode = (DatabaseNode) getSelectedNode();

                    qe = appWindow.openSqlTab(appWindow.getTabArea().getActiveFolder(),
                        dbNode.getConnection(),
                        dbNode.getName(),
                        null,
                        dialogName);
                }
            }
        }
        // The return code changes only when a tab opened. The dialog closes either way, so an
        // unmatched node reports -1.
        if (qe != null) {
            qe.loadHistoryItem(targetKind, true);
            setReturnCode(TabType.SQL_TAB.ordinal());
        }
        close();
    }
}
