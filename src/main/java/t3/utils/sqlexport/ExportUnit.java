/*
 * Describes one collection-to-SQL export inside a MigrationToSqlJob: the source database and
 * collection, the target database or file, and the schema mapping. Every setter except
 * setIncrementalExecutionEnabled fires an ExportSetting event through the EventDispatcher base.
 * Before a run, validate gathers problems as a list instead of throwing. buildQueryTask then
 * builds the ordered source query, and createExportRecorder wraps a sink so each document carrying
 * the progress field is stored in PyloRegistry with per-table counts. toMap and fromMap persist
 * the unit, and the owning job is passed in again on load.
 */
package t3.utils.sqlexport;

import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import t3.common.license2.DebugSettings;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.migration.EventDispatcher;
import app.veltavio.SqlFormat;
import app.utils.NameValidator;
import t3.utils.connman.cache.CachedConnectionProvider;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.uuid.DocumentConverter;
import t3.utils.importexport.PathUtils;
import t3.utils.pylo.Registrable;
import t3.utils.pylo.PyloRegistry;
import t3.utils.pylo.ResumePoint;
import t3.utils.export.sink.NotifyingSink;
import t3.utils.cursor.ExportJob;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.sqlexport.model.ColumnIndex;
import t3.utils.sqlexport.model.SqlDialectSettings;
import t3.utils.sqlexport.model.TableRef;

public class ExportUnit extends EventDispatcher implements Registrable {
    /**
     * toMap writes this format version, and fromMap accepts only maps with an equal version; any
     * other version throws UnsupportedOperationException.
     */
    private static final int VERSION = 1;

    /**
     * The owning job is transient and never written by toMap, so fromMap and create take it as an
     * argument. Connection ids, the export mode, the SQL format and the type registries are all
     * read from it.
     */
    private final transient MigrationToSqlJob context;
    private String sourceDatabase;
    private String sourceCollection;
    private String targetDatabase;
    private String targetFilePath;
    private app.utils.sqlexport.mongomappings.SqlSchemaMapping mongoSchemaMapping;
    /**
     * The constructor sets this to true, and a stored map without the key keeps that value.
     */
    private boolean includedInJob;

    private boolean incrementalExecutionEnabled;
    /**
     * Starts as "_id". A null or empty value turns off both the sort and the resume filter in
     * buildQueryTask.
     */
    private String pyloFieldName;

    /**
     * This raw list holds ExportUnitListener instances, which are told only about id changes, not
     * about setting changes.
     */
    private List listeners = new LinkedList();
    /**
     * A random id is assigned at construction; it is replaced only by regenerateId or by a stored
     * "id" in fromMap.
     */
    private UUID id;

    public ExportUnit(MigrationToSqlJob context) {
        this.context = context;
        this.includedInJob = true;
        this.id = UUID.randomUUID();
        this.pyloFieldName = "_id";
    }

    /**
     * The old id is captured before the swap so listeners receive both the old and the new id. No
     * ExportSetting event is fired.
     */
    public void regenerateId() {
        UUID oldId = this.id;
        this.id = UUID.randomUUID();
        notifyUnitIdChanged(oldId, this.id);
    }

    public MigrationToSqlJob getContext() {
        return this.context;
    }

    /**
     * The connection is looked up from the job's current id on every call, so a changed connection
     * id on the job takes effect without a reset here.
     */
    private app.utils.connman.Connection4 resolveSourceConnection() {
        return app.utils.connman.ConnectionManager2.getInstance().findConnection2(this.context.getSourceConnectionId());
    }

    private app.utils.connman.Connection4 resolveTargetConnection() {
        return app.utils.connman.ConnectionManager2.getInstance().findConnection2(this.context.getTargetConnectionId());
    }

    public String getSourceDatabase() {
        return this.sourceDatabase;
    }

    public StyledString describeSourceDatabase() {
        return app.utils.connman.Connection2.styledValue(resolveSourceConnection(), this.sourceDatabase);
    }

    public void setSourceDatabase(String sourceDatabase) {
        this.sourceDatabase = sourceDatabase;
        fire(ExportSetting.SourceDatabase);
    }

    public String getSourceCollection() {
        return this.sourceCollection;
    }

    public StyledString describeSourceCollection() {
        return app.utils.connman.Connection2.styledLookup(resolveSourceConnection(), this.sourceDatabase, this.sourceCollection);
    }

    public void setSourceCollection(String sourceCollection) {
        this.sourceCollection = sourceCollection;
        fire(ExportSetting.SourceCollection);
    }

    public String getTargetDatabase() {
        return this.targetDatabase;
    }

    public StyledString describeTargetDatabase() {
        return app.utils.connman.Connection2.styledValue(resolveTargetConnection(), this.targetDatabase);
    }

    public void setTargetDatabase(String targetDatabase) {
        this.targetDatabase = targetDatabase;
        fire(ExportSetting.TargetDatabase);
    }

    public String getTargetFilePath() {
        return this.targetFilePath;
    }

    /**
     * Only the last path element is kept before sanitizing; for example, "/out/shop.orders.sql"
     * yields the name "shop.orders.sql". A null path makes the File constructor throw
     * NullPointerException.
     */
    public String getTargetFileName() {
        return MigrationToSqlJob.sanitizeFileName(new File(this.getTargetFilePath()).getName());
    }

    public void setTargetFilePath(String targetFilePath) {
        this.targetFilePath = targetFilePath;
        fire(ExportSetting.TargetFilePath);
    }

    public app.utils.sqlexport.mongomappings.SqlSchemaMapping getMongoSchemaMapping() {
        return this.mongoSchemaMapping;
    }

    /**
     * When a mapping is replaced, the old mapping's dialect policy is carried onto the new one,
     * the new one is notified of changed mappings and receives the job's SQL type registries. On
     * the first assignment none of this happens and the incoming mapping is used as it is.
     */
    public void setMongoSchemaMapping(app.utils.sqlexport.mongomappings.SqlSchemaMapping mongoSchemaMapping) {
        if (null != this.mongoSchemaMapping) {
            // The dialect policy is read from the old mapping after the application's
            // MigrationExporter has prepared it.
            SqlDialectSettings previousRestrictions = AppWindow.getInstance().getConnectionManager().getMigrationExporter().prepareMapping(this.mongoSchemaMapping).getSchema().getDatabase().getPolicy();
            mongoSchemaMapping.getSchema().getDatabase().setPolicy(previousRestrictions);
            mongoSchemaMapping.notifyMappingsChanged();
            mongoSchemaMapping.applyRegistries(getContext().getSqlTypeRegistries());
        }

        this.mongoSchemaMapping = mongoSchemaMapping;
        fire(ExportSetting.MongoSchemaMapping);
    }

    public boolean isIncludedInJob() {
        return this.includedInJob;
    }

    public void setIncludedInJob(boolean includedInJob) {
        this.includedInJob = includedInJob;
        fire(ExportSetting.IncludeInJob);
    }

    /**
     * A mapping must already be set; otherwise this throws NullPointerException.
     */
    public void applyMapping(Map registries) {
        mongoSchemaMapping.applyRegistries(registries);
    }

    @Override
    public boolean isIncrementalExecutionEnabled() {
        return this.incrementalExecutionEnabled;
    }

    @Override
    public void setIncrementalExecutionEnabled(boolean enabled) {
        this.incrementalExecutionEnabled = enabled;
    }

    @Override
    public String getPyloFieldName() {
        return this.pyloFieldName;
    }

    @Override
    public void setPyloFieldName(String fieldName) {
        this.pyloFieldName = fieldName;
        fire(ExportSetting.PyloField);
    }


    @Override
    public void addListener(t3.utils.pylo.ExportUnitListener listener) {
        listeners.add (listener);
    }

    @Override
    public void removeListener(t3.utils.pylo.ExportUnitListener listener) {
        listeners.remove (listener);
    }

    private void notifyUnitIdChanged(UUID oldId, UUID newId) {
        listeners.forEach((listener) -> ((t3.utils.pylo.ExportUnitListener) listener).handleUnitIdChanged(oldId, newId));
    }


    @Override
    public UUID getId() {
        return this.id;
    }

    /**
     * Joins the two names with a dot; for example, "shop" and "orders" give "shop.orders", and an
     * unset part appears as "null".
     */
    public String getSourceNamespace() {
        return sourceDatabase + "." + sourceCollection;
    }

    /**
     * Gathers every problem instead of stopping at the first one and returns an empty list when
     * none is found. It checks, in order, the mapping, the database name, the collection name, the
     * namespace against the given connection, and then the target that suits the job's mode.
     */
    final List validate(app.utils.connman.Connection3 connection) {
        List validationIssueList = new ArrayList();

        if (mongoSchemaMapping == null) {
            final String title = "No root mapping present";
            final String description = "No root mapping present. Every export unit must have a root mapping.";
            validationIssueList.add (new ValidationIssue(title, description));
        }

        List<String> dbNameErrors = NameValidator.validateDatabaseName(this.sourceDatabase);
        for (String dbNameError : dbNameErrors) {
            validationIssueList.add(new ValidationIssue("Invalid MongoDB database name", dbNameError));
        }

        List<String> collectionNameErrors = NameValidator.validateCollectionName(this.sourceCollection);
        for (String collectionNameError : collectionNameErrors) {
            validationIssueList.add(new ValidationIssue("Invalid MongoDB collection name", collectionNameError));
        }

        // The namespace check yields at most one message, which is cast from the raw Optional to
        // String.
        NameValidator.validateNamespace(connection, this.sourceDatabase, this.sourceCollection).ifPresent(namespaceError ->
            validationIssueList.add (new ValidationIssue("Invalid collection name", (String) namespaceError))
        );

        // Server export needs a target database name; file export needs a file path.
        // StringUtils.isBlank treats null, empty and whitespace-only text as missing.
        if (this.context.isExportToServer()) {
            if (StringUtils.isBlank(this.targetDatabase)) {
                final String title = "No SQL target database name specified";
                final String description = "No SQL target database name has been specified for the export unit.";
                validationIssueList.add(new ValidationIssue(title, description));
            }
        } else {
            if (StringUtils.isBlank(this.targetFilePath)) {
                final String title = "No SQL target file path specified";
                final String description = "No SQL target file path has been specified for the export unit.";
                validationIssueList.add(new ValidationIssue(title, description));
            }
        }

        return validationIssueList;
    }

    /**
     * Builds a find on the source collection. If the progress field is set, results are sorted
     * ascending on it, and a "greater than" filter is added only when the resume point exists,
     * names the same field and reports isEncrypted. Trial mode caps the result at 1000 documents.
     */
    public ExportJob buildQueryTask(CachedConnectionProvider connectionPool, ResumePoint resumePoint) throws Exception {
        FindQuery findQuery = FindQuery.createWithConnection(null, this.sourceDatabase, this.sourceCollection);

        if (!Strings.isNullOrEmpty(this.pyloFieldName)) {
            if (resumePoint != null &&
                    this.pyloFieldName.equals(resumePoint.getFieldName()) &&
                    resumePoint.isEncrypted()) {
                Document queryDoc = new Document();
                // The stored value is spliced in as text and parsed as extended JSON; a value of
                // 42, for example, yields "{ $gt :42 }". The value therefore has to be a valid
                // extended JSON literal.
                queryDoc.append (this.pyloFieldName, DocumentConverter.toDocument(new ExtendedJsonParser().parseSimple("{ $gt :" + resumePoint.getFieldValue() + " }", false)));
                findQuery.findJson(queryDoc.toJson(), "");
                Logger.debug("PYLO query: " + queryDoc.toJson());
            }
            // The ascending order matches the "greater than" filter, so a resumed query returns
            // only documents after the last recorded value.
            findQuery.sort2(new Document(this.pyloFieldName, 1));
        }

        // The cap applies whenever DebugSettings.shouldShowTrialDialog returns true.
        if (DebugSettings.shouldShowTrialDialog()) {
            findQuery.limit2(1000);
        }

        return new ExportJob(connectionPool, findQuery, true, true);
    }

    /**
     * Wraps the context in a NotifyingSink whose callback records progress for a document that has
     * the progress field. Documents without the field are skipped.
     */
    public NotifyingSink createExportRecorder(ExportContext context) {
        return new NotifyingSink(context, (Consumer<DocumentField2>) (document) -> {
            DocumentField recordId = document.getField(this.pyloFieldName);
            // Takes a snapshot of the session's per-table export counts and keys them by table
            // name, then stores it with this unit's id, the field name and the document's field.
            if (recordId != null) {
                Map exportedTableCounts = context.getSession().getExportedResults();
                Map mapCounts = new HashMap<String, Integer>();
                Iterator iterator = exportedTableCounts.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // The map is keyed by name, so two TableRefs with the same name collapse into
                    // one entry, and the last one iterated wins.
                    String tableNameKey = ((TableRef) entry.getKey()).getName();
                    Integer count = (Integer) ((ColumnIndex) entry.getValue()).getValue().getValue();
                    mapCounts.put(tableNameKey, count);
                }

                PyloRegistry.getInstance().createField(this.id, this.pyloFieldName, recordId, mapCounts);
            }

        });
    }

    /**
     * Always writes the version, the flags, the id as a string and the four location strings,
     * which may be null. The mapping and the progress field are written only when they are
     * non-null.
     */
    public Map toMap() {
        Map m = new HashMap();
        m.put("version", VERSION);
        m.put("includedInJob", this.includedInJob);
        m.put("sourceDatabase", this.sourceDatabase);
        m.put("sourceCollection", this.sourceCollection);
        m.put("targetDatabase", this.targetDatabase);
        m.put("targetFilePath", this.targetFilePath);
        m.put("id", this.id.toString());
        if (this.mongoSchemaMapping != null) {
            m.put("mongoSchemaMapping", this.mongoSchemaMapping.toMap());
        }

        m.put("isIncrementalExecutionEnabled", this.incrementalExecutionEnabled);
        if (this.pyloFieldName != null) {
            m.put("pyloFieldName", this.pyloFieldName);
        }

        return m;
    }

    /**
     * A missing "version" throws NullPointerException on the int cast. Fields are assigned
     * directly, so no ExportSetting events fire, and absent keys keep the constructor defaults:
     * included, not incremental, "_id" as the progress field and a fresh random id.
     */
    public static ExportUnit fromMap(MigrationToSqlJob context, Map m) {
        int version = (int) m.get("version");
        ExportUnit u = new ExportUnit(context);
        if (version == VERSION) {
            Boolean includedInJob = (Boolean) m.get("includedInJob");
            if (includedInJob != null) {
                u.includedInJob = includedInJob.booleanValue();
            }

            u.sourceDatabase = (String) m.get("sourceDatabase");
            u.sourceCollection = (String) m.get("sourceCollection");
            u.targetDatabase = (String) m.get("targetDatabase");
            u.targetFilePath = (String) m.get("targetFilePath");
            Map schemaSettings = (Map) m.get("mongoSchemaMapping");
            if (schemaSettings != null) {
                u.mongoSchemaMapping = app.utils.sqlexport.mongomappings.SqlSchemaMapping.fromMapDefault(schemaSettings);
            }

            // The loaded mapping gets a fresh policy built only from the job's target SQL format,
            // the same as SqlRestrictionsFactory.createDefaultRestrictions. Limits read from
            // database metadata are therefore not restored.
            if (u.mongoSchemaMapping != null) {
                SqlFormat targetFormat = context.getTargetSqlFormat();
                u.mongoSchemaMapping.getSchema().getDatabase().setPolicy(new SqlDialectSettings(targetFormat));
                u.mongoSchemaMapping.notifyMappingsChanged();
            }


            // containsKey guards only against an absent key; a stored null would still throw on
            // the primitive cast.
            if (m.containsKey("isIncrementalExecutionEnabled")) {
                u.incrementalExecutionEnabled = (boolean) m.get("isIncrementalExecutionEnabled");
            }

            String pylo = (String) m.get("pyloFieldName");
            if (pylo != null) {
                u.pyloFieldName = pylo;
            }

            // Without a stored id the unit keeps the random one from the constructor, so reloading
            // such a map gives a different id each time.
            String id = (String) m.get("id");
            if (id != null) {
                u.id = UUID.fromString(id);
            }

            return u;
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The public setters are used here, so each change fires its event. The target file path is
     * derived from the source names, and the target database stays null.
     */
    public static ExportUnit create(MigrationToSqlJob context, String sourceDatabase, String sourceCollection) {
        ExportUnit u = new ExportUnit(context);
        u.setSourceDatabase(sourceDatabase);
        u.setSourceCollection(sourceCollection);
        u.setTargetFilePath(MigrationToSqlJob.buildFileName(sourceDatabase, sourceCollection));
        return u;
    }

    /**
     * Gives the same target that validate checks: the database name for server export, the file
     * path otherwise.
     */
    public String getTargetLocation() {
        if (this.getContext().isExportToServer()) {
            return this.getTargetDatabase();
        } else {
            return this.getTargetFilePath();
        }
    }

    /**
     * The work is delegated entirely to PathUtils.replacePlaceholders.
     */
    public String quoteIdentifier(String ident) {
        return PathUtils.replacePlaceholders(ident);
    }
}
