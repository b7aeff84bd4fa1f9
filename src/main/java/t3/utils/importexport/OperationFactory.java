package t3.utils.importexport;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.task2.DataMaskingUtils;
import app.utils.connman.Connection3;
import app.utils.export.ConflictPolicy;
import app.utils.export.ContentSource;
import app.utils.export.FileContentSource;
import app.utils.export.StringContentSource;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.cursor.JsonDocumentReader;
import t3.utils.export.sink.DocumentExporterToCollection;
import t3.utils.transfer.MigrationTask;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CollectionState;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ViewerBuilder;

/**
 * Create import/export {@link MigrationTask Operations}.
 */
public class OperationFactory {

    /**
     * Import documents from a string formatted in the extended JSON format.
     *
     * @param document extended JSON text
     * @param client connection to import to
     * @param databaseName target database
     * @param collectionName target collection
     * @param policy duplicate key policy to use
     * @return import operation
     */
    public static MigrationTask createFromJsonString(
            String document,
            Connection3 client,
            final String databaseName,
            final String collectionName,
            ConflictPolicy policy
    ) {
        // The reader parses extended JSON from the text, and the collection exporter applies the
        // policy to duplicate keys.
        return new MigrationTask(
                new JsonDocumentReader(new StringContentSource(document)),
                new DocumentExporterToCollection(client, databaseName, collectionName, policy));
    }

    /**
     * Import documents from a file, formatted in the extended JSON format.
     *
     * @param path path to document
     * @param client connection to import to
     * @param databaseName target database
     * @param collectionName target collection
     * @param policy duplicate key policy to use
     * @return import operation
     */
    public static MigrationTask createFromPath(
            Path path,
            Connection3 client,
            final String databaseName,
            final String collectionName,
            ConflictPolicy policy
    ) {
        // Same pipeline as the string import, with the text read from the file.
        return new MigrationTask(
                new JsonDocumentReader(FileContentSource.fromPath(path)),
                new DocumentExporterToCollection(client, databaseName, collectionName, policy));
    }

    /**
     * Import documents from a content source into a collection of the given connection.
     *
     * @param source content source to read from
     * @param client connection to import to
     * @param databaseName target database
     * @param collectionName target collection
     * @param policy duplicate key policy to use
     * @return import operation
     */
    public static MigrationTask createFromExporter(
            ContentSource source,
            Connection3 client,
            final String databaseName,
            final String collectionName,
            ConflictPolicy policy
    ) {
        // Same pipeline, with any content source as input and a fixed client as target.
        return new MigrationTask(
                new JsonDocumentReader(source),
                new DocumentExporterToCollection(client, databaseName, collectionName, policy));
    }

    /**
     * Import documents from a content source into a collection of the provided connection.
     *
     * @param source content source to read from
     * @param provider provider of the connection to import to
     * @param databaseName target database
     * @param collectionName target collection
     * @param policy duplicate key policy to use
     * @return import operation
     */
    public static MigrationTask createFromExporterWithConnection(
            final ContentSource source,
            final CachedConnectionProvider provider,
            final String databaseName,
            final String collectionName,
            ConflictPolicy policy
    ) {
        // The target connection comes from the provider instead of a fixed client.
        return new MigrationTask(
                new JsonDocumentReader(source),
                new DocumentExporterToCollection(provider, databaseName, collectionName, policy));
    }

    /**
     * Create
     *
     * @param source {@link ContentSource} that will be transferred to MongoDB
     * @param provider {@link CachedConnectionProvider} to retrieve a
     * MongoClient connection to
     * @param targetDatabase target database name
     * @param targetCollection target collection name
     * @param policy policy to handle duplicate MongoIds
     * @param maskingConfig optional list of masking fields and rules
     * @return operation with a masked import
     */
    public static MigrationTask createWithMasking(
            final ContentSource source,
            final CachedConnectionProvider provider,
            final String targetDatabase,
            final String targetCollection,
            ConflictPolicy policy,
            ConfigNode maskingConfig
    ) {
        // CHECK MASKING CONFIG
        List maskingList = new ArrayList<>();
        boolean maskMongo = false;

        // Masking rules are used only when the feature is enabled and a config is given; otherwise
        // the list stays empty and no limit applies.
        if (DataMaskingUtils.isUltimateFeatureEnabled() && maskingConfig != null) {
            maskingList = maskingConfig.getFields();
            // Mongo masking is active only if the config counts at least one Mongo masking rule.
            maskMongo = maskingConfig.getMaskedFieldCount() > 0;
        }

        DocumentExporterToCollection target = new DocumentExporterToCollection(
                provider,
                targetDatabase,
                targetCollection,
                policy);

        // -1 leaves the reader without a document limit. The limit from DataMaskingUtils applies
        // only with Mongo masking active and isLicensed true.
        int limit = -1;
        if (maskMongo && DataMaskingUtils.isLicensed())
            limit = DataMaskingUtils.documentLimit;

        JsonDocumentReader reader = new JsonDocumentReader(source, limit);
        // The read-only viewer, built over the target with the masking list, is the sink of the
        // task instead of the target itself.
        CollectionState viewer = ViewerBuilder.create(target, maskingList, null)
                .withReadOnly()
                .build();

        return new MigrationTask(reader, viewer);
    }

}
