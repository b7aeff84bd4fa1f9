/*
 * Builds a new export unit with default settings in the requested format for a given source. Every
 * branch uses the no-argument constructor and then setSource, which also creates the masking unit.
 * SQL units take their table name from the source and collection units get a default destination,
 * while the other formats leave the target unset.
 */
package t3.utils.export.task;

import t3.utils.export.source.ExportFormat;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.model.ExportTargetDatabase;
import t3.utils.export.source2.ExportSource;

public class ExportUnitFactory {

    public static ExportItem create(ExportSource source, ExportFormat format) {
        switch (format) {
            case MONGODUMP:
                MongoDumpExport mongoDumpExport = new MongoDumpExport();
                mongoDumpExport.setSource(source);
                return mongoDumpExport;
            case JSON:
                JsonExportUnit jsonExportUnit = new JsonExportUnit();
                jsonExportUnit.setSource(source);
                return jsonExportUnit;
            case CSV:
                CsvExportUnit csvExportUnit = new CsvExportUnit();
                csvExportUnit.setSource(source);
                return csvExportUnit;
            case SQL:
                SqlExportUnit sqlExportUnit = new SqlExportUnit();
                sqlExportUnit.setSource(source);
                // The table name defaults to the source's table name key.
                sqlExportUnit.getSqlOptions().tableName = source.getTableNameKey();
                return sqlExportUnit;
            case COLLECTION:
                CollectionExportUnit collectionExportUnit = new CollectionExportUnit();
                collectionExportUnit.setSource(source);
                // Targets the same connection and database and appends "_exported" to the
                // collection name, so orders becomes orders_exported.
                collectionExportUnit.setTarget(new ExportDestination(
                    new ExportTargetDatabase(
                        source.getConnectionId(),
                        source.getDatabaseName(),
                        source.getCollectionName() + "_exported"
                    )));
                return collectionExportUnit;
            case EXCEL:
                ExcelExport excelExport = new ExcelExport();
                excelExport.setSource(source);
                return excelExport;
            default:
                // Reached for any format that has no branch above.
                throw new IllegalStateException("Export unit creation for " + format + " undefined.");
        }
    }
}
