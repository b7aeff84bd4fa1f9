package t3.eldanex.gui.database;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.NodeKind;
import app.eldanex.gui.BreadcrumbHeader;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import app.utils.connman.Connection3;
import app.utils.TextUtils;

/**
 * Panel of up to three drop downs (connection, database, collection) backed by the inherited
 * connection, database name (held as the collection name) and object name, with its selection
 * saved and restored as a DatabaseInfoState.
 */
public final class DatabaseInfoPanel extends BreadcrumbHeader
implements StatefulObject
{
    
    /**
     * Truncation length for combo labels; panels of kind NONE truncate at 100 instead in
     * populateCombo.
     */
    private static final int LABEL_LENGTH = 22;
    
    
    /**
     * List of active connections available for use.
     */
    private List<Connection3>           openConnections;
    
    /**
     * stored database and collection names, keyed by "database" and "collection"
     */
    private Map selections;
    
    /**
     * Also returned by DatabaseInfoState.getType, so the two strings must stay equal for state
     * lookup by key.
     */
    private static final String STATE_KEY = "DatabaseInfoDropDowns";
    
    
    /**
     * database keys and there labels
     */
    BiMap databaseLabels = HashBiMap.create();
    
    /**
     * collection keys and there labels
     */
    private BiMap collectionLabels = HashBiMap.create();
    
    
    private NodeKind objectType2;
    
    
    /**
     * whether the open connection list is loaded from the application window
     */
    private boolean loadOpenConnections = true;


    /**
     * Returns a panel restored from saved state when one matches the key values, otherwise builds
     * and activates a new one; "connection" is always keyed as null, so the match never depends on
     * the connection.
     */
    public static DatabaseInfoPanel getOrCreate( Composite parent, Connection3 connection, String db, String col, NodeKind type, boolean loadOc )
    {
        var                                     kv = new KeyValues(
            "parent", parent, "style", SWT.NONE, "connection", null, "database", db, "collection",
            col, "type", type.name(), "loadOpenConnections", loadOc);
        DatabaseInfoPanel p = (DatabaseInfoPanel) StatefulObject.instantiateByKey(DatabaseInfoPanel.class, kv);
        if( null == p )
        {
            p = new DatabaseInfoPanel(parent, SWT.NONE, connection, db, col, type, loadOc);
            p.activate();
        }
        
        return p;
    }

    
    /**
     * Restore constructor used by DatabaseInfoState; combos are filled only with the saved names,
     * so no server query is made here. objectType2 is never set on this path and stays null.
     */
    DatabaseInfoPanel( DatabaseInfoState state, KeyValues kv )
    {
        super((Composite) kv.get("parent"), (Integer) kv.get("style"), null, (String) state
            .get("databaseName"), (String) state.get("collectionOrView"), Strings.emptyToNull((String) state
                .get("indexName")) == null ? Optional.empty()
                : Optional.of((String) state.get("indexName")));
        // A missing flag is treated as false, giving an empty connection list.
        loadOpenConnections = ( null != state.get("loadOpenConnections") ) && ((Boolean) state.get("loadOpenConnections") );
        if( loadOpenConnections )
            openConnections = AppWindow.getInstance().getResultsView().getOpenConnections();
        else
            openConnections = new ArrayList<>();
        
        this.selections = new HashMap<>();
        // The combos must exist before restoreState writes into them.
        build(NodeKind.valueOf((String) kv.get("type")));
        restoreState(state);
        
        // The column count comes from defaultRowHeight of the parent context.
        setLayout(GridLayoutBuilder.withoutSpacing().columns(super.defaultRowHeight).spacing(2, 0)
            .build());
        setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        // Clearing on dispose also clears the list shared with the results view when it was loaded
        // from there.
        addDisposeListener(e -> {
            this.openConnections.clear();
            this.selections.clear();
        });
    }
    
    
    /**
     * create a new panel with given data
     * 
     */
    private DatabaseInfoPanel( Composite parent, int style, Connection3 connection, String db,
            String col, NodeKind type, boolean loadOc )
    {
        // Index path is always empty for panels built here.
        super(parent, style, connection, db, col, Optional.empty());
        if( loadOc )
            openConnections = AppWindow.getInstance().getResultsView().getOpenConnections();
        else
            openConnections = new ArrayList<>();
        
        loadOpenConnections = loadOc;
        
        selections = new HashMap<>();
        
        // Must be set before build, since the create composite methods read objectType2 for layout
        // and truncation.
        objectType2 = type;
        build(type);
        // Fills the connection combo, which cascades through selectConnection into the database
        // and collection combos.
        refreshConnectionCombo();        
        
        setLayout(GridLayoutBuilder.withPlatformSpacing()
            .columns(super.defaultRowHeight).spacing(2, 0).margins(0, 0, 4, 0).build());
        setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).indent(0, 0).build());        
        addDisposeListener(e -> {
            this.openConnections.clear();
            this.selections.clear();
        });
    }
    
    
    /**
     * replace the open connection list and refresh the connection combo while the current
     * connection is still open.
     * 
     */
    public void updateOpenConnections( List<Connection3> ownersList )
    {
        // The list is not replaced when there is no current connection.
        if( isDisposed() || getConnection() == null)
            return;
        
        
        // The list is replaced even when the current connection is no longer in it; the combo is
        // then left unchanged.
        this.openConnections = ownersList;        
        // current connection is closed hence nothing to refresh
        if( !ownersList.contains(getConnection()) )
            return;
        
        refreshConnectionCombo();
    }

    
    /**
     * add the given connection to the open connection list.
     */
    public void addOpenConnection( Connection3 c )
    {
        if( isDisposed() )
            return;
        
        // An empty list is replaced too, so a list shared with the results view stops being shared
        // once it empties.
        if( CollectionUtils.isEmpty(openConnections) )
            openConnections = new ArrayList<>();
        
        openConnections.add(c);
    }
    
    /**
     * update combo data for the given connection. If no database is left, or the current database
     * is removed, the panel is marked as deleted.
     * 
     * @param c
     *            a <code>Connection</code> instance. May not be owner of this object
     * @param db
     *            database name
     * @return -1 - current database node is removed. 0 - no action required. 1 - updated
     */
    public int checkDatabaseRemoved( Connection3 c, String db )
    {
        // Events for other connections are ignored.
        if( !c.equals(getConnection()) )
            return 0;
        
        var col = getCollectionName();
        // check for no more databases available
        var list = databaseOptions();
        // databaseOptions adds an empty name when nothing is found, so this branch only fires when
        // that list is otherwise empty.
        if(list.isEmpty() )
            {
        	org.pmw.tinylog.Logger.debug("No database exists for connection '" + c.getName() + "'. Closing tab " + db);
            return -1;
            }
        
        // db removed
        if( !list.contains(col) )
            {
        	org.pmw.tinylog.Logger.debug("Current database '" + col + "' has removed.Closing tab " + db);
            return -1;
            }
        
        refreshDatabaseCombo();
        // Returns -1, 0 or 1 from the collection refresh.
        return refreshCollectionCombo();
    }


    /**
     * selection has changed, get selected connection from option list and set it to this panel.
     * 
     */
    public void selectOpenConnection()
    {
        if( isDisposed() )
            return;
        
        // Combo indexes map directly onto openConnections; refreshConnectionCombo drops blank
        // labels, which would shift that mapping.
        var index = connectionCombo().getSelectionIndex();
        if( index < 0 || index >= openConnections.size() )
            {
            org.pmw.tinylog.Logger.warn("connection index is out of bound! OpenConnections size " + openConnections.size() + ", selected index " + index);
            return;
            }
        
        
        setConnection(openConnections.get(index));
        updateTitle();
        updateServerIcon();
    }
    
    public void refreshConnectionCombo()
    {
        if( isDisposed() )
            return;
        // Connections with a blank label are left out of the combo.
        final List<String> options = new ArrayList<>();
        openConnections.forEach(c -> {
            var name = connectionLabel(c);
            if( StringUtils.isNotBlank(name) )
                options.add(name);
        });
        
        
        var name = connectionLabel(getConnection());
        // Nothing is refreshed without a current connection label, or when that label is not
        // among the open connections.
        if( StringUtils.isBlank(name) || !options.contains(name) )
            return;
        int index = populateCombo(connectionCombo(), name, options);
        if( index < 0 || index >= openConnections.size() )
            return;
        
        // Selecting by combo index assumes options and openConnections line up one to one.
        selectConnection(openConnections.get(index));
    }
    
    /**
     * return connection label given
     * 
     * @param conn
     *            a <code>Connection</code> instance. Can be <code>null</code>
     * @return connection label or <code>null</code> when given connection is <code>null</code>
     */
    private String connectionLabel( Connection3 conn )
    {
        if( null == conn )
            return null;
        
        // Host prefix is added only when the connection uses a host list with exactly one host,
        // e.g. "host:27017 - name".
        String connectionName = conn.isDirectConnection()
            && CollectionUtils.isNotEmpty(conn.getServers()) && conn.getServers().size() == 1
                ? conn.getServers().get(0).toString() + " - " + conn.getName() : conn.getName();
        
        return connectionName;
    }
    
    public void refreshDatabaseCombo()
    {
        if( isDisposed() )
            return;

        //All database names currently exist
        final List<String> options = databaseOptions();
        // current database
        var db = getCollectionName();

        // current check selections
        var selected = selectedDatabases();
        // Combo shows stored databases followed by server labels, while options lists stored names
        // followed by label keys; indexes match only while these stay in the same order.
        selected.addAll(databaseLabels.values());

        // Shows the label for the current database when one exists, else its raw name.
        String selection = (String) databaseLabels.getOrDefault(db, db);

        int index = populateCombo(databaseCombo(), selection, selected);        
        if( index < 0 || index >= options.size() )
            return;
                
        // Selecting here refreshes the collection combo and saves state.
        selectDatabase(options.get(index));
    }
    
    
    /**
     * update collection drop down, this routine is invoked from db combo and different checkbox
     * selection/unselection.
     * 
     * @return <ul>
     *         <li>-1: the selected collection is out of range</li>
     *         <li>0: nothing to update</li>
     *         <li>1: collection updated
     *         </ul>
     */
    final int refreshCollectionCombo()
    {
        // Return value: -1 index out of range, 0 nothing to do, 1 updated.
        if( isDisposed() )
            return 0;

        // no database selected
        var objName = getCollectionName();
        // The database name is kept in the inherited collection name field.
        if( objName == null )
            return 0;
        
        // user clicked an already stored database. drop current collection in favor of
        // first one among stored ones
        if( selectedDatabases().contains(objName) )
        {
            var items = selectedCollections();
            if( items.isEmpty() )
                return 0;
            
            // A stored database shows only stored collections, and the first one becomes current.
            setObjectName(items.get(0));
            // regenerate refreshed items that match with the given update
            var refreshed = selectedCollections();
            objName = getObjectName();
            var index2 = populateCombo(collectionCombo(), objName, items);            
            if( index2 < 0 || index2 >= refreshed.size() )
                return -1;
            
            collectionCombo().select(index2);
            saveOwnState();
        }
        else
        {
            var options = collectionOptions();
            objName = getObjectName();
            
            var selection = selectedCollections();
            // Same ordering rule as the database combo: stored names first, then labels.
            selection.addAll(collectionLabels.values());
            var index = populateCombo(collectionCombo(), 
                (String)collectionLabels.getOrDefault(objName, objName), selection);       
            if( index < 0 || index >= options.size() )
                return -1;
            
            selectCollection(options.get(index));
        }
        
        
        return 1;
    }
    
    
    /**
     * Fills the combo with truncated labels and selects the entry equal to selection, falling back
     * to index 0; returns -1 only for a missing or disposed combo.
     */
    private int populateCombo( Combo combo, String selection, List<String> options )
    {
        if( SwtUtils.isWidgetDisposedOrNull(combo) )
            return -1;
        
        combo.removeAll();
        if( options == null || options.isEmpty() )
            {
            // An empty list still gets one blank item so index 0 is selectable.
            combo.add("");
            return 0;
            }
        
        combo.setItems(options.stream().map(o -> TextUtils.truncate(o,
            objectType2 == NodeKind.NONE ? 100 : LABEL_LENGTH)).toArray(String[]::new));        
        var index = options.indexOf(selection);
        if( index < 0 )
            index = 0;
        combo.select(index);
        
        return index;
    }
    
    private void selectConnection( Connection3 conn )
    {
        super.setConnection(conn);        
        refreshDatabaseCombo();        
    }

    
    public void selectDatabase( String db )
    {
        super.setCollectionName(db);
        syncDatabaseSelection();
        refreshCollectionCombo();
    }
    
    public void selectCollection( String col )
    {
        super.setObjectName(col);
        syncCollectionSelection();
    }
    
    private Combo connectionCombo()
    {
        return (Combo) getLeftComposite();
    }
    
    final Combo databaseCombo()
    {
        return (Combo) getDatabaseComposite();
    }
    
    final Combo collectionCombo()
    {
        return (Combo) getObjectComposite();
    }
    
    
    /**
     * collection or view label and key value
     */
    public BiMap fetchCollectionLabels()
    {
        // TreeMap keeps labels sorted; building the BiMap fails if two collections share a label.
        final Map labels = new TreeMap<>();

        final ListenableFuture<List<String>> future = getConnection().getCollectionNamesFuture(
            getCollectionName(), true, true);
        try
        {
            // Blocks the calling thread up to 10 seconds; on timeout or failure the result is
            // empty.
            final List<String> cols = future.get(10, TimeUnit.SECONDS);
            for( final String col: cols )
            {
                labels.put(Connection3.formatObjectName(getConnection(), getCollectionName(), col,
                    getObjectType()).getString(), col);
            }
        }
        catch( ExecutionException | InterruptedException | TimeoutException e )
        {
            org.pmw.tinylog.Logger.warn(e);
        }
        
        // Inverted so keys are collection names and values are their labels.
        return HashBiMap.create(labels).inverse();
    }
    
    /**
     * <ul>
     * returns a list of collection options
     * <li>the stored collections
     * <li>when the selected database is not a stored one, the collections queried from the server
     * </ul>
     * 
     */
    public List<String> collectionOptions()
    {
        // Stored collections come first; the server is queried only for databases that are not
        // stored.
        List<String> options = selectedCollections();
        if( getConnection() != null && 
            !selectedDatabases().contains(getCollectionName()) )
        {
            // Replaces the label map used by refreshCollectionCombo.
            collectionLabels = fetchCollectionLabels();
            options.addAll(collectionLabels.keySet());
            if( options.isEmpty() )
                options.add("");
        }
        
        return options;
    }
    
    
    /**
     * <ul>
     * returns a list of database options
     * <li>Retrieve database list from server and add them to stored databases
     * <li>If the list is empty, an empty name is added
     * <li>return list of database names
     * </ul>
     * 
     */
    final List<String> databaseOptions()
    {
        // Stored databases first, then server names; the result is never empty.
        List<String> options = selectedDatabases();
        if( getConnection() != null )
            {
            databaseLabels = getConnection().getNameMapping();
             options.addAll(databaseLabels.keySet());
            }
        
        if( options.isEmpty() )
            options.add("");
        
        return options;
    }
    

    public void addConnectionListener( Runnable handler )
    {
        connectionCombo().addSelectionListener(new ConnectionSelectionListener(this, handler));
    }

    
    public void addDatabaseListener( Runnable handler )
    {
        databaseCombo().addSelectionListener(new DatabaseSelectionListener(this, handler));
    }
    

    public void addCollectionListener( Runnable handler )
    {
        collectionCombo().addSelectionListener(new CollectionSelectionListener(this, handler));
    }
    
    /**
     * <ul>
     * set to selection to previous state when
     * <li>connection selection had error
     * <li>exception whil processing database selection
     * <li>exception whil processing collection selection
     * </ul>
     * 
     * @param connection
     *            a <code>Connection</code> instance. Can be <code>null</code> for not caring
     * @param db
     *            database name. Can be <code>null</code> for not caring
     * @param col
     *            collection or view name. Can be <code>null</code> for not caring
     */
    final void restoreSelection( Connection3 connection, String db, String col )
    {
        if( null != connection )
        {
            setConnection(connection);
            refreshConnectionCombo();
        }
        
        if( null != db )
        {
            setCollectionName(db);
            refreshDatabaseCombo();
        }
        
        if( null != col )
            selectCollection(col);
    }
    
    public void addSelectionListener2( SelectionListener listener )
    {
        if( listener == null )
            return;
        
        collectionCombo().addSelectionListener(listener);
    }
    
    /**
     * The label shows when the first stored database is added.
     */
    public void addDatabase( String db )
    {
        var items = selectedDatabases();
        if( items.isEmpty() )
            {
            // show label
            setHidden(getDatabaseLabel(), false);
            }
        items.add(db);
        
        // replace existing items
        selections.put("database", items);
        setCollectionName(db);
        refreshDatabaseCombo();
    }
    
    public void addCollection( String col )
    {
        var items = selectedCollections();
        if( items.isEmpty() )
            {
            // show label
            setHidden(getObjectLabel(), false);
            }
        items.add(col);
        
        // replace existing items
        selections.put("collection", items);
        setObjectName(col);
        
        refreshCollectionCombo();
    }
    
    /**
     * Returns a copy, so callers must put the list back into selections to change it.
     */
    final List<String> selectedDatabases()
    {
        if( selections == null )
            return new ArrayList<>();
        
        return new ArrayList<>((Collection<String>) selections.getOrDefault("database", new ArrayList<>()));
    }
    
    private List<String> selectedCollections()
    {
        if( selections == null )
            return new ArrayList<>();
        
        return new ArrayList<>((Collection<String>) selections.getOrDefault("collection", new ArrayList<>()));
    }
    
    
    /**
     * a new database is selected, udpate drop down list
     * 
     */
    private void syncDatabaseSelection()
    {
        final List<String> dbs = databaseOptions();
        for( int i = 0; i < dbs.size(); i++ )
            {
            // Matches against the options list, assuming combo order follows databaseOptions.
            if( dbs.get(i).equals(getCollectionName()) )
                {
                databaseCombo().select(i);
                break;
                }
            }
        
        saveOwnState();
    }
    
    /**
     * a new collection is selected, udpate drop down list
     * 
     */
    private void syncCollectionSelection()
    {
        // May query the server again through collectionOptions.
        final List<String> colOptions = collectionOptions();
        for( int i = 0; i < colOptions.size(); i++ )
            {
            if( colOptions.get(i).equals(getObjectName()) )
                {
                collectionCombo().select(i);
                break;
                }
            }
        
        saveOwnState();
    }

    @Override
    protected Composite createCollectionComposite()
    {
        var combo = (Combo)WidgetFactory2.comboFactory.createWidget(this);
        combo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER)
            .grab(objectType2 == NodeKind.NONE, false).build());
        SwtUtils.attachContextMenu(combo);
        
        return combo;
    }
    
    
    @Override
    protected Composite createDatabaseComposite()
    {        
        var combo = (Combo) WidgetFactory2.comboFactory.createWidget(this);
        combo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER)
            .grab(objectType2 == NodeKind.NONE, false).build());
        
        SwtUtils.attachContextMenu(combo);
        
        return combo;
    }

    
	@Override
	protected Composite createObjectComposite(final NodeKind type) {

		// No collection combo for these kinds; collectionCombo then returns null and callers must
		// check it.
		if (NodeKind.COLLECTION_MODIFIABLE.equals(type) ||
				NodeKind.NONE.equals(type)) {
            // there is no need of collection drop down
            return null;
		}
		final Combo combo = (Combo) WidgetFactory2.comboFactory.createWidget(this);
		combo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER)
				.grab(true, false).build());

		SwtUtils.attachContextMenu(combo);

		return combo;
	}
    
    @Override
    protected Composite createIndexComposite()
    {
        return null;
    }

    
    @Override
    public void refreshContent()
    {
        // nothing to do
    }
    
    
    // ---------------------------------------------------------------------------------------------------------
    // --------------------------------State management
    // ---------------------------------------------------------------------------------------------------------
    public static String getSubordinateStateKey()
    {
        // Lower cased key used where this state is stored as a sub state.
        return StringUtils.uncapitalize(STATE_KEY);
    }


    public DatabaseInfoState createState()
    {
        DatabaseInfoState state = new DatabaseInfoState();
        saveState(state);
        
        return state;
    }
    
    private void saveState( DatabaseInfoState state )
    {
        // The database name is kept unchanged and may be null; the other names are saved as empty
        // strings instead.
        state.put2("databaseName", getCollectionName());
        state.put2("collectionOrView", Strings.nullToEmpty(getObjectName()));
        state.put2("indexName", Strings.nullToEmpty(getInitialPath()));
        state.put2("loadOpenConnections", this.loadOpenConnections);
        saveConnectionState(state);
    }
    
    /**
     * save state of selected connection
     */
    private void saveConnectionState( DatabaseInfoState state )
    {
        state.put2("userName", getDisplayName());
        if( getConnection() != null )
            state.put2("connectionName", getConnection().getName());
        else
            state.put2("connectionName", "");
    }
    
    
    @Override
    public void updateConnection( Connection3 c )
    {
        setConnection(c);
        
        refreshConnectionCombo();        
        updateTitle();
        
        // Only panels built with loadOpenConnections follow the results view list.
        if( loadOpenConnections )
            updateOpenConnections(AppWindow.getInstance().getResultsView().getOpenConnections());
        
        refreshReadOnly();
        updateServerIcon();
        layout();
    }
    
    
    /**
     * Puts the saved names as the only items, at index 0, without asking the server.
     */
    private void restoreState( DatabaseInfoState data )
    {

		final Combo connectionCombo = this.connectionCombo();
		final Combo dbCombo = this.databaseCombo();
		final Combo colCombo = this.collectionCombo();

		connectionCombo.add(TextUtils.truncate((String) data
				.get("connectionName"), LABEL_LENGTH), 0);
		connectionCombo.select(0);

		dbCombo.add(TextUtils.truncate((String) data.get("databaseName"), LABEL_LENGTH),
				0);
		dbCombo.select(0);

		// the collection drop down is NOT present for NONE and COLLECTION_MODIFIABLE objects
		if (!SwtUtils.isWidgetDisposedOrNull(colCombo)) {
			colCombo.add(TextUtils.truncate(
					(String) data.get("collectionOrView"), LABEL_LENGTH), 0);
			colCombo.select(0);
		}

		setTitle((String) data.get("userName"));
		refreshReadOnly();

	}


    @Override
    public AppState captureState()
    {
        return createState();
    }

}
