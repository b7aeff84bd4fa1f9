/*
 * Shows the description of an export unit's drop-table method from its schema mapping. It returns
 * null when the unit or its mapping is absent.
 */
package t3.eldanex.gui.migration;

import t3.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.mongomappings.SqlSchemaMapping;

class DescriptionLabelProvider extends ColumnLabelProviderBase {
    final MigrationToSqlTab table;
    final ExportContext host;

    DescriptionLabelProvider(ExportContext host, MigrationToSqlTab table) {
        super(host);
        this.host = host;
        this.table = table;
    }

    @Override
    public String getText(Object element) {
        ExportUnit u = (ExportUnit) element;

        if (u == null) {
            return null;
        }
        SqlSchemaMapping m = u.getMongoSchemaMapping();
        if (m == null) {
            return null;
        }
        // String.valueOf turns a null description into the text "null".
        return String.valueOf(m.getDropTableMethod().getDescription());
    }
}
