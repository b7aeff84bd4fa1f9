/*
 * Lets the user pick collections from a connection tree limited to the connection whose ID matches
 * databaseId, and returns them as whole-collection export sources. After each selection change the
 * warning is hidden and Select enabled only if the selection is non-empty, holds only collection
 * nodes, and all of them share one connection node and one database node. Pressing Select converts
 * the selected tree nodes to export sources, keeps the WholeCollectionSource ones and closes with
 * FINISH_ID, after which callers read them through getSelectedCollections.
 */
package t3.eldanex.gui.aihelper2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection3;
import app.eldanex.gui.ConnectionTreePanel;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.source2.ConnectionTreeSource;
import t3.utils.export.source2.ExportSourceRules;
import app.utils.gui.LabelLinkComposite;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * {@link BaseDialog2} that hosts a connection tree filtered by an ID and exposes
 * the collection sources selected by the user.
 */
public class CollectionSelectionDialog extends BaseDialog2
{
    /** Tree browser embedded into the dialog area. */
    ConnectionTreePanel connectionTree;

    /** Collection sources selected by the user. */
    List<WholeCollectionSource> selectedCollections = new ArrayList<>();

    List collections;

    UUID databaseId;

    /**
     * Creates a collection selection dialog.
     *
     * @param parentShell the parent shell
     * @param databaseId  the ID the tree entries are filtered by
     * @param collections the collections passed to the tree panel
     */
    protected CollectionSelectionDialog(Shell parentShell, UUID databaseId, List collections)
    {
        super(parentShell);
        this.collections = collections;
        this.databaseId = databaseId;
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Select Collections");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        parent.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).build());
        parent.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).hint(SWT.DEFAULT, 400).build());

        // The last argument is the tree filter: a connection is shown only if its Connection3 ID
        // equals databaseId, so every connection passed to it must be a Connection3. Each
        // selection change is routed to onSelectionChanged.
        connectionTree = new ConnectionTreePanel(parent, true, SWT.NONE, s -> onSelectionChanged((IStructuredSelection) s), null, collections, false, false, false, false, true, connection -> ((Connection3) connection).getId().equals(databaseId));
        warningLabel = new LabelLinkComposite(parent, "Selected collections need to belong to the same database.", GuiIcon.Warning, e -> {});
        connectionTree.close();

        // Sets the initial warning state from the initial selection; updateWarning skips widgets
        // that do not exist yet, such as the Select button made later in
        // createButtonsForButtonBar.
        updateWarning(connectionTree.getSelection().isEmpty());

        return parent;
    }

    /** Link composite that hosts the multi-database warning banner. */
    private LabelLinkComposite warningLabel;

    /** Select button, enabled only while no warning is shown. */
    private Button selectButton;

    private void onSelectionChanged(IStructuredSelection structuredSelection)
    {
        // A selection holding anything other than collection nodes, such as a connection or
        // database node, shows the warning.
        if(structuredSelection.toList().stream().anyMatch(o -> !(o instanceof CollectionNode3)))
        {
            updateWarning(true);
        }
        else
        {
            ArrayList<CollectionNode3> selections = new ArrayList<>(structuredSelection.toList());
            if(selections.size() == 0)
            {
                updateWarning(true);
                return;
            }

            // The first collection fixes the reference connection and database; each later one
            // must match both by identity, so collections from two databases of the same
            // connection also trigger the warning.
            ConnectionNode lastConnection = null;
            DatabaseNode   lastDatabase   = null;

            for(CollectionNode3 selectedItem : selections)
            {
                if(lastConnection == null && lastDatabase == null)
                {
                    lastConnection = selectedItem.findConnectionNode();
                    lastDatabase   = selectedItem.getDatabaseNode();
                    continue;
                }

                if(lastConnection != selectedItem.findConnectionNode() || lastDatabase != selectedItem.getDatabaseNode())
                {
                    updateWarning(true);
                    return;
                }
            }

            updateWarning(false);
        }
    }

    /**
     * Showing the warning disables Select and hiding it enables Select; the whole shell is laid
     * out again after either change.
     */
    private void updateWarning(boolean show)
    {
        if(warningLabel != null)
        {
            warningLabel.setVisible(show);
        }

        if(selectButton != null)
        {
            selectButton.setEnabled(!show);
        }

        this.getShell().layout(true, true);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        selectButton = createButton(parent, IDialogConstants.FINISH_ID, "Select", true);
        createButton(parent, CANCEL, "Cancel", false);
        // Initially Select depends only on whether anything is selected; the same-database rule is
        // applied from the next selection change on.
        selectButton.setEnabled(!connectionTree.getSelection().isEmpty());
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        switch(buttonId)
        {
            case CANCEL:
            {
                this.setReturnCode(CANCEL);
                close();

                break;
            }
            case IDialogConstants.FINISH_ID:
            {
                // Results are appended to selectedCollections before closing, so
                // getSelectedCollections is filled only when the dialog ends with FINISH_ID.
                for(Object entry : connectionTree.getSelection().toList())
                {
                    if(entry instanceof TreeNode)
                    {
                        // Only entries whose export source is a WholeCollectionSource are kept; other
                        // nodes are dropped silently.
                        ConnectionTreeSource source = ExportSourceRules.toExportSource(entry);
                        if(source instanceof WholeCollectionSource)
                        {
                            WholeCollectionSource selection = (WholeCollectionSource) source;
                            selectedCollections.add(selection);
                        }
                    }
                }

                this.setReturnCode(IDialogConstants.FINISH_ID);
                close();

                break;
            }
            default:
                // An unknown button ID is only logged; the dialog stays open.
                Logger.warn(String.format("unrecognized button id: %d", buttonId));
        }
    }

    /** Returns the collection sources selected by the user. */
    public List<WholeCollectionSource> getSelectedCollections()
    {
        return selectedCollections;
    }
}
