package t3.utils.export.csvoptions;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import t3.utils.export.item.CollectionExportItem;
import t3.utils.export.item.CsvExportItem;
import t3.utils.export.item.ExcelExportItem;
import t3.utils.export.item.ExportItem;
import t3.utils.export.item.JsonExportItem;
import t3.utils.export.item.MongoDumpExportItem;
import t3.utils.export.item.SqlExportItem;

/**
 * Creates export format panels.
 */
public class ExportPanelFactory {

    /**
     * Returns the options tab for the unit's format, casting the unit to the matching item type;
     * an unlisted format returns null.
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
        // The unit's item class must match its format, or the cast throws ClassCastException.
        switch (exportUnit.getFormat()) {
        case JSON:
            return new JsonExportOptionsPage(
                parent,
                (JsonExportItem)exportUnit,
                preChangeAction,
                postChangeAction,
                dataSourceFunction,
                descriptionSupplier,
                statusSupplier,
                resultConsumer);
        case CSV:
            return new CsvOptionsPanel(
                parent,
                (CsvExportItem)exportUnit,
                preChangeAction,
                postChangeAction,
                dataSourceFunction,
                descriptionSupplier,
                statusSupplier,
                resultConsumer);
        case EXCEL:
            return new ExportSettingsPanel(
                parent,
                (ExcelExportItem)exportUnit,
                preChangeAction,
                postChangeAction,
                dataSourceFunction,
                descriptionSupplier,
                statusSupplier,
                resultConsumer);
        case MONGODUMP:
            return new MongoDumpOptionsPage(
                parent,
                (MongoDumpExportItem)exportUnit,
                preChangeAction,
                postChangeAction,
                dataSourceFunction,
                descriptionSupplier,
                statusSupplier,
                resultConsumer);
        case COLLECTION:
            return new ExportModeTab(
                parent,
                (CollectionExportItem)exportUnit,
                preChangeAction,
                postChangeAction,
                dataSourceFunction,
                descriptionSupplier,
                statusSupplier,
                resultConsumer);
        case SQL:
            return new ArchiveSection(
                parent, 
                (SqlExportItem)exportUnit,
                preChangeAction,
                postChangeAction,
                dataSourceFunction,
                descriptionSupplier,
                statusSupplier,
                resultConsumer);
        default:
            return null;
        }
    }

}
