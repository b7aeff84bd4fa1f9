/*
 * Lets the user pick one collection on a server connection and reports its database and collection
 * names. The dialog area builds a connection row and a server tree. setConnection fills the tree
 * with a single connection root. The tree's selection listener records the chosen names and
 * enables OK only while one collection node is selected, and double-clicking accepts when OK is
 * enabled. reset clears the tree, the stored names and OK, and shows the connect view again. Both
 * getters return null unless a collection node was the last single selection.
 */
package app.utils.export.jsonimport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.Connection3;
import t3.utils.export.connection.ConnectionInfoPanel;
import t3.utils.export.connection.ServerTreePanel;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A dialog for choosing a collection on a connection.
 */
@SuppressWarnings("squid:S109")
public class CollectionSelectionDialog extends BaseDialog2
{
    /**
     * Set by the constructor or by setConnection; if non-null when the dialog area is built, it is
     * shown at once.
     */
    private Connection3 connection;

    private TreeViewer treeViewer;

    private ConnectionInfoPanel connectionChooser;

    /**
     * Both names are set together from a collection node and cleared together otherwise, so they
     * are either both null or both set.
     */
    private String selectedDatabase = null;
    private String selectedCollection = null;

    /**
     * Instantiates a dialog.
     *
     * @param parentShell The parent shell for this dialog
     * @param c The connection to use
     */
    public CollectionSelectionDialog(
        Shell parentShell,
        Connection3 c)
    {
        super(parentShell);
        connection = c;
    }

    @Override
    public void create()
    {
        // The shell exists only after super.create(), so the title and size are applied
        // afterwards.
        super.create();

        // Configure the default display
        this.getShell().setText("Collection Selection");
        this.getShell().setSize(700, 550);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        final Composite area = (Composite) super.createDialogArea(parent);

        area.setLayoutData(LayoutDataBuilder.create()
            .alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        area.setLayout(GridLayoutBuilder.create()
            .columns(1).equalWidthColumns(false)
            .marginSize(10, 10).build());

        // The composite for the connection row.
        final Composite parent2 = new Composite(area, SWT.NONE);
        parent2.setLayoutData(LayoutDataBuilder.create()
            .alignment(GridData.FILL, GridData.FILL)
            .grab(true, false).build());

        parent2.setLayout(GridLayoutBuilder.create()
            .columns(2).equalWidthColumns(false).build());

        // Create the connection panel at the top
        final Label connectionLabel = new Label(parent2, SWT.NONE);
        connectionLabel.setText("Connection: ");

        // The chooser gets this dialog and a selection listener bound to it; setConnection and
        // reset later drive it through showConnection and showConnectView.
        connectionChooser = new UnnamedConnectionPanel(this, parent2,
            new ConnectionSelectionListener(this),
            "Click here to connect to a server ...",
            IconRegistry2.getIconPath(GuiIcon.Server));

        // Create the collection view components
        final ServerTreePanel panel = new ServerTreePanel(area, false);
        treeViewer = panel.getTreeViewer();
        // A double-click accepts only while OK is enabled, that is, once the selection listener
        // below has recorded a collection.
        treeViewer.addDoubleClickListener(event -> {
            if (getButton(0).isEnabled()) {
                okPressed();
            }
        });

        treeViewer.addSelectionChangedListener(event -> {
            final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            // An empty or multiple selection returns early and keeps the previously recorded names
            // and OK state.
            if (selection.size() != 1) return;

            final Object element = selection.getFirstElement();
            final Button ok = getButton(IDialogConstants.OK_ID);
            // Only a collection node is a usable choice; selecting any other node clears both
            // names and disables OK.
            if (element instanceof CollectionNode3) {
                final CollectionNode3 tmp = (CollectionNode3) element;
                selectedDatabase = tmp.getDatabase().getDatabaseName();
                selectedCollection = tmp.getName();
                ok.setEnabled(true);
            }
            else {
                selectedDatabase = null;
                selectedCollection = null;
                ok.setEnabled(false);
            }
        });

        // If we already have a connection, set it.
        if (connection != null) {
            setConnection(connection);
        }

        return parent;
    }

    public Connection3 getConnection()
    {
        return connection;
    }

    public String getSelectedCollection()
    {
        return selectedCollection;
    }

    public String getSelectedDatabase()
    {
        return selectedDatabase;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
        final Button ok = getButton(IDialogConstants.OK_ID);
        // JFace builds the button bar after the dialog area, so OK is disabled here and stays
        // disabled until a collection is picked.
        ok.setEnabled(false);
    }

    final void setConnection(Connection3 connection)
    {
        this.connection = connection;
        connectionChooser.showConnection(connection, null, null);
        // The tree input is a one-element list holding this connection's root node, so the tree
        // shows exactly one server.
        final ConnectionNode rootNode = ConnectionNode.create(connection);
        final List<ConnectionNode> list = new ArrayList<>();
        list.add(rootNode);

        // Set the root server node as the input
        this.treeViewer.setInput(list);

        // Give the tree the focus
        this.treeViewer.getTree().setFocus();
    }

    /**
     * Calls getButton, so it must run only after the button bar exists.
     */
    final void reset()
    {
        connectionChooser.showConnectView();
        // An empty list as input clears the tree.
        treeViewer.setInput(new ArrayList<>());
        selectedDatabase = null;
        selectedCollection = null;
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }
}
