/*
 * Holds the state shared by export units (an id, a source, a destination, a format,
 * incremental-run settings and a data masking unit) and turns that state into maps and back. toMap
 * writes a versioned map; fromMap14 reads it, picks the concrete subclass from the stored format,
 * then restores the target's validity and the saved masking unit on top of the new object.
 * Listeners registered on a unit hear about id changes and about resolved output paths.
 * generatePreview reads a handful of documents from the source for display, while openExportStream
 * enumerates the source's scan results for a real run and adds the masking switches.
 */
package t3.utils.export.task;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bson.Document;

import app.utils.document.DocumentField2;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.datamasking.ExportTypes;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import t3.eldanex.gui.reschema.ScanSettings;
import app.task2.DataMaskingUtils;
import app.utils.AppFeature;
import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.connman.cache.ExistingConnectionProvider;
import t3.utils.importexport.PathUtils;
import t3.utils.cursor.DocumentIterator;
import t3.utils.cursor.ScanResult;
import t3.utils.pylo.ExportUnitListener;
import t3.utils.pylo.PyloRegistry;
import t3.utils.pylo.Registrable;
import app.utils.export.ExportOptions;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.source2.AbstractExportSource;
import t3.utils.export.source2.ConnectionTreeSource;
import t3.utils.export.source2.ExportNodeType;
import t3.utils.export.source2.ExportRequest;
import t3.utils.export.source2.ExportSource;
import t3.utils.sqlexport.schema.FieldSpec;

/**
 * Base class for all export units.
 *
 * @see ExportTask
 */
public abstract class ExportItem implements Registrable {

    /**
     * Written under "version"; fromMap14 reads the id, incremental flag, pylo field name and
     * masking flag only when the stored version equals 1.
     */
    private static final int FORMAT_VERSION = 1;

    private UUID id;
    private ExportSource source;
    private ExportDestination target;
    private ScanSettings previewState = new ScanSettings();
    private boolean incremental = false;
    private String pyloFieldName;
    /**
     * Receives old and new ids from regenerateId; the list is raw, so each element is cast to
     * ExportUnitListener when notified.
     */
    private List unitIdListeners = new LinkedList();
    protected ExportFormat format;
    /**
     * Rebuilt whenever the source is set; it stays null for units made with the format-only
     * constructor until setSource is called.
     */
    protected DataMaskingUnit dataMasking;

    /**
     * Consumers that receive the resolved output path as a string from notifyPathListeners.
     */
    private List pathListeners = new ArrayList();

    private boolean dataMaskingEnabled = false;

    /**
     * Adds the source's connection id only for connection-tree sources, then the target
     * collection's connection id when the target is a collection, so the target must be set. The
     * same id can appear twice, for example when a collection is exported into another collection
     * on the same connection.
     */
    public List getConnectionIds() {
        List connectionIds = new ArrayList();
        if (this.source instanceof ConnectionTreeSource) {
            connectionIds.add(this.source.getConnectionId());
        }
        if (this.target.isCollection()) {
            connectionIds.add(this.target.getCollection().getConnectionId());
        }
        return connectionIds;
    }

    /**
     * Listeners are called after the field changes, so getId() already returns the new id inside
     * the callback.
     */
    public void regenerateId() {
        UUID oldId = this.id;
        this.id = UUID.randomUUID();
        notifyUnitIdChanged(oldId, this.id);
    }

    /**
     * Leaves source, target and masking unit unset; the factory fills them in through setSource
     * and, for collection exports, setTarget.
     */
    public ExportItem(ExportFormat format) {
        this.id = UUID.randomUUID();
        this.format = format;
    }

    protected abstract Document unitDetails();

    /**
     * The source must be non-null, because a fresh masking unit is built from its connection id,
     * database and collection name; fromMap14 replaces that unit later when a saved one exists.
     */
    protected ExportItem(UUID id, ExportSource source, ExportDestination target, boolean incremental, String pyloFieldName, ExportFormat format, boolean isDataMaskingEnabled) {
        this.id = id;
        this.source = source;
        this.target = target;
        this.incremental = incremental;
        this.pyloFieldName = pyloFieldName;
        this.format = format;
        this.dataMaskingEnabled = isDataMaskingEnabled;

        DataMaskingJob data = new DataMaskingJob(UUID.randomUUID());
        data.setSourceConnectionId(source.getConnectionId());
        this.dataMasking = DataMaskingUnit.create(data, source.getDatabaseName(), source.getCollectionName());
    }

    @Override
    public UUID getId() {
        return this.id;
    }

    public boolean isDataMaskingEnabled() {
        return dataMaskingEnabled;
    }

    public void setDataMaskingEnabled(boolean dataMaskingEnabled) {
        this.dataMaskingEnabled = dataMaskingEnabled;
    }

    /**
     * Enables data masking only if the type of the export source allows it.
     *
     * @param enabled <code>true</code> to enable data masking, <code>false</code> to disable.
     */
    public void enableDataMaskingIfAllowed(boolean enabled) {
        // Masking ends up off whenever the source type fails the check, even if it was on before
        // and enabled is true.
        setDataMaskingEnabled(ExportTypes.isExportType(this.getSource()) && enabled);
    }

    @Override
    public boolean isIncrementalExecutionEnabled() {
        // The incremental flag is saved as "isIncrementalExecutionEnabled".
        return this.incremental;
    }

    @Override
    public void setIncrementalExecutionEnabled(boolean enabled) {
        this.incremental = enabled;
    }

    @Override
    public String getPyloFieldName() {
        return this.pyloFieldName;
    }

    @Override
    public void setPyloFieldName(String pyloFieldName) {
        this.pyloFieldName = pyloFieldName;
    }

    @Override
    public void addListener(ExportUnitListener listener) {
        this.unitIdListeners.add(listener);
    }

    @Override
    public void removeListener(ExportUnitListener listener) {
        this.unitIdListeners.remove(listener);
    }

    private void notifyUnitIdChanged(UUID oldId, UUID newId) {
        this.unitIdListeners.forEach(
            o -> ((ExportUnitListener) o).handleUnitIdChanged(oldId, newId)
        );
    }

    public ExportSource getSource() {
        return source;
    }

    /**
     * Replaces the masking unit as well, so any rules configured for the previous source are
     * dropped.
     */
    public void setSource(ExportSource source) {
        this.source = source;

        DataMaskingJob data = new DataMaskingJob(UUID.randomUUID());
        data.setSourceConnectionId(source.getConnectionId());
        this.dataMasking = DataMaskingUnit.create(data, source.getDatabaseName(), source.getCollectionName());
    }

    public ExportDestination getTarget() {
        return target;
    }

    public void setTarget(ExportDestination target) {
        this.target = target;
    }

    public ExportFormat getFormat() {
        return format;
    }

    public abstract String fileExtension();

    public boolean hasValidSource() {
        // Only a leaf node of the source tree counts as a valid export source.
        return this.source.isLeaf();
    }

    /**
     * Subclasses supply unitDetails; a null result is stored as a null value under
     * "unitSpecificDetails".
     */
    public Document describe() {
        Document document = new Document();
        document.append("sourceType", source.getTypeName());
        document.append("target", target.getType());
        document.append("exportFormat", format.getDescriptionTitle());

        // add details specific to the unit
        document.append("unitSpecificDetails", unitDetails());
        return document;
    }

    public boolean hasSourceConnection() {
        return this.source.isValid();
    }

    public boolean isTargetValid() {
        // A missing target counts as valid; only a target that is present and inactive fails.
        if (this.target == null) {
            return true;
        }
        return this.target.isActive();
    }

    /**
     * fromMap14 reads these same keys back, so renaming one breaks loading saved units. The pylo
     * field name is skipped when null or empty, and "invalidPath" carries the target's message
     * only while the target is inactive.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("version", FORMAT_VERSION);
        map.put("id", this.id);
        map.put("source", this.source.toMap());
        if (!Strings.isNullOrEmpty(this.pyloFieldName)) {
            map.put("pyloFieldName", this.pyloFieldName);
        }
        map.put("isIncrementalExecutionEnabled", this.incremental);

        if (this.target != null) {
            map.put("target", this.target.toMap());
        }
        if (this.format != null) {
            map.put("format", this.format.name());
        }
        if (this.dataMasking != null) {
            map.put("dmUnit", this.dataMasking.toMap());
        }
        if (this.target != null && !this.target.isActive()) {
            map.put("invalidPath", this.target.getMessage());
        }

        map.put("isDataMaskingEnabled", this.dataMaskingEnabled);
        return map;
    }

    /**
     * Maps without version 1 fall back to a new random id, no pylo field, and incremental and
     * masking off. The source, format and subclass-specific keys are read in every case and must
     * be present.
     */
    public static ExportItem fromMap14(Map map) {
        UUID id;
        boolean invEnabled = false;
        String pyloFieldName;
        boolean isDataMaskingEnabled = false;
        // The int cast assumes the version was stored as an Integer, as toMap does.
        if (map.containsKey("version") && (int) map.get("version") == 1) {
            if (map.containsKey("id")) {
                id = (UUID) map.get("id");
                if (id == null) {
                    id = UUID.randomUUID();
                }
            } else {
                id = UUID.randomUUID();
            }
            if (map.containsKey("isIncrementalExecutionEnabled")) {
                invEnabled = (boolean) map.get("isIncrementalExecutionEnabled");
            }

            if (map.containsKey("pyloFieldName")) {
                pyloFieldName = (String) map.get("pyloFieldName");
            } else {
                pyloFieldName = null;
            }

            if (map.containsKey("isDataMaskingEnabled")) {
                isDataMaskingEnabled = (boolean) map.get("isDataMaskingEnabled");
            }

        } else {
            id = UUID.randomUUID();
            pyloFieldName = null;
        }

        Map sourceMap = (Map) map.get("source");
        ExportNodeType type = ExportNodeType.valueOf((String) sourceMap.get("type"));
        ExportSource source;
        // Sources whose type is not saveable are rebuilt by type from the map; all others are
        // restored as connection-tree nodes.
        if (type.isNotSaveable()) {
            source = AbstractExportSource.create(type, sourceMap);
        } else {
            source = ConnectionTreeSource.fromMap(type, sourceMap);
        }
        ExportDestination target = ExportDestination.fromMap((Map) map.get("target"));

        ExportFormat format = ExportFormat.valueOf((String) map.get("format"));
        ExportItem unit;
        switch (format) {
            case SQL:
                unit = SqlExportUnit.fromSqlMap(id, source, target, invEnabled, pyloFieldName, map, isDataMaskingEnabled);
                break;
            case CSV:
                unit = CsvExportUnit.fromCsvMap(id, source, target, invEnabled, pyloFieldName, map, isDataMaskingEnabled);
                break;
            case MONGODUMP:
                // Only the id, source, target and map are passed here, so the incremental, pylo
                // and masking values read above do not reach a mongodump unit through this call.
                unit = MongoDumpExport.fromMap(id, source, target, map);
                break;
            case COLLECTION:
                unit = CollectionExportUnit.fromCollectionMap(id, source, target, invEnabled, pyloFieldName, map, isDataMaskingEnabled);
                break;
            case JSON:
                unit = JsonExportUnit.fromJsonMap(id, source, target, invEnabled, pyloFieldName, map, isDataMaskingEnabled);
                break;
            case EXCEL:
                unit = ExcelExport.fromMap(id, source, target, invEnabled, pyloFieldName, map, isDataMaskingEnabled);
                break;
            default:
                throw new IllegalStateException();
        }

        // Re-applies the inactive state and message that toMap wrote for an invalid target.
        String invalidPath = (String) map.get("invalidPath");
        if (invalidPath != null) {
            unit.getTarget().setActive(false);
            unit.getTarget().setMessage(invalidPath);
        }

        // Replaces the masking unit built by the subclass constructor with the saved one, keeping
        // its saved job id but taking the connection id from the loaded source.
        Object dmUnit = map.get("dmUnit");
        if (dmUnit != null) {
            Map dmUnitMap = (Map) dmUnit;
            DataMaskingJob data = new DataMaskingJob((UUID) dmUnitMap.get("id"));
            data.setSourceConnectionId(source.getConnectionId());
            unit.dataMasking = DataMaskingUnit.fromMap(data, dmUnitMap);
        }

        return unit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExportItem that = (ExportItem) o;
        // Only source, target and format take part, so two units that differ just in id,
        // incremental flag, pylo field or masking settings are equal at this level.
        return Objects.equals(source, that.source) && Objects.equals(target, that.target) &&
            format == that.format;
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, target, format);
    }

    public boolean isStale() {
        return this.source.isStale();
    }

    // a unit that exports into another collection
    public boolean isCollectionItem() {
        return this.format == ExportFormat.COLLECTION;
    }

    public String describeTransfer() {
        String sourceStr = this.getSource() == null ? "unspecified" : this.getSource().getTreeLabel();
        String targetStr = this.getTarget() == null ? "unspecified" : this.getTarget().getTitle();
        // Each side goes through ellipsizeMiddle with a limit of 75 before being joined with an
        // arrow; a missing side shows as "unspecified".
        return TextUtils2.ellipsizeMiddle(sourceStr, 75) + " \u2192 " + TextUtils2.ellipsizeMiddle(targetStr, 75);
    }

    /**
     * Collects at most two features, one from the source and one from the format, skipping null
     * ones.
     */
    public Set<AppFeature> getAppFeatures() {
        Set<AppFeature> appFeatures = new HashSet<>();
        if (this.source.getAppFeature() != null) {
            appFeatures.add(this.source.getAppFeature());
        }
        if (this.format.getAppFeature() != null) {
            appFeatures.add(this.format.getAppFeature());
        }
        return appFeatures;
    }

    public List generatePreview(Connection3 connection, ExportOptions options) {
        List exports = new ArrayList();
        try {
            // The request uses the given connection, the cursor options, the incremental settings
            // and the pylo field value registered for this unit's id.
            List result = this.source.collectSources(
                ExportRequest.create(
                    new ExistingConnectionProvider(connection),
                    options.disableCursorTimeout,
                    options.invalidCharReplacement,
                    this.incremental,
                    this.pyloFieldName,
                    PyloRegistry.getInstance().getField(this.id)
                )
            );
            // the preview is limited to the first 5 documents
            boolean limitReached = false;
            // The flag ends both loops at once; for example, results holding 3 and 4 documents
            // give 3 from the first and 2 from the second, and any later results are never opened.
            for (Iterator iterator = result.iterator(); iterator.hasNext() && !limitReached; ) {
                ScanResult sqlExportJob = (ScanResult) iterator.next();
                sqlExportJob.openSilently();
                DocumentIterator iterator1 = sqlExportJob.iterator();

                for (; iterator1.hasNext() && !limitReached; ) {
                    DocumentField2 document = iterator1.next();
                    exports.add(document);
                    limitReached = (exports.size() >= 5);
                }
                // Each scan result is closed after its documents are read and before the next one
                // is opened.
                sqlExportJob.close();
            }
        } catch (Exception ex) {
            // Any failure is logged and an empty list is returned, dropping documents already
            // gathered.
            Logger.error(ex, "Failed to generate preview: ");
            return Collections.emptyList();
        }
        return exports;
    }

    public List openExportStream(CachedConnectionProvider connection, ExportOptions options, boolean allowDataMasking, boolean useMaskedDataOnly) throws Exception {
        // Masking is requested only when the ultimate feature is on, the caller allows it and
        // isLicensed passes; useMaskedDataOnly goes through unchanged, and exceptions from
        // enumeration reach the caller.
        List sources = this.source.enumerateSources(
            ExportRequest.createWithLimits(
                connection,
                options.disableCursorTimeout,
                options.invalidCharReplacement,
                DataMaskingUtils.isUltimateFeatureEnabled() && allowDataMasking && DataMaskingUtils.isLicensed(),
                useMaskedDataOnly,
                this.incremental,
                this.pyloFieldName,
                PyloRegistry.getInstance().getField(this.id)
            )
        );
        return sources;
    }

    public ScanSettings getPreviewState() {
        return previewState;
    }

    public void setPreviewState(ScanSettings previewState) {
        this.previewState = previewState;
    }

    public DataMaskingUnit getDataMasking() {
        return dataMasking;
    }

    public void addMaskingRule(FieldSpec field) {
        // Sets the masking mapping to a node built from this field; a masking unit must exist,
        // which means a source has been set.
        this.dataMasking.setMapping(new ConfigNode(field));
    }

    public void addPathListener(Consumer consumer) {
        this.pathListeners.add(consumer);
    }

    /**
     * Listeners receive the resolved path as a string, and the same resolved path is returned to
     * the caller.
     */
    public Path prepareOutputPath(Path path) {
        Path verified = PathUtils.resolvePath(path);
        this.notifyPathListeners(verified);
        return verified;
    }

    public void notifyPathListeners(Path verified) {
        this.pathListeners.forEach(o -> ((Consumer) o).accept(verified.toString()));
    }
}
