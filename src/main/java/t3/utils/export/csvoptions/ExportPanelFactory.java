/*
 * Builds the options panel that matches an export unit's format. Each case casts the unit to that
 * format's unit class and passes the same callbacks and suppliers through unchanged. Each of the
 * six handled formats maps to one panel class, and any other format yields null, so callers must
 * check for null before using the tab. The casts assume the unit's class agrees with its reported
 * format; a mismatch throws ClassCastException.
 */
package t3.utils.export.csvoptions;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import t3.utils.export.task.CollectionExportUnit;
import t3.utils.export.task.CsvExportUnit;
import t3.utils.export.task.ExcelExport;
import t3.utils.export.task.ExportItem;
import t3.utils.export.task.JsonExportUnit;
import t3.utils.export.task.MongoDumpExport;
import t3.utils.export.task.SqlExportUnit;

/**
 * Creates export format panels.
 */
public class ExportPanelFactory {

    /**
     * Both change actions, the data source function, the two suppliers and the result consumer go
     * to the panel as given; the factory keeps none of them.
     */
    public static ExportUnitTab createPanel(
            Composite parent,
            ExportItem exportUnit,
            Runnable preChangeAction,
            Runnable postChangeAction,
            Function dataSourceFunction,
            Supplier descriptionSupplier,
            Supplier statusSupplier,
            Consumer resultConsumer) {
        // The switch runs on the unit's own format, so the cast in each case is tied to that
        // format.
        switch (exportUnit.getFormat()) {
        case JSON:
            return new JsonExportOptionsPage(
                parent,
                (JsonExportUnit)exportUnit,
                preChangeAction,
                postChangeAction,
                dataSourceFunction,
                descriptionSupplier,
                statusSupplier,
                resultConsumer);
        case CSV:
            return new CsvOptionsPanel(
                parent,
                (CsvExportUnit)exportUnit,
                preChangeAction,
                postChangeAction,
                dataSourceFunction,
                descriptionSupplier,
                statusSupplier,
                resultConsumer);
        case EXCEL:
            return new ExportSettingsPanel(
                parent,
                (ExcelExport)exportUnit,
                preChangeAction,
                postChangeAction,
                dataSourceFunction,
                descriptionSupplier,
                statusSupplier,
                resultConsumer);
        case MONGODUMP:
            return new MongoDumpOptionsPage(
                parent,
                (MongoDumpExport)exportUnit,
                preChangeAction,
                postChangeAction,
                dataSourceFunction,
                descriptionSupplier,
                statusSupplier,
                resultConsumer);
        case COLLECTION:
            return new ExportModeTab(
                parent,
                (CollectionExportUnit)exportUnit,
                preChangeAction,
                postChangeAction,
                dataSourceFunction,
                descriptionSupplier,
                statusSupplier,
                resultConsumer);
        case SQL:
            return new ArchiveSection(
                parent, 
                (SqlExportUnit)exportUnit,
                preChangeAction,
                postChangeAction,
                dataSourceFunction,
                descriptionSupplier,
                statusSupplier,
                resultConsumer);
        // A format not listed here is not reported as an error; the caller receives null.
        default:
            return null;
        }
    }

}
