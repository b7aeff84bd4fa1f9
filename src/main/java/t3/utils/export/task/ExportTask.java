package t3.utils.export.task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ViewerBuilder;
import app.task2.DataMaskingUtils;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source2.ExportSource;
import t3.utils.importexport.IoResolver;
import t3.utils.export.sink.ExportSink;
import t3.utils.export.sink.SourcedSink;
import t3.utils.export.writers.ExportWriter;

/**
 * Base for exports that write through an ExportWriter into an output resolved from the target's
 * container.
 */
public abstract class ExportTask extends ExportItem {
    public ExportTask(ExportFormat sourceFormat) {
        super(sourceFormat);
    }

    public ExportTask(UUID id, ExportSource source, ExportDestination target, boolean fromExplorer, String details, ExportFormat sourceFormat, boolean useSampling) {
        super(id, source, target, fromExplorer, details, sourceFormat, useSampling);
    }

    /**
     * Creates a sink writing this item's data to the output resolved for the target's container,
     * applying data masking rules when enabled.
     * @param target target whose container selects the output
     * @param paths resolves an ExportUnit to its output
     * @return the sink for the resolved output
     */
    public final ExportSink exportNode(ExportDestination target, IoResolver paths) {
        // createWriter is called again on every exportNode call.
        SourcedSink sourceKind = new SourcedSink(createWriter(), paths.resolveIo(target.getContainer()));

        List rules = new ArrayList<>();
        // Uses the same masking conditions as ExcelExport.exportTo. If any condition is unmet, the
        // list stays empty and no rules are applied.
        if (dataMasking != null && dataMasking.getMapping() != null && DataMaskingUtils.isUltimateFeatureEnabled() && isDataMaskingEnabled()) {
            rules = dataMasking.getMapping().getFields();
        }
        return ViewerBuilder.create(sourceKind, rules, null).withReadOnly().build();
    }

    /** @return this item's {@see ExportWriter} */
    protected abstract ExportWriter createWriter();
}
