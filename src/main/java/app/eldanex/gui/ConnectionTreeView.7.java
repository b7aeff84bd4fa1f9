package app.eldanex.gui;
import com.mongodb.connection.ClusterConnectionMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.index.IndexEvent;
import app.eldanex.gui.index.IndexNotifier;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Clipboard2;
import app.utils.ComputingMap;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionUriDialog;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.server.ServerInstance;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.MessageType;
import app.utils.state.StatefulObject;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.treeview.BaseNode;
import t3.utils.treeview.CollectionNode2;
import t3.utils.treeview.CollectionRef;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.IndexNode;
import t3.utils.treeview.IndexOptions2;
import t3.utils.treeview.IndexRef;
import t3.utils.treeview.ServerTreeContentProvider;
import t3.utils.treeview.TreeNode;

/**
 * A view that displays a tree-view of connections. Each connection can be expanded by the user, and its
 * databases, collections, views, and system collections can be browsed in a tree view.
 */
public final class ConnectionTreeView extends BaseNode implements StatefulObject {

    /**
     * The main AppWindow.
     */
    final AppWindow appWindow;

    /**
     * Items that have been copied by the user.
     */
    private ExplorerSelection clipboard = new ExplorerSelection();

    /**
     * Adds the menu item which allows you to look at the status of a server.
     *
     * @param menu The menu to which we're adding this item.
     */
    private void addServerMenu(Menu menu) {
        ActionMenuItem serverMenu = new ActionMenuItem( menu, SWT.CASCADE );
        serverMenu.setText( "Server In&fo");
        serverMenu.applyBlankImage();
        Menu serverSubMenu = new Menu( menu );
        serverMenu.setMenu( serverSubMenu );

        //Are we in multi-connect mode? If so, a submenu, otherwise it's just a normal menu items.
        TreeNode conNode = (TreeNode)getFirstSelected( );
        // The full server list is kept, because in the multi-host branch a menu item is created
        // for every address, not only for the entries that pass the ServerInstance filter below.
        List<ServerAddress2> servers = conNode.getConnection().getServers();
        List<ServerAddress2> instances =
            servers
                .stream()
                .filter( entry -> entry instanceof ServerInstance )
                .collect(Collectors.toList());

        // Per-server submenus appear only for a MULTIPLE-mode connection with at least two
        // ServerInstance entries; any other case, including a multi-host connection with zero or
        // one instance, gets three flat items that act on the whole connection.
        if( !conNode.getConnection().getClusterMode( ).equals( ClusterConnectionMode.MULTIPLE )
                || instances.size() <= 1 ) {
            //Not a multi-host connection, a simple connectionServer
            if( AppInfo.isEnabled(AppFeature.SERVER_STATUS_CHARTS) ) {
                MenuItem serverStatus = new MenuItem( serverSubMenu, SWT.PUSH );
                serverStatus.setText( "Server Status &Charts");
                serverStatus.addSelectionListener( new WindowActionListener( this ) );
            }
            MenuItem menuStatus = new MenuItem( serverSubMenu, SWT.PUSH );
            menuStatus.setText( "Server Stat&us");
            menuStatus.addSelectionListener( new ServerStatusListener( this ) );

            MenuItem serverInfo = new MenuItem( serverSubMenu, SWT.PUSH );
            serverInfo.setText( "Server &Build Info");
            serverInfo.addSelectionListener( new AppWindowOgListener( this ) );

        } else {
            // statusChartsMenu starts as null and is assigned only when the charts feature is
            // enabled.
            Menu statusChartsMenu = null;
            Menu statusMenu, infoMenu;

            //check if serverstatuscharts, then this menu is needed
            if( AppInfo.isEnabled(AppFeature.SERVER_STATUS_CHARTS) ) {
                ActionMenuItem miStatusCharts = new ActionMenuItem( serverSubMenu, SWT.CASCADE );
                statusChartsMenu = new Menu( serverSubMenu );
                miStatusCharts.setText( "Server Status &Charts");
                miStatusCharts.setMenu( statusChartsMenu );
            }

            ActionMenuItem miStatus = new ActionMenuItem( serverSubMenu, SWT.CASCADE );
            statusMenu = new Menu( serverSubMenu );
            miStatus.setText( "Server Stat&us");
            miStatus.setMenu( statusMenu );

            ActionMenuItem miInfo = new ActionMenuItem( serverSubMenu, SWT.CASCADE );
            infoMenu = new Menu( serverSubMenu );
            miInfo.setText( "Server &Build Info");
            miInfo.setMenu( infoMenu );


            //For each server a menu item is added to each submenu
            MenuItem item;

            // Each server address produces one item in each submenu, and all three listeners
            // receive the same address, so the submenus always list the same servers in the same
            // order.
            for( ServerAddress2 serverAddr : servers ) {
                // The feature flag is checked again here because statusChartsMenu stays null when
                // charts are disabled; creating a MenuItem with a null parent would fail.
                if( AppInfo.isEnabled(AppFeature.SERVER_STATUS_CHARTS) ) {
                    item = new MenuItem( statusChartsMenu, SWT.PUSH );
                    item.setText( serverAddr.getAddress( ) );
                    item.addSelectionListener( new ShowConnectionListener( this, serverAddr ) );
                }

                item = new MenuItem( statusMenu, SWT.PUSH );
                item.setText( serverAddr.getAddress( ) );
                item.addSelectionListener( new ConnectionOpenListener( this, serverAddr ) );

                item = new MenuItem( infoMenu, SWT.PUSH );
                item.setText( serverAddr.getAddress( ) );
                item.addSelectionListener( new ConnectionSelectListener( this, serverAddr ) );
            }
        }
    }

    List<t3.utils.treeview.CollectionNode3> getActiveCollections() {
        List<t3.utils.treeview.CollectionNode3> result = new ArrayList<>();
        Object[] selection = getSelectedData();

        if( selection == null || selection.length == 0 ) {
            return Collections.emptyList();
        }

        //First, check that all the selected items have the same connection
        if( !haveSameConnection( selection ) ) {
            return Collections.emptyList();
        }

        for( Object data : selection ) {
            if( data == null ) {
                continue;
            }

            // The check uses exact class equality rather than instanceof, so subclasses of
            // CollectionNode3 are rejected as a mixed selection. Null entries are skipped above,
            // so a selection that is entirely null returns an empty list.
            if( !data.getClass().equals( t3.utils.treeview.CollectionNode3.class ) ) {
                //Can't mix different types
                return Collections.emptyList();
            }

            t3.utils.treeview.CollectionNode3 coll = (t3.utils.treeview.CollectionNode3)data;

            //Only non-disabled ones can be selected
            if( !coll.isDisabled( ) ) {
                result.add( coll );
            }
        }

        return result;
    }

    List<t3.utils.treeview.CollectionNode2> getActiveViews() {
        List<t3.utils.treeview.CollectionNode2> result = new ArrayList<>();
        Object[] selection = getSelectedData();

        if( selection == null || selection.length == 0 ) {
            return Collections.emptyList();
        }

        //First, check that all the selected items have the same connection
        if( !haveSameConnection( selection ) ) {
            return Collections.emptyList();
        }

        for( Object data : selection ) {
            // A null entry fails instanceof here, so unlike the collection check it empties the
            // whole result instead of being skipped.
            if( !( data instanceof t3.utils.treeview.CollectionNode2 ) ) {
                //Can't mix different types
                return Collections.emptyList();
            }

            t3.utils.treeview.CollectionNode2 view = (t3.utils.treeview.CollectionNode2)data;

            //Only non-disabled ones can be selected
            if( !view.isDisabled( ) ) {
                result.add( view );
            }
        }

        return result;
    }

    List<t3.utils.treeview.BucketNode> getActiveBuckets() {
        List<t3.utils.treeview.BucketNode> result = new ArrayList<>();
        Object[] selection = getSelectedData();

        if( selection == null || selection.length == 0 ) {
            return Collections.emptyList();
        }

        //First, check that all the selected items have the same connection
        if( !haveSameConnection( selection ) ) {
            return Collections.emptyList();
        }

        for( Object data : selection ) {
            if( !( data instanceof t3.utils.treeview.BucketNode ) ) {
                //Can't mix different types
                return Collections.emptyList();
            }

            t3.utils.treeview.BucketNode bucket = (t3.utils.treeview.BucketNode)data;

            //Only non-disabled ones can be selected
            if( !bucket.isDisabled( ) ) {
                result.add( bucket );
            }
        }

        return result;
    }

    List<t3.utils.treeview.IndexNode> getActiveIndexes() {
        List<t3.utils.treeview.IndexNode> result = new ArrayList<>();
        Object[] selection = getSelectedData();

        if( selection == null || selection.length == 0 ) {
            return Collections.emptyList();
        }

        //First, check that all the selected items have the same connection
        if( !haveSameConnection( selection ) ) {
            return Collections.emptyList();
        }

        for( Object data : selection ) {
            if( !( data instanceof t3.utils.treeview.IndexNode ) ) {
                //Can't mix different types
                return Collections.emptyList();
            }

            t3.utils.treeview.IndexNode index = (t3.utils.treeview.IndexNode)data;

            //Only non-disabled ones can be selected
            if( !index.isDisabled( ) ) {
                result.add( index );
            }
        }

        return result;
    }

    /**
     *
     * @return the selected DBs
     */
    List<t3.utils.treeview.DatabaseNode> getDatabases() {
        Object[] selection = getSelectedData();

        if( selection == null || selection.length == 0 ) {
            return Collections.emptyList();
        }

        //First, check that all the selected items have the same connection
        if( !haveSameConnection( selection ) ) {
            return Collections.emptyList();
        }

        List<t3.utils.treeview.DatabaseNode> result = new ArrayList<>();
        for( Object data : selection ) {
            // One non-database node empties the whole result. Databases, unlike the other types,
            // are not filtered on a disabled flag.
            if( !( data instanceof t3.utils.treeview.DatabaseNode ) ) {
                return Collections.emptyList();
            }

            result.add( ( t3.utils.treeview.DatabaseNode )data );
        }

        return result;
    }

    /**
     * Items are bucketed by connection, so a connection's list keeps the items in their original
     * order. For example, items A1, B1, A2 on connections A and B give (A, [A1, A2]) and (B,
     * [B1]). The order between groups depends on the map's iteration order.
     */
    List<Pair<Connection3,List<TreeNode>>> groupByConnection( final Collection<TreeNode> items ) {
        // ComputingMap creates an empty list the first time a connection is looked up, so each
        // get() in the loop below can call add() without a null check.
        final Map<Connection3,List<TreeNode>> map =
            new ComputingMap<>( conn -> new ArrayList<>() );

        //Put each item into a separate list inside the map, based on the connection
        items.forEach( item -> map.get( item.getConnection() ).add( item ) );

        return map
            .entrySet()
            .stream()
            .map( entry -> new Pair<>( entry.getKey(), entry.getValue() ) )
            .collect(  Collectors.toList() );
    }

    /**
     * Copies the selected collections from the explorer. All of them must belong to the same database.
     */
    public void copyCollections() {
        if( !AppInfo.isEnabled(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object[] selected = getSelectedData( );

        if( selected == null || selected.length == 0 ) {
            return;
        }

        // The previous clipboard is replaced before validation. If the selection turns out to be
        // invalid, the earlier copy is already gone and the clipboard is left empty.
        clipboard = new ExplorerSelection();

        DatabaseNode collectionNode = null;

        for( Object data : selected ) {
            if( !( data instanceof t3.utils.treeview.CollectionNode3 ) ) {
                // A non-collection node clears what was gathered so far and returns before the
                // hint dialog is shown.
                clipboard.collections.clear( );
                return;
            }

            t3.utils.treeview.CollectionNode3 collNode = (t3.utils.treeview.CollectionNode3)data;

            clipboard.collections.add( collNode );

            // The first collection fixes the database; every later collection must belong to that
            // same database.
            if( collectionNode == null ) {
                collectionNode = collNode.getDatabase();
            } else if( collectionNode != collNode.getDatabase( ) ) {
                clipboard.collections.clear();

                //Return. We don't want to show a little box for multiple databases
                return;
            }
        }

        // The hint is shown only after every selected item has passed validation. The
        // "copy_collections" key is reused by the system-collection, view and bucket copy methods
        // as well.
        MessageDialogs.showMessage(
            AppWindow.getShell(),
            "Copy Collections",
            "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }

    /**
     * Copy indexes from the explorer.
     */
    public void copyIndexes() {
        if( !AppInfo.isEnabled(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        final Object[] selected = getSelectedData( );

        if( selected == null || selected.length == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();

        for( final Object data : selected ) {
            if( !( data instanceof IndexNode ) ) {
                clipboard.indexes.clear();
                return;
            }

            final IndexNode indexNode = (IndexNode) data;
            addIndexToClipboard( clipboard, new IndexRef( indexNode.getConnection(),
                indexNode.getDatabaseName(), indexNode.getCollectionName(), indexNode.getIndexOptions() ) );
            // An INDEX_COPIED event fires once per selected index, even when the duplicate-name
            // check in addIndexToClipboard has just cleared the clipboard.
            IndexNotifier.getInstance().fire(IndexEvent.INDEX_COPIED);
        }

        // Telemetry and the notification run whenever every selected item is an index, even if a
        // duplicate name left the clipboard empty.
        TelemetryLogger.INSTANCE.logIndexCopy();
        showIndexCopyNotification();
    }

    private void addIndexToClipboard( final ExplorerSelection clipboard, final IndexRef indexRef ) {
        // Index names must be unique within one copy. A second index with the same name, even from
        // another collection, shows an error and empties the whole index clipboard.
        if ( clipboard.getIndexes().stream()
                .noneMatch( index -> index.getIndexName().equals( indexRef.getIndexName() ) )) {
            clipboard.getIndexes().add( indexRef );
        } else {
            MessageDialogs.showError( AppWindow.getShell(), "Operation not allowed",
                String.format( "You are trying to copy indexes with same name [%s]", indexRef.getIndexName() ) );
            clipboard.getIndexes().clear();
        }
    }

    private void showIndexCopyNotification() {
        // Unlike the other copy hints, this dialog uses an explicit information image, offers OK
        // and Cancel buttons, and passes 1 as the last argument.
        MessageDialogs.showMessage(
            AppWindow.getShell(),
            "Copy indexes",
            "How to copy indexes between databases:\n\nRight-click your target collection, then choose \"Paste Index\".",
            MessageType.INFORMATION.imageID,
            "OpenConnectionsTree::notificationAfterCopyingIndexes",
            new String[]{"OK", "Cancel"},
            0,
            1);
    }

    /**
     * Copy a single index.
     *
     * @param connection The connection the index is on.
     * @param databaseName The database name the index is on.
     * @param collectionName The collection name the index is on.
     * @param indexName The index name we're copying.
     */
    public void copyIndex(
            final Connection3 connection, final String databaseName, final String collectionName,
            final String indexName) {
        if( !AppInfo.isEnabled(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ){
            return;
        }

        // A null or disconnected connection, or a blank database, collection or index name,
        // returns before the existing clipboard is replaced.
        if (null == connection || !connection.isConnected() || StringUtils.isBlank(databaseName)
                || StringUtils.isBlank(collectionName) || StringUtils.isBlank(indexName)) {
            return;
        }

        // Copying a single index replaces the whole clipboard, so it never merges with an earlier
        // copy.
        clipboard = new ExplorerSelection();
        addIndexToClipboard(clipboard, new IndexRef(connection, databaseName, collectionName, indexName));

        TelemetryLogger.INSTANCE.logIndexCopy();

        showIndexCopyNotification();
    }
    /**
     * Pastes the copied indexes to the destination collection.
     *
     * @param destConn The destination connection.
     * @param databaseName The destination database name.
     * @param collectionName The destination collection name.
     */
    public void pasteIndexes(
            final Connection3 destConn, final String databaseName, final String collectionName,
            final List keyList) {
        // Nothing is logged or pasted when the clipboard has no indexes or any destination value
        // is missing. keyList may be empty but must not be null.
        if (CollectionUtils.isEmpty(clipboard.getIndexes())
                || null == destConn
                || StringUtils.isBlank(databaseName)
                || StringUtils.isBlank(collectionName)
                || null == keyList) {
            return;
        }

        TelemetryLogger.INSTANCE.logIndexPaste();

        // The clipboard is not cleared after a paste, so the same indexes can be pasted again into
        // other collections.
        appWindow.pasteIndexes(clipboard.indexes, new CollectionRef(destConn, databaseName, collectionName, keyList));
    }

    /**
     * Copies the selected system collections from the explorer. All of them must belong to the same database.
     */
    public void copySystemCollections() {
        if( !AppInfo.isEnabled(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object[] selected = getSelectedData( );

        if( selected == null || selected.length == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();

        DatabaseNode databaseNode = null;

        for( Object data : selected ) {
            if( !( data instanceof t3.utils.treeview.CollectionNode ) ) {
                clipboard.systemCollections.clear( );
                return;
            }

            t3.utils.treeview.CollectionNode collNode = (t3.utils.treeview.CollectionNode)data;

            // Only system collections are accepted; a regular CollectionNode cancels the whole
            // copy.
            if( !collNode.isSystemCollection() ) {
                clipboard.systemCollections.clear( );
                return;
            }

            clipboard.systemCollections.add( collNode );

            if( databaseNode == null ) {
                databaseNode = collNode.getDatabase();
            } else if( databaseNode != collNode.getDatabase( ) ) {
                clipboard.systemCollections.clear();

                //Return. We don't want to show a little box for multiple databases
                return;
            }
        }

        MessageDialogs.showMessage(
            AppWindow.getShell(),
            "Copy System Collections",
            "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste System Collections\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }

    /**
     * Copies the selected views from the explorer. All of them must belong to the same database.
     */
    public void copyViews() {
        if( !AppInfo.isEnabled(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object[] selected = getSelectedData( );

        if( selected == null || selected.length == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();

        DatabaseNode viewNode = null;

        for( Object data : selected ) {
            if( !( data instanceof t3.utils.treeview.CollectionNode2 ) ) {
                clipboard.views.clear( );
                return;
            }

            t3.utils.treeview.CollectionNode2 viewNode2 = (t3.utils.treeview.CollectionNode2)data;

            clipboard.views.add( viewNode2 );

            // viewNode holds the database of the first view, not a view node; later views are
            // compared against it.
            if( viewNode == null ) {
                viewNode = viewNode2.getDatabase();
            } else if( viewNode != viewNode2.getDatabase( ) ) {
                clipboard.views.clear();

                //Return. We don't want to show a little box for multiple databases
                return;
            }
        }

        MessageDialogs.showMessage(
            AppWindow.getShell(),
            "Copy Views",
            "How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }


    /**
     * Copies the selected buckets from the explorer. All of them must belong to the same database.
     */
    public void copyBuckets() {
        if( !AppInfo.isEnabled(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object[] selected = getSelectedData( );

        if( selected == null || selected.length == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();

        DatabaseNode bucketNode = null;
        for( Object data : selected ) {
            if( !( data instanceof t3.utils.treeview.BucketNode ) ) {
                clipboard.buckets.clear( );
                return;
            }

            t3.utils.treeview.BucketNode bucketNode2 = (t3.utils.treeview.BucketNode)data;

            clipboard.buckets.add( bucketNode2 );

            // bucketNode holds the first bucket's database, despite its name.
            if( bucketNode == null ) {
                bucketNode = bucketNode2.getDatabase();
            } else if( bucketNode != bucketNode2.getDatabase( ) ) {
                clipboard.buckets.clear();

                //Return. We don't want to show a little box for multiple databases
                return;
            }
        }

        MessageDialogs.showMessage(
            AppWindow.getShell(),
            "Copy Buckets",
            "How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }

    /**
     * Opens the selected view.
     */
    public void openView(){
        Object selection = getFirstSelected( );

        if (selection instanceof CollectionNode2 ){
            appWindow.openEditView( (CollectionNode2)selection );
        }
    }

    /**
     * Opens the first selected node in the application window.
     */
    public void openItem(){
        final Object selection = getFirstSelected( );
        // An index options entry opens the create view using the index name; databases and view
        // groups open a new view instead, and any other selection does nothing.
        if (selection instanceof IndexOptions2) {
            final IndexOptions2 indexInfo = (IndexOptions2) selection;
            appWindow.openCreateView(indexInfo.getConnection(), indexInfo.getDatabaseName(), indexInfo.getName());
        } else {
            if(selection instanceof DatabaseNode || selection instanceof t3.utils.treeview.group.ViewGroup){
                appWindow.addView();
            }
        }
    }

    public void copyNames() {
        final Object[] selection = getSelectedData();

        if (selection == null || selection.length == 0) {
            return;
        }

        // Copying names is allowed only when the menu state for the current selection enables
        // option16.
        if (!getMenuForSelection().option16) {
            return;
        }

        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selection.length; ++i) {

            Object node = selection[i];

            // Any node that is not a TreeNode aborts the copy, and nothing reaches the system
            // clipboard, not even the names gathered so far.
            if (! (node instanceof TreeNode)) {
                return;
            } else {
                TreeNode treeNode = (TreeNode) selection[i];
                // Names are joined with the platform line separator, with no trailing separator.
                // For example, names a and b give "a" + separator + "b".
                if (i > 0) {
                    builder.append(System.lineSeparator());
                }
                builder.append(treeNode.getName());
            }
        }

        Clipboard2.copy(builder.toString());
    }

    final void exportUri () {
        final Object[] selection = getSelectedData();
        // An export happens only for a single selection. The cast assumes that node is a
        // ConnectionNode.
        if ( selection != null && selection.length == 1 ) {
            final ConnectionUriDialog connectionUriDialog = new ConnectionUriDialog(AppWindow.getShell(), true);
            connectionUriDialog.setConnection(((ConnectionNode) selection[ 0 ]).getConnection().getConnectionSettings());
            connectionUriDialog.setExporter(appWindow.getReportSink().getExporter());
            connectionUriDialog.setTitle( "Export URI" );
            connectionUriDialog.open();
        }
    }

    public void copyAlias() {

        if(!AppInfo.isEnabledWithMessage(AppWindow.getShell(), AppFeature.ITEM_ALIAS)){
            return;
        }

        final Object[] selection = getSelectedData();
        // Only a single TreeNode selection copies its comment; multi-selections are ignored.
        if ( selection != null && selection.length == 1 ) {
            Object object = selection[0];
            if (object instanceof TreeNode) {
                Clipboard2.copy(((TreeNode) object).getComment());
            }
        }
    }

    public void copyAnnotations() {

        if(!AppInfo.isEnabledWithMessage(AppWindow.getShell(), AppFeature.ITEM_ANNOTATIONS)){
            return;
        }

        final Object[] selection = getSelectedData();
        // Only a single TreeNode selection copies its options.
        if ( selection != null && selection.length == 1 ) {
            Object object = selection[0];
            if (object instanceof TreeNode) {
                Clipboard2.copy(((TreeNode) object).getOptions());
            }
        }
    }

    public void copySelected() {

        if( !AppInfo.isEnabled(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ){
            return;
        }

        Object selection = getFirstSelected( );

        // The dispatch uses the first selected node's type to choose the copy routine, and each
        // branch first checks that its menu state enables option11. Order matters if these node
        // types are related by inheritance, because the first match wins.
        if(selection instanceof DatabaseNode){
            if( computeDatabaseNodeState().option11 ){
                copyCollectionNode( );
            }
        }else if(selection instanceof t3.utils.treeview.group.CollectionGroup){
            if( computeDatabaseState().option11 ){
                copyCollectionsFrom();
            }
        }else if(selection instanceof t3.utils.treeview.group.BucketGroup){
            if( computeBucketState().option11 ){
                copyBucketsFrom();
            }
        }else if(selection instanceof t3.utils.treeview.group.ViewGroup){
            if( computeViewState().option11 ){
                copyViewsFrom();
            }
        }else if(selection instanceof t3.utils.treeview.CollectionNode){
            if( buildFunctionMenuState().option11 ){
                copySystemCollections( );
            }
        }else if(selection instanceof t3.utils.treeview.CollectionNode3){
            if( buildTableMenuState().option11 ){
                copyCollections( );
            }
        }else if(selection instanceof t3.utils.treeview.CollectionNode2){
            if( buildDatabaseMenuState().option11 ){
                copyViews( );
            }
        }else if(selection instanceof t3.utils.treeview.BucketNode){
            if( buildBucketMenuState().option11 ){
                copyBuckets( );
            }
        }else if(selection instanceof IndexNode){
            if( computeObjectState().option11 ){
                copyIndexes( );
            }
        }
    }

    /**
     * Copies the selected databases.
     */
    public void copyDatabases() {
        if (!AppInfo.isEnabled(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        List<TreeNode> items = getSelectedItems();

        //start fresh new copy
        clipboard = new ExplorerSelection();

        // Selected items that are not databases are skipped without cancelling the copy. The hint
        // dialog is shown even when no database was selected.
        items.stream()
            .filter(node -> node instanceof DatabaseNode)
            .map(node -> (DatabaseNode) node)
            .forEach(db -> {
                // Databases not yet expanded are loaded through the content provider, so their
                // children exist before the database is placed on the clipboard.
                if (db.isEmpty()) {
                    ( (ServerTreeContentProvider) getTreeViewer().getContentProvider() ).getChildren(db);
                }
                clipboard.collectionsViewsBuckets.add(db);
                clipboard.changed = true;
            }
        );

        MessageDialogs.showMessage(
            AppWindow.getShell(),
            "Copy Databases",
            "How to copy databases between servers:\n\nRight-click your target server, then choose \"Paste Database\".",
            2,
            "CopyDataBasesBetweenServers",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );

    }


    public void copyCollectionNode() {
        if( !AppInfo.isEnabled(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        // A getSoleSelected result that is not a database, or nothing at all, leaves the clipboard
        // as it was.
        Object data = getSoleSelected();

        if( !( data instanceof t3.utils.treeview.DatabaseNode ) ) {
            return;
        }

        // External databases cannot be copied; the existing clipboard is left untouched.
        if( ( (t3.utils.treeview.DatabaseNode)data ).isExternal() ) {
            return;
        }

        clipboard = new ExplorerSelection();

        clipboard.collectionsViewsBuckets.add( ( (t3.utils.treeview.DatabaseNode)data ) );

        MessageDialogs.showMessage(
            AppWindow.getShell(),
            "Copy Collections",
            "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }

    /**
     * Starts a copy process based on a collections group.
     */
    public void copyCollectionsFrom() {
        if( !AppInfo.isEnabled(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object data = getSoleSelected();
        if( !(data instanceof t3.utils.treeview.group.CollectionGroup) ) {
            return;
        }

        t3.utils.treeview.group.CollectionGroup group =( t3.utils.treeview.group.CollectionGroup )data;

        //The group must be loaded, we should not be able to copy from an unloaded group
        if( !group.isLoaded( ) ) {
            return;
        }

        //The group must have collections in it.
        if( group.getCount( ) == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();
        // The clipboard takes the group's item list as returned by getItems.
        clipboard.collections = group.getItems();

        MessageDialogs.showMessage(
            AppWindow.getShell(),
            "Copy Collections",
            "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }

    /**
     * Starts a copy process based on a buckets group.
     */
    public void copyBucketsFrom() {
        if( !AppInfo.isEnabled(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object data = getSoleSelected();
        if( !(data instanceof t3.utils.treeview.group.BucketGroup) ) {
            return;
        }

        t3.utils.treeview.group.BucketGroup group =( t3.utils.treeview.group.BucketGroup )data;

        //The group must be loaded, we should not be able to copy from an unloaded group
        if( !group.isLoaded( ) ) {
            return;
        }

        //The group must have buckets in it.
        if( group.getCount( ) == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();
        // The clipboard takes the bucket group's item list as returned by getItems.
        clipboard.buckets = group.getItems();

        MessageDialogs.showMessage(
            AppWindow.getShell(),
            "Copy Buckets",
            "How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }

    /**
     * Starts a copy process based on a views group.
     */
    public void copyViewsFrom() {
        if( !AppInfo.isEnabled(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object data = getSoleSelected();
        if( !(data instanceof t3.utils.treeview.group.ViewGroup) ) {
            return;
        }

        t3.utils.treeview.group.ViewGroup group =( t3.utils.treeview.group.ViewGroup )data;

        //The group must be loaded, we should not be able to copy from an unloaded group
        if( !group.isLoaded( ) ) {
            return;
        }

        //The group must have views in it.
        if( group.getCount( ) == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();
        // The clipboard takes the view group's item list as returned by getItems.
        clipboard.views = group.getItems();

        MessageDialogs.showMessage(
            AppWindow.getShell(),
            "Copy Views",
            "How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }

    /**
     * Returns true if this view has collections copied.
     */
    @Deprecated
    public boolean hasCopiedCollections() {
        // This checks only regular collections; copied views, buckets or system collections do not
        // count.
        return !clipboard.collections.isEmpty();
    }

    /**
     * Returns true if this view has databases copied.
     */
    @Deprecated
    public boolean hasCopiedDatabases( ) {
        // Databases are stored in collectionsViewsBuckets, which is also filled by
        // copyCollectionNode, so a copied single database counts as well.
        return !clipboard.collectionsViewsBuckets.isEmpty();
    }
}
