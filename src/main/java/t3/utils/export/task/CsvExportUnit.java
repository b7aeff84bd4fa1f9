/*
 * Represents a CSV file export: it carries a CsvOptions object, passes it to a CsvWriter when a
 * writer is requested and names output with the .csv extension. toMap nests the options as their
 * own map under "csvOptions" and fromCsvMap rebuilds them from there; the options also count
 * toward equality and hashing on top of the base fields.
 */
package t3.utils.export.task;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.utils.export.writers.CsvWriter;
import t3.utils.export.writers.ExportWriter;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.source2.ExportSource;

public class CsvExportUnit extends ExportTask {

    /**
     * Starts with default options, so a unit made by the no-argument constructor can build a
     * writer before any options are set.
     */
    private CsvOptions csvOptions = new CsvOptions();

    public CsvExportUnit() {
        super(ExportFormat.CSV);
    }

    public CsvExportUnit(
        UUID id,
        ExportSource source,
        ExportDestination target,
        boolean incremental,
        String pyloFieldName,
        CsvOptions csvOptions,
        boolean isDataMaskingEnabled
    ) {
        super(id, source, target, incremental, pyloFieldName, ExportFormat.CSV, isDataMaskingEnabled);
        this.csvOptions = csvOptions;
    }

    @Override
    public ExportWriter createWriter() {
        // Each call creates a new writer from the options held at that moment.
        return new CsvWriter(this.csvOptions);
    }

    @Override
    public String fileExtension() {
        return ".csv";
    }

    public CsvOptions getCsvOptions() {
        return csvOptions;
    }

    public void setCsvOptions(CsvOptions csvOptions) {
        this.csvOptions = csvOptions;
    }

    @Override
    protected Document unitDetails() {
        // No CSV-specific details are reported, so describe() stores null under
        // "unitSpecificDetails".
        return null;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("csvOptions", this.csvOptions.toMap());
        return map;
    }

    public static CsvExportUnit fromCsvMap(
        UUID id,
        ExportSource source,
        ExportDestination target,
        boolean incremental,
        String pyloFieldName,
        Map map,
        boolean isDataMaskingEnabled
    ) {
        // Expects the nested map that toMap wrote under "csvOptions".
        return new CsvExportUnit(
            id,
            source,
            target,
            incremental,
            pyloFieldName,
            CsvOptions.fromMap((Map) map.get("csvOptions")),
            isDataMaskingEnabled
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CsvExportUnit that = (CsvExportUnit) o;
        // Options compare through their own equals, and a null on both sides counts as equal.
        return Objects.equals(csvOptions, that.csvOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), csvOptions);
    }
}
