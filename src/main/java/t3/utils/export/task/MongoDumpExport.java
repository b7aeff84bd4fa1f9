/*
 * Configures a dump-tool export of a connection tree source and turns it into a BsonExportJob.
 * export builds the options in a fixed order: namespace and an optional query file from the
 * source, then the destination as a folder (OUT) or archive (ARCHIVE) depending on the format,
 * then any extra tool options. The default constructor selects the BSON folder format with gzip
 * turned on. Extra options are kept as flag keys with null values, and only their names are
 * serialized, so fromMap restores them with null values too.
 */
package t3.utils.export.task;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.cyretor.DumpClient;
import app.cyretor.ToolOption;
import app.cyretor.VersionResolver;
import app.utils.TextUtils2;
import app.utils.connman.Connection4;
import app.utils.export.FileContentSource;
import t3.utils.export.formatoptions.ExportOptions;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source2.ConnectionTreeSource;
import t3.utils.export.source2.ExportSource;
import t3.utils.importexport.IoResolver;
import t3.utils.export.sink.BsonExportJob;

public class MongoDumpExport extends ExportItem {

    /**
     * Fully qualified because this class also imports a different ExportFormat, which is used for
     * the superclass format.
     */
    private app.utils.export.ExportFormat exportFormat;
    /**
     * Tool option flags added by addOption; values stay null there and are passed as-is to
     * createOption in export.
     */
    private Map<ToolOption, String> otherOptions = new HashMap<>();


    public MongoDumpExport() {
        super(ExportFormat.MONGODUMP);
        this.setFormat(app.utils.export.ExportFormat.BSON_FOLDER);
        this.addOption(ToolOption.GZIP);
    }

    public MongoDumpExport(UUID id, ExportSource source, ExportDestination target, app.utils.export.ExportFormat exportFormat, Map<ToolOption, String> otherOptions) {
        super(id, source, target, false, null, ExportFormat.MONGODUMP, false);
        this.exportFormat = exportFormat;
        this.otherOptions = otherOptions;
    }

    public BsonExportJob export(VersionResolver versions, IoResolver paths) throws Exception {
        // The cast expects a ConnectionTreeSource; any other ExportSource type throws
        // ClassCastException.
        ConnectionTreeSource source = (ConnectionTreeSource) getSource();
        Connection4 connection = source.getConnection();
        DumpClient dumpClient = DumpClient.createFor(connection, versions);

        // add export-specific parameters such as source namespace and query
        ExportOptions options = buildOptions(source, dumpClient);

        // The target's container must be a FileContentSource; the resolved path goes through
        // prepareOutputPath before use, and its parent directory is created further down.
        Path out = prepareOutputPath(paths.resolvePath((FileContentSource) getTarget().getContainer()));

        // add destination
        ToolOption destinationOption = exportFormat == app.utils.export.ExportFormat.BSON_FOLDER ? ToolOption.OUT : ToolOption.ARCHIVE;
        // The folder format writes with OUT and any other format uses ARCHIVE; the destination is
        // added before the extra options.
        options.addOption(dumpClient.createOption(destinationOption, out.toString()));

        // create io directories as needed
        out.getParent().toFile().mkdirs();

        // Extra options are appended after the destination, each converted by the dump client with
        // its stored value, normally null.
        getOtherOptions().entrySet().stream()
          .map(entry -> {
              return dumpClient.createOption(entry.getKey(), entry.getValue());
          })
          .forEach(options::addOption);

        return new BsonExportJob(dumpClient, connection, options);
    }

    private static ExportOptions buildOptions(ConnectionTreeSource source, DumpClient dumpClient) throws Exception {
        ExportOptions options = new ExportOptions();
        String dbName = source.getDatabaseName();
        // Null database or collection names simply add no DATABASE or COLLECTION option.
        if (dbName != null) {
            options.addOption(dumpClient.createOption(ToolOption.DATABASE, dbName));
        }
        String collectionName = source.getCollectionName();
        if (collectionName != null) {
            options.addOption(dumpClient.createOption(ToolOption.COLLECTION, collectionName));
        }

        // write the query to a temporary file when the tool supports a query file
        String query = source.formatQuery();
        if (query != null) {
            File f = null;
            // The query is written to a temp file only when the dump client supports the
            // query-file flag; otherwise f stays null and no query option is added.
            if (dumpClient.supportsFlag(ToolOption.QUERY_FILE.getFlag())) {
                try {
                    f = TextUtils2.writeTempFile(query, "mongodump_query_", ".json");
                    // deleteOnExit leaves the file in place for the tool and removes it when the
                    // JVM exits.
                    f.deleteOnExit();
                } catch (Exception e) {
                    // On failure, a file that was already created is deleted before the original
                    // exception is rethrown; a failed delete is only logged.
                    try {
                        if (f != null) {
                            Files.delete(f.toPath());
                            Logger.debug("Deleted temporary {0}: {1}", ToolOption.QUERY_FILE.getFlag(), f);
                        }
                    } catch (Exception e2) {
                        Logger.warn(e2, "Failed to delete temporary {0}: {1}", ToolOption.QUERY_FILE.getFlag(), f);
                    }
                    throw e;
                }
            }
            if (f != null) {
                options.addOption(dumpClient.createOption(ToolOption.QUERY_FILE, f.getAbsolutePath()));
            }
        }

        return options;
    }

    @Override
    public String fileExtension() {
        // Only the BSON archive format gets the ".agz" extension; a folder dump has none.
        return exportFormat == app.utils.export.ExportFormat.BSON_ARCHIVE ? ".agz" : "";
    }

    @Override
    protected Document unitDetails() {
        return null;
    }

    public app.utils.export.ExportFormat getFormat2() {
        return exportFormat;
    }

    public void setFormat(app.utils.export.ExportFormat exportFormat) {
        this.exportFormat = exportFormat;
    }

    @Override
    public boolean hasValidSource() {
        // The BSON folder format reports false here, and every other format reports true.
        return exportFormat != app.utils.export.ExportFormat.BSON_FOLDER;
    }

    public Map<ToolOption, String> getOtherOptions() {
        return otherOptions;
    }

    /**
     * Stores the flag with a null value, replacing any value already set for it.
     */
    public void addOption(ToolOption toolOption) {
        otherOptions.put(toolOption, null);
    }

    public void removeOption(ToolOption toolOption) {
        otherOptions.remove(toolOption);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("exportFormat", exportFormat.name());
        // Only the option names are saved; their values are dropped.
        List otherOptionList = getOtherOptions().keySet().stream().map(Enum::name).collect(Collectors.toList());
        map.put("otherOptions", otherOptionList);
        return map;
    }

    public static MongoDumpExport fromMap(UUID id, ExportSource source, ExportDestination target, Map map14) {
        app.utils.export.ExportFormat exportFormat = app.utils.export.ExportFormat.valueOf((String) map14.get("exportFormat"));
        Map<ToolOption, String> otherOptions = new HashMap<>();
        List otherOptionsArr = (List) map14.get("otherOptions");
        // Each saved name is mapped back with ToolOption.valueOf, which throws for a name that is
        // not in the enum.
        for (String otherOption : (List<String>) otherOptionsArr) {
            otherOptions.put(ToolOption.valueOf(otherOption), null);
        }
        return new MongoDumpExport(id, source, target, exportFormat, otherOptions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MongoDumpExport that = (MongoDumpExport) o;
        return exportFormat == that.exportFormat && Objects.equals(otherOptions, that.otherOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), exportFormat, otherOptions);
    }
}
