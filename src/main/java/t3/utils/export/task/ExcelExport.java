/*
 * Configures an Excel export: it keeps ExcelOptions whose sheet title follows the source's
 * collection name, takes the file extension from the chosen Excel format and builds an ExcelSink
 * for a given path. Field masking rules from the data-masking mapping are applied to that sink
 * only when masking is configured, the ultimate feature is on and masking is enabled for this
 * item. Options are serialized under "excelOptions" beside the superclass map.
 */
package t3.utils.export.task;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ViewerBuilder;
import app.task2.DataMaskingUtils;
import t3.utils.export.formatoptions.ExcelOptions;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.sink.ExcelSink;
import t3.utils.export.sink.ExportSink;

public class ExcelExport extends ExportItem {
    private ExcelOptions excelOptions = new ExcelOptions();

    public ExcelExport() {
        super(ExportFormat.EXCEL);
    }

    public ExcelExport(UUID id, ExportSource source, ExportDestination target, boolean fromExplorer, String details, ExcelOptions excelOptions, boolean useSampling) {
        super(id, source, target, fromExplorer, details, ExportFormat.EXCEL, useSampling);
        this.excelOptions = excelOptions;
        // The sheet title is taken from the source; setSource repeats this so the title tracks
        // source changes.
        this.excelOptions.setSheetTitle(source.getCollectionName());
    }

    @Override
    public String fileExtension() {
        return excelOptions.getExcelFormat().toString();
    }

    @Override
    protected Document unitDetails() {
        return null;
    }

    public ExcelOptions getExcelOptions() {
        return this.excelOptions;
    }

    /**
     * Creates a sink writing Excel output to the given path, applying data masking rules when enabled.
     *
     * @return a sink for the given path
     */
    public ExportSink exportTo(Path out) {
        // Stays an empty list, meaning no masking, unless all four masking conditions hold.
        List rules = new ArrayList<>();
        if (dataMasking != null && dataMasking.getMapping() != null && DataMaskingUtils.isUltimateFeatureEnabled() && isDataMaskingEnabled()) {
            rules = dataMasking.getMapping().getFields();
        }

        // ViewerBuilder wraps the ExcelSink with the rules and marks it read-only, and the built
        // sink is returned.
        return ViewerBuilder.create(new ExcelSink(out, excelOptions), rules, null).withReadOnly().build();
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("excelOptions", excelOptions.toMap());
        return map;
    }

    public static ExcelExport fromMap(UUID id, ExportSource source, ExportDestination target, boolean fromExplorer, String details, Map map13, boolean useSampling) {
        // Expects an "excelOptions" sub-map as written by toMap.
        return new ExcelExport(id, source, target, fromExplorer, details, ExcelOptions.fromMap((Map) map13.get("excelOptions")), useSampling);
    }

    @Override
    public void setSource(ExportSource source) {
        super.setSource(source);
        this.excelOptions.setSheetTitle(source.getCollectionName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ExcelExport that = (ExcelExport) o;
        // Equal only when the superclass state and the Excel options both match.
        return Objects.equals(excelOptions, that.excelOptions);
    }
}
