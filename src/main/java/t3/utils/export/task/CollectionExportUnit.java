/*
 * Describes an export whose destination is a database collection instead of a file, adding a
 * conflict policy (the insertion mode) to the shared unit state. createSink opens a cached
 * connection to the target collection and wraps a document exporter in a read-only builder,
 * passing masked field paths only when masking applies. toMap stores the policy by enum name under
 * "documentInsertionMode" and fromCollectionMap restores it from that key, so the two must stay in
 * step.
 */
package t3.utils.export.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ViewerBuilder;
import app.task2.DataMaskingUtils;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.connman.cache.ConnectionProviders;
import t3.utils.connman.cache.Connector;
import t3.utils.export.sink.DocumentExporterToCollection;
import t3.utils.export.sink.ExportSink;
import app.utils.export.ConflictPolicy;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.model.ExportTargetDatabase;
import t3.utils.export.source2.ExportSource;

public class CollectionExportUnit extends ExportItem {

    /**
     * Conflict policy handed to the collection exporter; units made with the no-argument
     * constructor start with OVERWRITE_EXISTING.
     */
    private ConflictPolicy insertionMode;

    public CollectionExportUnit() {
        super(ExportFormat.COLLECTION);
        this.insertionMode = ConflictPolicy.OVERWRITE_EXISTING;
    }

    public CollectionExportUnit(
        UUID id,
        ExportSource source,
        ExportDestination target,
        boolean incremental,
        String pyloId,
        ConflictPolicy insertionMode,
        boolean isDataMaskingEnabled
    ) {
        super(id, source, target, incremental, pyloId, ExportFormat.COLLECTION, isDataMaskingEnabled);
        this.insertionMode = insertionMode;
    }

    public ConflictPolicy getInsertionMode() {
        return this.insertionMode;
    }

    public void setInsertionMode(ConflictPolicy insertionMode) {
        this.insertionMode = insertionMode;
    }

    /**
     * Requires a collection target, because the connection provider is built from that target's
     * connection together with the given connector.
     */
    public ExportSink createSink(Connector connector) {

        // masked fields are only passed on when data masking is active
        List fields = new ArrayList();
        // Every check must pass (a masking unit, a mapping on it, the ultimate feature and the
        // per-unit flag); otherwise the empty list goes to the builder.
        if (
            this.dataMasking != null && this.dataMasking.getMapping() != null
                && DataMaskingUtils.isUltimateFeatureEnabled()
                && this.isDataMaskingEnabled()
        ) {
            fields = this.dataMasking.getMapping().getFields();
        }

        final ExportTargetDatabase collection = this.getTarget().getCollection();
        final CachedConnectionProvider provider = ConnectionProviders.createProvider(collection.getConnection(), connector);
        // The exporter gets the target's database and collection names plus this unit's insertion
        // mode; the builder also gets the field list and a null third argument, and is marked
        // read-only before build.
        ExportSink sink = ViewerBuilder.create(
            new DocumentExporterToCollection(provider, collection.getDatabaseName(), collection.getCollectionName(), insertionMode),
            fields,
            null
        ).withReadOnly().build();
        return sink;
    }

    @Override
    public String fileExtension() {
        // Returns null, as a collection target has no file name to give an extension to.
        return null;
    }

    @Override
    protected Document unitDetails() {
        return null;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // Stored by enum name, so insertionMode must be non-null here or name() throws.
        map.put("documentInsertionMode", this.insertionMode.name());
        return map;
    }

    public static CollectionExportUnit fromCollectionMap(
        UUID id,
        ExportSource source,
        ExportDestination target,
        boolean incremental,
        String pyloFieldName,
        Map map,
        boolean isDataMaskingEnabled
    ) {
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException when the key is missing, so the map must carry the key written by
        // toMap.
        return new CollectionExportUnit(
            id,
            source,
            target,
            incremental,
            pyloFieldName,
            ConflictPolicy.valueOf((String) map.get("documentInsertionMode")),
            isDataMaskingEnabled
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CollectionExportUnit that = (CollectionExportUnit) o;
        // Adds the insertion mode to the base comparison of source, target and format.
        return insertionMode == that.insertionMode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), insertionMode);
    }
}
