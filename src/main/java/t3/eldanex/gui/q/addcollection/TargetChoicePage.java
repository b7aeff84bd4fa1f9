/*
 * Lets the user pick the target collection from a connection tree. The choice is recorded in the
 * shared model as connection, database, collection name and whether the collection already exists.
 * The tree is given the connection selected in the main window's results view, or null. Each
 * selection change first clears the stored name, so a rejected or empty selection leaves the page
 * incomplete. Completeness then needs a full choice that is neither the source, which is rejected
 * on selection, nor a collection already listed in the model.
 */
package t3.eldanex.gui.q.addcollection;

import com.google.common.base.Strings;

import java.util.UUID;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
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
public class TargetChoicePage extends BaseWizardPage {

    private ConnectionView collectionTree;
    private ForeignKeyModel model;

    public TargetChoicePage(ForeignKeyModel model) {
        super("Target Collection");

        setTitle("Select target collection");
        setDescription("Choose a target collection from the connection tree");

        this.model = model;
        setRefreshOnShow(true);
    }

    @Override
    protected void addContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build()); // set shell layout

        final Composite root = parent;
        root.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build()); // remove root margins

        createHeader(root, getTitle(), getDescription());

        Composite area = new Composite(root, SWT.NONE);
        area.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 0).spacing(-1, 5).build());
        area.setLayoutData(LayoutDataBuilder.create().fill(true, true).build()); // expand in both directions

        createTree(area);
        createMessageArea(area);
    }

    private void createTree(Composite parent) {
        Composite treeWrapper = new Composite(parent, SWT.NONE);
        treeWrapper.setLayout(GridLayoutBuilder.create().margins(0, 0, 0, 0).build());
        treeWrapper.setLayoutData(LayoutDataBuilder.createDefault().fill(true, true).build());

		// The first element of the results view's selection info is cast to Connection3. With no
		// selection, stats is null and the tree gets no connection.
		CollectionStats stats = AppWindow.getInstance().getResultsView().getSelectedInfo();
        UUID connectionId = null;
        if (stats != null) {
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
        // node. The other fields keep their old values, but isPageComplete needs all three.
        model.setCollectionName(null);

        // With several items selected, the last accepted node wins. Items that are not
        // DatabaseObjectNode and hidden nodes are ignored.
        for (Object item : sel.toList()) {
            if (item instanceof TreeNode) {
                if (item instanceof DatabaseObjectNode) {
                    DatabaseObjectNode indexOptions = ((DatabaseObjectNode) item);
                    if (! indexOptions.isHidden()) {
                        // The source node only shows a message. Unless a later item in the same
                        // selection is accepted, collectionName stays null and Next and Finish
                        // stay disabled.
                        if (isSameAsSource(indexOptions)) {
                            showMessage("The target collection cannot be the same as the source collection");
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

        // Called once after the loop, so the container sees only the final state.
        getWizard().getContainer().updateButtons();
    }

    @Override
    public boolean isPageComplete() {
        // All three name parts must be set, and the choice must not match a listed collection. For
        // example, if the model lists orders in database sales on the chosen connection, picking
        // sales.orders fails here although it passed isSameAsSource.
        return model.getSelectedCollection() != null &&
            ! Strings.isNullOrEmpty(model.getSchemaName()) &&
            ! Strings.isNullOrEmpty(model.getCollectionName()) &&
            model.getCollections().stream().noneMatch(ll -> ll.getConnectionId().equals(model.getSelectedCollection().getId()) && ll.getDatabase().equals(model.getSchemaName()) && ll.getCollection().equals(model.getCollectionName()));
    }

    @Override
    public void refresh() {
        collectionTree.close();
    }

    private boolean isSameAsSource(DatabaseObjectNode indexOpts) {
        // Connection id, database name and collection name must all match. The same collection
        // name in another database or connection is accepted.
        return model.getSourceItem().getConnectionId().equals(indexOpts.getConnection().getId()) &&
            model.getSourceItem().getDatabaseName().equals(indexOpts.getDatabaseNode().getDatabaseName()) &&
            model.getSourceItem().getCollectionName().equals(indexOpts.getName());
    }
}
