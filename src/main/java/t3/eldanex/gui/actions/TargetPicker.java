/*
 * Keeps the current query or script target as a CollectionRef and shows it as a label in a
 * ContextMenuDialog composite. The target is set by the selection dialog or by importing a single
 * dragged collection node, and cleared by the remove menu item or by a mode change. Every change
 * goes through setTarget, which replaces a reference without a connection id by an empty one and
 * switches the composite between its select and change actions.
 */
package t3.eldanex.gui.actions;

import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.DragAndDropComposite;
import app.model.SpecificResourceType;
import app.model.ShareableResource;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.Connection3;
import t3.utils.widgets.SwtUtils;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.TreeNode;
import eldanex.gui.recent.HistoryItem;

/**
 * Lets the user pick the target connection, database and collection of a query or script.
 */
public class TargetPicker {
    private final DragAndDropComposite picker;
    /**
     * Every part starts null, so the label reads "Select target collection" until a target with a
     * connection id is set.
     */
    private CollectionRef target = new CollectionRef(null, null, null);
    private SpecificResourceType mode;
    private HistoryItem sourceKind;
    private MenuItem removeItem;

    public TargetPicker(Composite parent, HistoryItem sourceKind) {
        this.picker = new ContextMenuDialog(this, parent, ChangeSourceAction.SELECT_TARGET, this::buildTargetLabel, this::openTargetDialog, null, null, null, sources -> onImport((List) sources), false, false, true );
        // setMode clears the target through setTarget, which uses picker, so picker must be
        // assigned first.
        setMode( SpecificResourceType.QUERY );
        this.sourceKind = sourceKind;
    }

    public void setMode(SpecificResourceType mode) {
        this.mode = mode;
        // The remove item exists only after addMenuItem has run and may be disposed; if it is not
        // alive, only the mode is stored and the text is set when the item is created.
        if(SwtUtils.isWidgetAlive( removeItem )) {
            removeItem.setText( mode == SpecificResourceType.SCRIPT ? "Remove script target" : "Remove query target" );
        }
        // Changing the mode always drops the current target.
        setTarget((CollectionRef) null);
    }

    protected void addMenuItem(Menu menu) {
        removeItem = new MenuItem(menu, SWT.NONE);
        removeItem.setText( mode == SpecificResourceType.SCRIPT ? "Remove script target" : "Remove query target" );
        removeItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> setTarget((CollectionRef) null)) );
    }

    private StyledString buildTargetLabel() {
        // Example: the id of a connection named Prod, database sales and collection orders gives
        // "Prod > sales > orders"; with no collection it gives "Prod > sales"; an unknown id puts
        // "Connection not available" in place of the name.
        if(target.getConnectionId() != null) {
            ShareableResource resource = ConnectionManager2.getInstance().getStore().findConnectionInfoByUuid(target.getConnectionId());
            StyledString label = resource == null? new StyledString( "Connection not available" ) : new StyledString( resource.getName() );
            if (target.getDatabase() != null) {
                label.append( " > " );
                label.append( target.getDatabase() );
                if (target.getCollection() != null) {
                    label.append( " > " );
                    label.append( target.getCollection() );
                }
            }
            return label;
        }
        return new StyledString("Select target collection");
    }

    private void openTargetDialog() {
        // The current target is passed as the initial target so the dialog can preselect it.
        SelectTargetDialog dialog = new SelectTargetDialog(picker.getShell(), mode, sourceKind, target);
        // Any close other than an accept leaves the current target unchanged.
        if (dialog.open() != Window.OK) {
            return;
        }

        setTarget( dialog.getResult() );
    }

    private void onImport(List sources) {
        // Only a single dropped source is imported; several are ignored without a message, while
        // one node that is not a collection shows an error.
        if (sources.size() != 1) {
            return;
        }

        TreeNode treeNode = (TreeNode) sources.get(0);
        if (treeNode instanceof CollectionNode3) {
            CollectionNode3 collectionNode = (CollectionNode3) treeNode;

            Connection3 connection = collectionNode.getConnection();
            String databaseName = collectionNode.getDatabaseName();
            String collectionName = treeNode.getName();

            setTarget(new CollectionRef(connection.getInfo().getId(), databaseName, collectionName));
        } else {
            MessageDialogs.showError( picker.getShell(), "Invalid Import Source",
                    "Selected source must be a collection node" );
        }
    }


    public void setTarget(CollectionRef target) {
        // A reference without a connection id counts as no target: it is replaced by an empty
        // CollectionRef and the composite offers the select action.
        if(target == null || target.getConnectionId() == null) {
            this.target = new CollectionRef();
            picker.setConnectionInfo(ChangeSourceAction.SELECT_TARGET);
        } else {
            this.target = target;
            picker.setConnectionInfo(ChangeSourceAction.CHANGE_TARGET);
        }

        // The composite always shows the node built from the stored reference, whether it is empty
        // or not.
        picker.setContentPiece( this.target.toNode() );
    }

    public CollectionRef getTarget() {
        return target;
    }
}
