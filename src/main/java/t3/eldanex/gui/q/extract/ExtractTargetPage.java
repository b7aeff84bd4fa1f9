/*
 * Lets the user choose or create, in a connection tree, the collection a field is extracted into,
 * and records the choice in the ExtractModel. The tree is given the connection selected in the
 * main window's results view, or null. Each selection change clears the stored collection name and
 * checks each visible collection node against every collection the model lists. It keeps the last
 * accepted node, then refreshes Next and Finish. Unlike the add-collection target page, this
 * constructor does not call setRefreshOnShow.
 */
package t3.eldanex.gui.q.extract;

import com.google.common.base.Strings;

import java.util.UUID;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.CollectionStats;
import app.utils.connman.Connection3;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import app.utils.gui.ConnectionView;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.treeview.TreeNode;

/**
 * Displays a connection tree from which the user selects the target collection.
 */
public class ExtractTargetPage extends BaseWizardPage {

    private ConnectionView collectionTree;
    private final ExtractModel model;

    public ExtractTargetPage(ExtractModel model) {
        super("Target Collection");

        setTitle("Choose target collection");
        setDescription("Select or create the migration target collection");

        this.model = model;
    }

    @Override
    protected void addContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build()); // set shell layout

        final Composite root = parent;
        root.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build()); // remove root margins

        createHeader(root, getTitle(), getDescription());

        Composite area = new Composite(root, SWT.NONE);
        area.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 0).spacing(-1, 5).build());
        area.setLayoutData(LayoutDataBuilder.create().hint(4, 4).fill(true, true).build()); // expand in both directions

        createTree(area);
        createMessageArea(area);
    }

    private void createTree(Composite parent) {
        Composite treeWrapper = new Composite(parent, SWT.NONE);
        treeWrapper.setLayout(GridLayoutBuilder.create().margins(0, 0, 0, 0).build());
        treeWrapper.setLayoutData(LayoutDataBuilder.createDefault().fill(true, true).hint(4, 4).build());

		CollectionStats stats = AppWindow.getInstance().getResultsView().getSelectedInfo();
        UUID connectionId = null;
        if (stats != null) {
            // The first element of the results view's selection info is cast to Connection3. With
            // no selection, stats is null and the tree gets no connection.
            connectionId = ((Connection3) stats.first).getId();
        }

        Connection3 connection = null;
        if (connectionId != null) {
            connection = AppWindow.getInstance().getConnectionManager().findConnection(connectionId);
        }

        collectionTree = new ConnectionView(treeWrapper, false, sel -> onSelectionChanged((IStructuredSelection) sel), connection);
    }

    private void onSelectionChanged(IStructuredSelection sel) {

        if (hasMessage()) {
            clearMessage();
        }

        // Cleared first, so the page stays incomplete unless this selection yields an accepted
        // node; isPageComplete needs the name set.
        model.setCollectionName(null);

        // With several items selected, the last accepted node wins. Items that are not
        // DatabaseObjectNode and hidden nodes are ignored.
        for (Object item : sel.toList()) {
            if (item instanceof TreeNode) {
                if (item instanceof DatabaseObjectNode) {
                    DatabaseObjectNode indexOptions = ((DatabaseObjectNode) item);
                    if (! indexOptions.isHidden()) {
                        // A node matching a listed collection only shows a message. Unless a later
                        // item is accepted, collectionName stays null and Finish stays disabled.
                        if (isSameAsTarget(indexOptions)) {
                            showMessage("The collection cannot be the same as the target collection");
                            continue;
                        }
                        model.setSelectedCollection(indexOptions.getConnection());
                        model.setSchemaName(indexOptions.getDatabaseNode().getDatabaseName());
                        model.setCollectionName(indexOptions.getName());
                        // A collection added in this tree (kept as "database.collection", e.g.
                        // "sales.orders") does not exist yet; any other one does.
                        model.setCollectionExists(
                            !collectionTree.getStatusBar().getNewNames().contains(indexOptions.getDatabaseNode().getDatabaseName() + "." + indexOptions.getName())
                        );
                    }
                }
            }
        }

        // Called once after the loop, so the container rechecks canFinish against the final state.
        getWizard().getContainer().updateButtons();
    }

    @Override
    public boolean isPageComplete() {
        // Needs connection, database and collection name set, and no listed collection with the
        // same connection id, database and name. For example, with sales.orders listed, choosing
        // sales.orders on that connection keeps Finish disabled.
        return model.getSelectedCollection() != null &&
            ! Strings.isNullOrEmpty(model.getSchemaName()) &&
            ! Strings.isNullOrEmpty(model.getCollectionName()) &&
            model.getCollections().stream().noneMatch(ll -> ll.getConnectionId().equals(model.getSelectedCollection().getId()) && ll.getDatabase().equals(model.getSchemaName()) && ll.getCollection().equals(model.getCollectionName()));
    }

    @Override
    public void refresh() {
        collectionTree.close();
    }

    private boolean isSameAsTarget(DatabaseObjectNode indexOpts) {
        // A node is rejected if it matches any listed collection on connection id, database and
        // name. The same name in another database passes.
        return model.getCollections().stream().anyMatch(ll ->
            ll.getConnectionId().equals(indexOpts.getConnection().getId()) &&
            ll.getDatabase().equals(indexOpts.getDatabaseName()) &&
            ll.getCollection().equals(indexOpts.getName()));
    }
}
