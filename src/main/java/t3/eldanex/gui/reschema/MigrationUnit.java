/*
 * Holds one migration step: a source, its scan settings, the schema and type statistics gathered
 * from it, and a map from each target collection to the schema tree that shapes documents for it.
 * getOperations flattens every target's tree into one list of operations, and export pairs those
 * operations with one collection writer per target inside an ExportWriter. toMap and fromMap turn
 * the whole unit into plain nested maps and back, delegating the source, scan settings, targets
 * and trees to their own map methods.
 */
package t3.eldanex.gui.reschema;

import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.export.ConflictPolicy;
import t3.eldanex.gui.schema.tree.CollectionNode;
import t3.eldanex.gui.schema.tree.RootNode;
import t3.eldanex.gui.transform.Operation;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.connman.cache.ConnectionProviders;
import t3.utils.datefilter.ParseException2;
import t3.utils.export.sink.DocumentExporterToCollection;
import t3.utils.export.sink.ExportSink;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.extjson.writers.WriterFactory;

public class MigrationUnit {

    private static final int VERSION = 1;
    private DocumentField2 sourceSchema;
    /**
     * Keyed by string, and each value maps a FieldType to a Double; toMap and fromMap convert the
     * FieldType keys to and from their enum names.
     */
    private Map typeBreakdown = new HashMap();
    private MigrationSource source;
    private ScanSettings scanConfig;
    /**
     * Maps each target CollectionRef to its RootNode. The LinkedHashMap keeps targets in insertion
     * order for getOperations, getTargets and export, while fromMap rebuilds this field as a
     * HashMap.
     */
    private Map schemas = new LinkedHashMap();
    /**
     * Conflict policy given to every target's writer in export.
     */
    private ConflictPolicy insertionMode = ConflictPolicy.INSERT_WITH_NEW_ID_ON_CLASH;

    public MigrationUnit(MigrationSource source, ScanSettings scanSettings) {
        this.source = source;
        this.scanConfig = scanSettings;
    }

    private MigrationUnit(DocumentField2 sourceSchema, Map typeBreakdown, MigrationSource source, ScanSettings scanConfig, Map schemas, ConflictPolicy insertionMode) {
        this.sourceSchema = sourceSchema;
        this.typeBreakdown = typeBreakdown;
        this.source = source;
        this.scanConfig = scanConfig;
        this.schemas = schemas;
        this.insertionMode = insertionMode;
    }

    public DocumentField2 getSourceSchema() {
        return this.sourceSchema;
    }

    public void setSourceSchema(DocumentField2 sourceSchema) {
        this.sourceSchema = sourceSchema;
    }

    public Map<String, Map<FieldType, Double>> getTypeBreakdown() {
        return this.typeBreakdown;
    }

    public void setTypeBreakdown(Map typeBreakdown) {
        this.typeBreakdown = typeBreakdown;
    }

    public MigrationSource getSource() {
        return this.source;
    }

    public void setSource(MigrationSource source) {
        this.source = source;
    }

    public ScanSettings getScanSettings() {
        return this.scanConfig;
    }

    public void setScanSettings(ScanSettings scanConfig) {
        this.scanConfig = scanConfig;
    }

    /**
     * Builds a new list on each call, joining each root's definitions in the map's iteration
     * order.
     */
    public List<Operation> getOperations() {
        List roots = new ArrayList();
        for (RootNode rootNode : (Collection<RootNode>) this.schemas.values()) {
            roots.addAll(rootNode.toDefinitions());
        }
        return roots;
    }

    /**
     * Returns the live key set of the schemas map, not a copy.
     */
    public Set<CollectionRef> getTargets() {
        return this.schemas.keySet();
    }

    public Map getSchemas() {
        return this.schemas;
    }

    public void setSchemas(Map schemas) {
        this.schemas = schemas;
    }

    public ConflictPolicy getInsertionMode() {
        return this.insertionMode;
    }

    public void setInsertionMode(ConflictPolicy insertionMode) {
        this.insertionMode = insertionMode;
    }

    /**
     * Makes one DocumentExporterToCollection per target. Connection providers are cached by
     * connection ID within this call, so targets that share a connection share one provider; e.g.
     * three targets on two connections create two providers.
     */
    public ExportSink export(File temp) {
        Map sinkMap = new HashMap();
        Map cachedConnections = new HashMap();
        for (CollectionRef ref : (Set<CollectionRef>) this.schemas.keySet()) {
            CachedConnectionProvider cachedConnection;
            UUID connectionId = ref.getConnectionId();
            if (cachedConnections.containsKey(connectionId)) {
                cachedConnection = (CachedConnectionProvider) cachedConnections.get(connectionId);
            } else {
                Connection4 hostConnection = (Connection4) ConnectionManager2.getInstance().findConnection(connectionId);
                cachedConnection = ConnectionProviders.createProvider(hostConnection);
                cachedConnections.put(connectionId, cachedConnection);
            }
            sinkMap.put(ref, new DocumentExporterToCollection(cachedConnection, ref.getDatabase(), ref.getCollection(), this.insertionMode));
        }
        // getOperations gathers the operations from the trees again; every one is reset here
        // before the ExportWriter gets the list together with the sink for each target and the
        // temp file.
        List definitions = this.getOperations();
        for (Operation op : (List<Operation>) definitions) {
            op.reset();
        }
        return new ExportWriter(sinkMap, definitions, temp);
    }

    public Map toMap() {
        Map map = new HashMap();
        // Writes version 1; fromMap reads "documentInsertionMode" as an enum name only when a
        // "version" key is present.
        map.put("version", 1);
        // The source schema is optional and is saved as an extended JSON string; fromMap skips
        // parsing when the key is missing or empty.
        if (this.sourceSchema != null) {
            map.put("sourceSchema", WriterFactory.defaultSerializers(true).format(this.sourceSchema));
        }
        map.put("source", this.source.toMap());
        map.put("scanConfig", this.scanConfig.toMap());
        // FieldType keys are written by name, so the saved type breakdown has plain string keys.
        HashMap types = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) this.typeBreakdown.entrySet()) {
            Map entryMap = (Map) entry.getValue();
            HashMap typeMap = new HashMap();
            for (Map.Entry fieldEntry : (Set<Map.Entry>) entryMap.entrySet()) {
                typeMap.put(((FieldType) fieldEntry.getKey()).name(), fieldEntry.getValue());
            }
            types.put((String) entry.getKey(), typeMap);
        }
        map.put("typeBreakdown", types);
        HashMap schemasMap = new HashMap();
        // rootsMap gets an entry only for CollectionNode trees, holding the collection name and
        // the prefix-only flag as a Pair; fromMap uses its presence to choose
        // CollectionNode.fromMap over RootNode.fromMap.
        HashMap rootsMap = new HashMap();
        for (Map.Entry schemaEntry : (Set<Map.Entry>) this.schemas.entrySet()) {
            // Both maps are keyed by the target's own toMap result, not by the CollectionRef.
            schemasMap.put(((CollectionRef) schemaEntry.getKey()).toMap(), ((RootNode) schemaEntry.getValue()).toMap());
            RootNode schema = (RootNode) schemaEntry.getValue();
            if (!(schema instanceof CollectionNode)) continue;
            CollectionNode node = (CollectionNode) schema;
            rootsMap.put(((CollectionRef) schemaEntry.getKey()).toMap(), new Pair<String, Boolean>(node.getCollectionName(), node.isPrefixOnly()));
        }
        map.put("schemasMap", schemasMap);
        map.put("rootsMap", rootsMap);
        map.put("documentInsertionMode", this.insertionMode.name());
        return map;
    }

    /**
     * Rebuilds a unit written by toMap; "typeBreakdown", "source" and "schemasMap" must be
     * present, because each is dereferenced without a null check.
     */
    public static MigrationUnit fromMap(Map map) {
        String sourceSchemaString = (String) map.get("sourceSchema");
        DocumentField2 sourceSchema = null;
        if (!Strings.isNullOrEmpty(sourceSchemaString)) {
            try {
                ExtendedJsonParser parser = new ExtendedJsonParser();
                sourceSchema = parser.parseSimple(sourceSchemaString, false);
            }
            catch (ParseException2 e) {
                // A schema that fails to parse is logged and left null, and the rest of the unit
                // still loads.
                Logger.error(e, "Failed to deserialize source schema");
            }
        }
        Map typeBreakdown = (Map) map.get("typeBreakdown");
        Map types = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) typeBreakdown.entrySet()) {
            Map entryMap = (Map) entry.getValue();
            HashMap typeMap = new HashMap();
            for (Map.Entry typeEntry : (Set<Map.Entry>) entryMap.entrySet()) {
                // Enum names map back to FieldType here; a name that FieldType does not define
                // makes valueOf throw IllegalArgumentException.
                typeMap.put(FieldType.valueOf((String) typeEntry.getKey()), (Double) typeEntry.getValue());
            }
            types.put((String) entry.getKey(), typeMap);
        }
        MigrationSource source = MigrationSource.fromMap((Map) map.get("source"));
        Map schemasMap = (Map) map.get("schemasMap");
        Map rootsMap = (Map) map.get("rootsMap");
        ScanSettings scanConfig = ScanSettings.fromMap((Map) map.get("scanConfig"));
        HashMap schemas = new HashMap();
        for (Map.Entry schemaEntry : (Set<Map.Entry>) schemasMap.entrySet()) {
            CollectionRef ref = CollectionRef.fromMap((Map) schemaEntry.getKey());
            // The lookup works because the saved keys are maps, which compare equal by content, so
            // the same target's key from toMap matches in both schemasMap and rootsMap.
            if (rootsMap.containsKey(schemaEntry.getKey())) {
                schemas.put(ref, CollectionNode.fromMap(ref, (Map) schemaEntry.getValue(), (String) ((Pair) rootsMap.get(schemaEntry.getKey())).getFirst(), (Boolean) ((Pair) rootsMap.get(schemaEntry.getKey())).getSecond()));
                continue;
            }
            schemas.put(ref, RootNode.fromMap(ref, (Map) schemaEntry.getValue()));
        }
        // Maps without a version stored the insertion mode as the enum itself
        ConflictPolicy insertionMode = !map.containsKey("version") ? (ConflictPolicy) map.get("documentInsertionMode") : ConflictPolicy.valueOf((String) map.get("documentInsertionMode"));
        return new MigrationUnit(sourceSchema, types, source, scanConfig, schemas, insertionMode);
    }
}
