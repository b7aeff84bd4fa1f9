package t3.eldanex.gui.reschema2;

import t3.eldanex.gui.reschema.CollectionSource;
import t3.eldanex.gui.reschema.MigrationSource;
import t3.eldanex.gui.reschema.ScanSettings;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;

/**
 * Shared state for one wizard run; every page holds the same instance and reads or writes it.
 */
public class ReschemaContext {

    // The source collection document.
    private DocumentField2 sourceCollection;
    // The connection of the source collection.
    private Connection3 sourceConnection;
    // The database the collection belongs to.
    private String database;
    // The name of the collection.
    private String collectionName;
    // The lookup specification for the merge.
    private LookupSpec lookupSpec;
    // The data source of the source collection.
    private MigrationSource sourceRef;
    // The collection selected to be used.
    private CollectionSource selectedSource;
    // The scan settings for the source collection.
    private ScanSettings queryOptions = new ScanSettings();
    // Action to be performed- change source of the schema or merge the current schema with another one.
    private ReschemaAction action = ReschemaAction.CHANGE_SOURCE;
    // The target connection where the collection to be merged with the current source belongs to.
    private Connection3 targetConnection;
    // The database name of target collection.
    private String targetDatabase;
    // The target collection selected to be merged with the current one.
    private String targetCollection;

    /**
     * Leaves the source, target and lookup spec null, so getLookupSpec returns null until another
     * constructor is used.
     */
    public ReschemaContext() {

    }

    public ReschemaContext(DocumentField2 sourceCollection, MigrationSource sourceRef,
            Connection3 sourceConnection, String database, String collectionName) {
        this.sourceCollection = sourceCollection;
        this.sourceRef = sourceRef;
        this.sourceConnection = sourceConnection;
        this.database = database;
        this.collectionName = collectionName;
        this.lookupSpec = new LookupSpec();
    }

    /**
     * The lookup spec's "from" starts as the given collection name; its other keys stay null.
     */
    public ReschemaContext(DocumentField2 sourceCollection, MigrationSource sourceRef,
            Connection3 sourceConnection, String database, String collectionName, String from) {
        this.sourceCollection = sourceCollection;
        this.sourceRef = sourceRef;
        this.sourceConnection = sourceConnection;
        this.database = database;
        this.collectionName = collectionName;
        this.lookupSpec = new LookupSpec(from);
    }

    /**
     * The lookup "from" is set to the target collection, so the merge joins against that
     * collection by default.
     */
    public ReschemaContext(DocumentField2 sourceCollection, MigrationSource sourceRef,
            Connection3 sourceConnection, String database, String collectionName,
            Connection3 targetConnection, String targetDatabase, String targetCollection) {
        this.sourceCollection = sourceCollection;
        this.sourceRef = sourceRef;
        this.sourceConnection = sourceConnection;
        this.database = database;
        this.collectionName = collectionName;
        this.targetConnection = targetConnection;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
        this.lookupSpec = new LookupSpec(targetCollection);
    }

    public CollectionSource getSelectedSource() {
        return selectedSource;
    }

    public void setSelectedSource(CollectionSource selectedSource) {
        this.selectedSource = selectedSource;
    }

    public DocumentField2 getSourceCollection() {
        return this.sourceCollection;
    }

    public Connection3 getSourceConnection() {
        return this.sourceConnection;
    }

    public String getDatabase() {
        return this.database;
    }

    public String getCollectionName() {
        return this.collectionName;
    }

    public LookupSpec getLookupSpec() {
        return this.lookupSpec;
    }

    public ScanSettings getQueryOptions() {
        return this.queryOptions;
    }

    public MigrationSource getSourceRef() {
        return this.sourceRef;
    }

    public ReschemaAction getAction() {
        return this.action;
    }

    public void setAction(ReschemaAction action) {
        this.action = action;
    }

    public Connection3 getTargetConnection() {
        return this.targetConnection;
    }

    public String getTargetDatabase() {
        return this.targetDatabase;
    }

    public String getTargetCollection() {
        return this.targetCollection;
    }
}
