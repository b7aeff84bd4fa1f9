/*
 * Describes a JSON file export, adding three output choices to the shared unit state: the JSON
 * dialect, whether to wrap all documents in one array, and whether to put commas between
 * documents. createWriter copies these choices into a JsonOptions object for a JsonWriter, and
 * toMap stores them for fromJsonMap to read back. They also take part in equality and hashing. The
 * dialect is a different ExportFormat enum from the unit kind, which is why it is written with its
 * full name.
 */
package t3.utils.export.task;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.utils.export.writers.ExportWriter;
import t3.utils.export.writers.JsonWriter;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.source2.ExportSource;

public class JsonExportUnit extends ExportTask {

    /**
     * JSON dialect, separate from the inherited format field, which is always JSON for this class.
     */
    private app.utils.export.ExportFormat jsonFormat;
    private boolean exportAsArray;
    private boolean commasBetweenDocuments;

    /**
     * Defaults to the mongo shell dialect, writing one document after another with no array and no
     * commas.
     */
    public JsonExportUnit() {
        super(ExportFormat.JSON);
        this.jsonFormat = app.utils.export.ExportFormat.JSON_MONGO_SHELL;
        this.exportAsArray = false;
        this.commasBetweenDocuments = false;
    }

    public JsonExportUnit(
        UUID id,
        ExportSource source,
        ExportDestination target,
        boolean incremental,
        String pyloFieldName,
        app.utils.export.ExportFormat jsonFormat,
        boolean exportAsArray,
        boolean commasBetweenDocuments,
        boolean isDataMaskingEnabled
    ) {
        super(id, source, target, incremental, pyloFieldName, ExportFormat.JSON, isDataMaskingEnabled);
        this.jsonFormat = jsonFormat;
        this.exportAsArray = exportAsArray;
        this.commasBetweenDocuments = commasBetweenDocuments;
    }

    public app.utils.export.ExportFormat getJsonFormat() {
        return jsonFormat;
    }

    public void setJsonFormat(app.utils.export.ExportFormat jsonFormat) {
        this.jsonFormat = jsonFormat;
    }

    public boolean isExportAsArray() {
        return exportAsArray;
    }

    public void setExportAsArray(boolean exportAsArray) {
        this.exportAsArray = exportAsArray;
    }

    public boolean isCommasBetweenDocuments() {
        return commasBetweenDocuments;
    }

    public void setCommasBetweenDocuments(boolean commasBetweenDocuments) {
        this.commasBetweenDocuments = commasBetweenDocuments;
    }

    @Override
    public ExportWriter createWriter() {
        JsonOptions jsonOptions = new JsonOptions(this.jsonFormat);
        // exportAsArray maps to wrapInArray and commasBetweenDocuments maps to separateEntries.
        jsonOptions.wrapInArray = this.exportAsArray;
        jsonOptions.separateEntries = this.commasBetweenDocuments;
        return new JsonWriter(jsonOptions);
    }

    @Override
    public String fileExtension() {
        return ".json";
    }

    /**
     * Unlike the CSV and SQL units, this unit reports its dialect by its user-friendly string, so
     * describe() shows it under "unitSpecificDetails".
     */
    @Override
    public Document unitDetails() {
        Document document = new Document();
        document.append("jsonFormat", jsonFormat.userFriendlyString);
        return document;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // Saved by enum name and read back with valueOf, so renaming a JSON format constant makes
        // saved units unreadable.
        map.put("jsonFormat", this.jsonFormat.name());
        map.put("exportAsArray", this.exportAsArray);
        map.put("commasBetweenDocuments", this.commasBetweenDocuments);
        return map;
    }

    public static JsonExportUnit fromJsonMap(
        UUID id,
        ExportSource source,
        ExportDestination target,
        boolean incremental,
        String pyloFieldName,
        Map map,
        boolean isDataMaskingEnabled
    ) {
        // All three keys must be present: a missing boolean unboxes null and throws
        // NullPointerException, and an unknown dialect name makes valueOf throw.
        app.utils.export.ExportFormat jsonFormat = app.utils.export.ExportFormat.valueOf((String) map.get("jsonFormat"));
        boolean exportAsArray = (boolean) map.get("exportAsArray");
        boolean commasBetweenDocuments = (boolean) map.get("commasBetweenDocuments");
        return new JsonExportUnit(id, source, target, incremental, pyloFieldName, jsonFormat, exportAsArray, commasBetweenDocuments, isDataMaskingEnabled);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        JsonExportUnit that = (JsonExportUnit) o;
        // Adds the dialect and both layout flags to the base comparison.
        return exportAsArray == that.exportAsArray && commasBetweenDocuments == that.commasBetweenDocuments && jsonFormat == that.jsonFormat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), jsonFormat, exportAsArray, commasBetweenDocuments);
    }
}
