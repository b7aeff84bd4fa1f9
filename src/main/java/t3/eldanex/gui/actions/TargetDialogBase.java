/*
 * Abstract dialog that shows a connection tree, tracks the one node the user picks and hands
 * acceptance to a per-mode hook in the subclass. createDialogArea builds the header and the
 * ConnectionTreePanel, whose selection callback updates selectedNode and enables OK only when
 * canAccept approves that node for the current mode. The OK button and the tree's open event both
 * end in acceptSelection, which calls showTargetError for a rejected node and otherwise
 * onQueryAccept, onScriptAccept, onAggregationAccept or onSqlQueryAccept. Once the widgets exist,
 * create preselects the initial target when its connection is already expanded, or else adds
 * listeners that pick a collection from an aggregation stage's text.
 */
package t3.eldanex.gui.actions;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionTreePanel;
import app.model.SpecificResourceType;
import app.utils.NamedItem;
import app.utils.Platform2;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.eldanex.gui.intellishell.ScriptHistoryEntry;
import t3.eldanex.gui.aggregation.AggregationPipeline;
import t3.eldanex.gui.aggregation.AggregationQueryContext;
import t3.eldanex.gui.aggregation.AggregationStageEntry;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.reschema2.ReschemaContext;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.TreeNode;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import eldanex.gui.recent.HistoryItem;

public abstract class TargetDialogBase extends BaseDialog {
    private final CollectionRef initialTarget;
    /**
     * Supplies the source connection handed to the tree panel.
     */
    protected final ReschemaContext              treeModel = new ReschemaContext();
    protected ConnectionTreePanel targetTree;
    /**
     * Node from the last single-element selection; null until then, or when that element is not a
     * TreeNode.
     */
    private TreeNode selectedNode;
    protected final HistoryItem         targetKind;
    protected final AppWindow appWindow = AppWindow.getInstance();
    protected final SpecificResourceType mode;

    public TargetDialogBase(Shell parentShell, String dialogSettingsKey, boolean showHelp, SpecificResourceType mode, HistoryItem targetKind, CollectionRef initialTarget) {
        super(parentShell, dialogSettingsKey, showHelp);
        this.mode = mode;
        this.targetKind = targetKind;
        this.initialTarget = initialTarget;
    }

    @Override
    public void create() {
        // targetTree is assigned in createDialogArea, which must have run by this point, because
        // it is used right below.
        super.create();
        targetTree.close();
        TreeViewer treeViewer = targetTree.getTreeViewer();

        Optional<?> selectedCollection = Optional.empty();
        // preselect the initial target when its connection is expanded in the tree
        if(initialTarget != null) {
            // Only an expanded connection node whose id equals the initial target's connection is
            // searched; a collapsed or absent connection skips preselection.
            Optional<ConnectionNode> connectionNode = Arrays.stream(treeViewer.getExpandedElements())
                    .filter(ConnectionNode.class::isInstance).map(ConnectionNode.class::cast)
                    .filter(cn ->  Objects.equals(cn.getConnection().getId(), initialTarget.getConnectionId()))
                    .findFirst();
            if (connectionNode.isPresent()) {
                // The connection's children are treated as DatabaseNode, and the first one named
                // like the target's database is used.
                Optional<DatabaseNode> databaseNode = ((List<DatabaseNode>) connectionNode.get().getChildren()).stream()
                        .filter(db -> db.getName().equals(initialTarget.getDatabase())).findFirst();
                if (databaseNode.isPresent()) {
                    // Loads the collection names when needed, waiting up to 5 seconds; a timeout
                    // or failure is ignored, and the search below then finds fewer or no
                    // collections.
                    if(!databaseNode.get().hasLoadedCollections()) {
                        try {
                            connectionNode.get().getConnection().getCollectionNamesAsync(databaseNode.get().getName(), true)
                                    .get(5L, TimeUnit.SECONDS);
                        } catch (Exception ignored) {}
                    }
                    // Script targets carry no collection, so the database itself is selected;
                    // other modes only expand it to show its collections.
                    if (mode == SpecificResourceType.SCRIPT) {
                        treeViewer.setSelection( new StructuredSelection( databaseNode.get() ) );
                    } else {
                        treeViewer.setExpandedState(databaseNode.get(), true);
                    }
                    // Example: target (connection A, sales, orders) with A expanded finds the
                    // orders node under sales, which is selected at the end; a script target with
                    // a null collection matches nothing, so the database selection stays and the
                    // listeners below are added.
                    selectedCollection = ((List<CollectionNode3>) databaseNode.get().getCollections()).stream()
                            .filter(col -> col.getName().equals(initialTarget.getCollection())).findFirst();
                }
            }
        }
        if(selectedCollection.isEmpty()) {
            // With no target kind there is nothing to derive a collection from, so no listeners
            // are added.
            if(targetKind == null) {
                return;
            }

            targetTree.getTreeViewer().addTreeListener( new ExpansionForwarder(this) );

            // add the double click listener
            targetTree.getTreeViewer().addDoubleClickListener(event -> {
                // An empty double-click selection is ignored; otherwise only its first element is
                // passed on.
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                if (selection == null || selection.isEmpty()) {
                    return;
                }

                // select the matching collection through the viewer's control
                SwtUtils.runOnViewerControl(targetTree.getTreeViewer(), (Runnable) () -> {
                    selectTreeElement(selection.getFirstElement());
                });
            });
        } else {
            // select the collection of the initial target
            treeViewer.setSelection(new StructuredSelection(selectedCollection.get()));
        }
    }

    /**
     * Acts only on a database node when the target kind is an aggregation stage: it parses the
     * stage's text into a pipeline, reads its collection name, loads the database's collections if
     * needed (up to 5 seconds) and selects the collection of that name. Any other element or kind
     * does nothing, and a parse or lookup exception leaves the selection unchanged.
     */
    final void selectTreeElement(Object lastElement) {
        TreeViewer treeViewer = targetTree.getTreeViewer();
        if (lastElement instanceof DatabaseNode) {
            DatabaseNode databaseNode = (DatabaseNode)lastElement;

            if (targetKind instanceof AggregationStageEntry) {
                AggregationStageEntry aggregationStageEntry = (AggregationStageEntry) targetKind;
                try {
                    AggregationQueryContext parserCtx = new AggregationQueryContext(aggregationStageEntry.toString());
                    AggregationPipeline aggregationPipeline = parserCtx.parseAggregation();

                    if(!databaseNode.hasLoadedCollections()) {
                        try {
                            databaseNode.findConnectionNode().getConnection()
                                    .getCollectionNamesAsync(databaseNode.getName(), true)
                                    .get(5L, TimeUnit.SECONDS);
                        } catch (Exception ignored) {}
                    }

                    // Objects.equals lets a pipeline without a collection name be compared without
                    // a separate null check.
                    String collectionName = aggregationPipeline.getCollectionName();
                    ((List<CollectionNode3>) databaseNode.getCollections()).stream()
                            .filter(coll -> Objects.equals(coll.getName(), collectionName))
                            .findFirst()
                            .ifPresent(c -> treeViewer.setSelection( new StructuredSelection( c ) ));
                } catch (Exception te) {
                    // ignore
                }
            }
        }
    }

    /**
     * Zero margins and horizontal grab only; it is passed to the tree panel as its content
     * composite.
     */
    private Composite createContentComposite(Composite parent) {
        // wrapper composite handed to the tree panel
        Composite contentComposite = new Composite( parent, SWT.NONE );
        contentComposite.setLayout( GridLayoutBuilder.create().marginSize( 0, 0 ).build() );
        contentComposite.setLayoutData( LayoutDataBuilder.createDefault().alignment( SWT.FILL, SWT.CENTER ).grab( true, false ).build() );
        return contentComposite;
    }


    /**
     * Create contents of the dialog.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea( parent );
        dialogArea.setLayout( GridLayoutBuilder.create().marginSize( 0, 0 ).spacing( 0, 0 ).build() );

        // Script mode uses ScriptHistoryEntry's type names and every other mode HistoryItem's,
        // shown in the description text.
        NamedItem targetLabel = mode == SpecificResourceType.SCRIPT ? ScriptHistoryEntry.queryTypeNames() : HistoryItem.queryTypeNames();
        createHeader(dialogArea, "Choose the target connection", String.format("Please choose the target for the selected %s.", targetLabel));

        Composite container = new Composite( dialogArea, SWT.NONE );
        container.setLayout( GridLayoutBuilder.create().spacing( 5, 5 ).marginSize( 10, 10 ).build() );
        container.setLayoutData( LayoutDataBuilder.createDefault().alignment( SWT.FILL, SWT.FILL ).grab( true, true ).build() );
        Composite contentComposite = createContentComposite(container);

        int style = 12;

        // The selection callback keeps selectedNode and the enabled state of OK in step with the
        // tree.
        targetTree = new ConnectionTreePanel(container, false, style, selection -> onSelectionChanged((IStructuredSelection) selection), treeModel.getSourceConnection(), contentComposite );
        targetTree.getTreeViewer().addOpenListener(e -> {
            // The open event accepts only when exactly one element is selected and then behaves
            // like OK, including the error message for a rejected node.
            if(((IStructuredSelection) targetTree.getTreeViewer().getSelection()).size() != 1) {
                return;
            }
            acceptSelection();  // simulate 'OK' button pushed
        });

        return container;
    }

    protected Control createHeader(Composite parent, String text, String descriptionText) {
        // Top area
        Composite topArea = new Composite( parent, SWT.NONE );
        topArea.setLayout( GridLayoutBuilder.create().columns( 1 ).marginSize( 0, 0 ).margins( 0, 0, 0, 9).spacing( 0, 0 ).build() );
        topArea.setLayoutData( LayoutDataBuilder.createHorizontal().alignment( SWT.FILL, SWT.FILL ).grab( true, false ).build() );

        // Text area
        Composite area = new Composite( topArea, SWT.NONE );
        area.setLayout( GridLayoutBuilder.create().columns( 1 ).margins( 14, 14, 16, 15 ).spacing( 0, 3 ).build() );
        area.setLayoutData( LayoutDataBuilder.createHorizontal().alignment( SWT.FILL, SWT.FILL ).grab( true, false ).build() );

        // Top text label
        Label mainTextLabel = new Label( area, SWT.LEFT );

        mainTextLabel.setFont( FontManager.getFontForDisplay( FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault() ));
        mainTextLabel.setText( text );
        mainTextLabel.setLayoutData( LayoutDataBuilder.createHorizontal().grab( true, false ).build() );

        // top text description label
        CLabel descriptionTextLabel = new CLabel( area, SWT.NONE );
        descriptionTextLabel.setFont(FontManager.getFontForDisplay( FontKeys.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault() ));
        descriptionTextLabel.setText( descriptionText );
        descriptionTextLabel.setLayoutData( LayoutDataBuilder.createHorizontal().grab(  true, false ).build()  );

        SwtUtils.createSeparator( topArea );
        // The main label ends up with a mode-specific prompt, replacing the text set above, while
        // the description keeps the caller's text; modes other than script and SQL get the
        // collection-or-view prompt.
        if (mode == SpecificResourceType.SCRIPT) {
            mainTextLabel.setText( "Please select a server, database, collection, or view");
        } else if (mode == SpecificResourceType.SQL_QUERY) {
            mainTextLabel.setText( "Please select a database, collection, or view");
        } else {
            mainTextLabel.setText("Please select a collection or view");
        }
        return topArea;
    }


    private void onSelectionChanged(IStructuredSelection selection) {
        // Empty or multi-element selections leave selectedNode unchanged, and OK keeps its
        // previous enabled state.
        if (selection.size() == 1)
        {
            Object node = selection.iterator().next();
            // A non-TreeNode element clears the node, and canAccept then rejects it in every mode.
            selectedNode = node instanceof TreeNode ? (TreeNode) node : null;
            // getButton returns null before the button bar is built, so an early selection event
            // only updates selectedNode.
            if (null != getButton( OK )) {
                getButton( OK ).setEnabled( canAccept() );
            }
        }

        // Runs on every selection event, even one that changed nothing, and keeps OK as the
        // shell's default button.
        updateDefaultButton();
    }

    /**
     * Mode rules: SQL takes a database, collection, view or other database object; script takes
     * any tree node; query and aggregation take a collection or view; any other mode takes
     * nothing.
     */
    private boolean canAccept() {
        if (mode == SpecificResourceType.SQL_QUERY) {
            return isSqlTargetValid();
        }
        if (mode == SpecificResourceType.SCRIPT) {
            return isScriptTargetValid();
        }
        if (mode == SpecificResourceType.QUERY || mode == SpecificResourceType.AGGREGATION) {
            return isQueryTargetValid();
        }
        return false;
    }

    private boolean isSqlTargetValid() {
        return selectedNode != null && (selectedNode instanceof CollectionNode3 || selectedNode instanceof ViewNode
                || selectedNode instanceof DatabaseObjectNode || selectedNode instanceof DatabaseNode);
    }

    private boolean isScriptTargetValid() {
        return selectedNode != null;
    }

    private boolean isQueryTargetValid() {
        return selectedNode != null && (selectedNode instanceof CollectionNode3 || selectedNode instanceof ViewNode);
    }

    private void updateDefaultButton() {
        Shell shell = getShell();
        shell.setDefaultButton( getButton( OK ) );
    }

    /**
     * Create contents of the button bar.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // On Windows OK comes before Cancel, elsewhere after it; OK is the default button in both
        // orders.
        if(Platform2.isWindows()) {
            createButton(parent, OK, getActionLabel(), true);
            createButton(parent, CANCEL, "&Cancel", false);
        } else {
            createButton(parent, CANCEL, "&Cancel", false);
            createButton(parent, OK, getActionLabel(), true);
        }
        // No node picked yet, so OK starts disabled until onSelectionChanged enables it.
        if (null == selectedNode) {
            getButton( OK ).setEnabled( false );
        }
    }

    protected abstract String getActionLabel();

    @Override
    protected void buttonPressed(int buttonId) {
        // OK runs the same validation as the tree's open event; unknown button ids are only
        // logged.
        switch (buttonId) {
            case OK:
                this.acceptSelection();
                break;
            case CANCEL:
                this.cancel();
                break;
            default:
                Logger.warn( String.format("unrecognized button id: %d", buttonId) );
        }
    }

    protected abstract void showTargetError();

    private void acceptSelection() {
        // A rejected node shows the subclass's error and keeps the dialog open.
        if (! canAccept())
        {
            showTargetError();
            return;
        }

        // Each hook stores its result and closes the dialog itself; a mode without a case does
        // nothing here, but canAccept already rejects such modes.
        switch (mode) {
            case QUERY:
                onQueryAccept();
                break;

            case SCRIPT:
                onScriptAccept();
                break;

            case AGGREGATION:
                onAggregationAccept();
                break;

            case SQL_QUERY:
                onSqlQueryAccept();
                break;
        }
    }

    protected abstract void onQueryAccept();
    protected abstract void onScriptAccept();
    protected abstract void onAggregationAccept();
    protected abstract void onSqlQueryAccept();

    /**
     * Read by the subclass's accept hooks; it holds the node from the last single-element
     * selection.
     */
    public TreeNode getSelectedNode()
    {
        return selectedNode;
    }

    /**
     * Cancel Action: closes the dialog.
     */
    private void cancel() {
        // Closes without setting a return code, so whatever code was set before is what open()
        // returns.
        close();
    }

}
