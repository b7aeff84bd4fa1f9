/*
 * Source picker row with a "Source:" label followed by one of two controls, chosen once from the
 * context. A CollectionTab context gets a single collection selector; any other context gets an
 * info button and a drag-and-drop list of collections. In list mode, sources change through a
 * selection dialog or by dropping tree nodes, and both paths need a server id first. A change runs
 * the caller's per-control callback, redraws the list from a fresh AiSourceInfo, and then runs the
 * panel-wide onChanged. AiSourceInfo reads connection and sources from this panel directly.
 */
package t3.eldanex.gui.aihelper2;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.CollectionTab;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.DragAndDropComposite;
import app.eldanex.gui.NodeKind;
import app.utils.connman.Connection3;
import app.utils.export.NamedExportItem;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.source2.ExportSourceRules;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Source picker with one collection selector for CollectionTab contexts and a drag-and-drop list
 * of collections otherwise.
 */
public class SourceSelectorPanel extends Composite {

    // Connection reference
    Connection3 connection;

    // Ui Objects
    protected DatabaseInfoBar collectionSelector = null;
    /**
     * Fixed at construction. Only collectionSelector is created in single mode and only sourceList
     * otherwise; the other stays null.
     */
    private final boolean singleMode;
    private final Runnable onChanged;

    // Multiple collections selection
    protected DragAndDropComposite sourceList;
    /**
     * Untyped list whose items the other classes cast to WholeCollectionSource.
     */
    List sources = new ArrayList();
    /**
     * While null, both the dialog and drops are ignored; setServerId must be called first.
     */
    private UUID serverId = null;

    public SourceSelectorPanel(Composite parent, Object context, Connection3 connection, Runnable onChanged, Runnable changeSource) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.onChanged = onChanged;

        // Container row
        Composite rowPanel = new Composite(this, SWT.NONE);
        rowPanel.setLayout(GridLayoutBuilder.create().columns(3).build());
        rowPanel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());

        // Build label
        Label label = new Label(rowPanel, SWT.NONE);
        label.setText("Source:");
        // Determine mode based on context
        singleMode = context instanceof CollectionTab;

        this.createSourceControl(rowPanel, singleMode, changeSource);
    }

    public void setServerId(UUID newServerId) {
        serverId = newServerId;
    }

    public void setConnection(Connection3 conn) {
        connection = conn;
    }

    /**
     * Creates the control to change source collection.
     */
    public void createSourceControl(Composite parent, boolean singleMode, Runnable onChange) {
        // Uses the flag argument rather than the field, and fills collectionSelector or sourceList
        // to match.
        if (singleMode) {
            // Mode 1: Use collection selector
            collectionSelector = DatabaseInfoBar.create(parent, connection, "", "", NodeKind.COLLECTION, Optional.empty());
            collectionSelector.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .align(SWT.FILL, SWT.FILL)
                    .grab(true, false).build());
        } else {
            // Mode 2: Use multiple collections selection
            ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
            toolbar.setLayoutData(LayoutDataBuilder.swtDefaults()
                    .align(SWT.LEFT, SWT.CENTER)
                    .grab(false, false)
                    .build());
            SwtUtils.createInfoToolItem(toolbar,
                    "Select one or more collections that the AI Helper will use as data sources to generate " + "the query. Selected collections must belong to the same server and database.",
                    200);

            // Passes the field itself, so createSourceList reassigns sources to the same list.
            sourceList = createSourceList(parent, sources, onChange);
            sourceList.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .align(SWT.FILL, SWT.FILL)
                    .grab(true, false)
                    .build());
        }
    }

    public DragAndDropComposite createSourceList(Composite parent, List currentSources, Runnable onChange) {
        // Replaces sources with the given list object itself, so caller and panel share one list.
        sources = currentSources;
        // A click opens chooseSources, and a drop of items goes to applySources.
        return new DragAndDropComposite(parent, ChangeSourceAction.SELECT_SOURCE, StyledString::new,
                () -> this.chooseSources(onChange),
                (Consumer<List>) dropped -> this.applySources(dropped, onChange));
    }

    /**
     * Sets the source in the selector.
     */
    public void setCollection(Connection3 connection, String serverIdText, String collectionName) {
        // In list mode the arguments are ignored; the list is only redrawn from the current
        // sources.
        if (singleMode) {
            collectionSelector.setConnectionDefault(connection);
            collectionSelector.setDatabaseText(serverIdText);
            collectionSelector.setCollectionText(collectionName);
        } else {
            sourceList.setContentPiece(this.asSourceInfo());
        }
    }

    public List getSources() {
        return sources;
    }

    public void refreshSourceList() {
        // Does nothing in single mode, where sourceList is null.
        if (sourceList != null && !sourceList.isDisposed()) {
            sourceList.setContentPiece(this.asSourceInfo());
            sourceList.adjustLabelSizeImpl();
            Composite parent = sourceList.getParent();
            parent.layout(true, true);
        }
    }

    // Actions helpers
    private void chooseSources(Runnable onChange) {
        if (serverId == null) {
            return;
        }
        // The dialog receives the server id and the current sources.
        var dlg = new CollectionSelectionDialog(this.getShell(), serverId, sources);
        // Sources are replaced only when open returns 16; any other result leaves them and the
        // callbacks untouched.
        if (dlg.open() == 16) {
            sources = dlg.getSelectedCollections();
            notifyChanged(onChange);
        }
    }

    private void applySources(List dropped, Runnable onChange) {
        if (serverId == null) {
            return;
        }
        // Items that are not collection nodes are dropped silently. Example: two collections and a
        // database node leave two collections.
        List<CollectionNode3> selectedCollections = dropped.stream().filter(CollectionNode3.class::isInstance).map(CollectionNode3.class::cast).toList();
        // The whole drop is rejected if the check fails; nothing is merged partially.
        if (sameServerAndDatabase(serverId, selectedCollections)) {
            // The drop replaces the previous sources rather than adding to them.
            sources = selectedCollections.stream().map(ExportSourceRules::toExportSource).map(item -> (WholeCollectionSource) item).collect(Collectors.toList());
            notifyChanged(onChange);
        }
    }

    private void notifyChanged(Runnable onChange) {
        // Order: caller callback, list redraw, then panel-wide onChanged.
        onChange.run();
        refreshSourceList();
        onChanged.run();
    }

    private static boolean sameServerAndDatabase(UUID server, List<CollectionNode3> selectedCollections) {
        // An empty selection is rejected, so a drop with no collection nodes changes nothing.
        if (selectedCollections.isEmpty()) {
            return false;
        }
        ConnectionNode connectionNode = selectedCollections.get(0).getConnectionNode();
        DatabaseNode databaseNode = selectedCollections.get(0).getDatabaseNode();
        if (connectionNode == null || databaseNode == null) {
            return false;
        }
        // Every collection must share the first one's connection and database node, and that
        // connection's id must equal the server id. Example: collections from two databases on one
        // connection fail.
        return selectedCollections.stream().allMatch(item -> item.getConnectionNode().equals(connectionNode) && item.getDatabaseNode().equals(databaseNode)) && server.equals(connectionNode.getConnection().getId());
    }

    public NamedExportItem asSourceInfo() {
        // Builds a new wrapper on each call; it reads this panel's state live.
        return new AiSourceInfo(this);
    }
}
