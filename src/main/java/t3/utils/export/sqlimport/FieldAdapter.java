package t3.utils.export.sqlimport;

import t3.veltavio.settings.AliasedFieldDescriptor;
import app.utils.document.FieldType;

/**
 * Presents a column item as an aliased field. The column name is the display name and the target
 * name is the field's name.
 */
class FieldAdapter implements AliasedFieldDescriptor {

    private final SqlImportTab dialog;
    private final SqlColumnItem field;

    FieldAdapter(SqlImportTab dialog, SqlColumnItem field) {
        this.dialog = dialog;
        this.field = field;
    }

    @Override
    public String getDisplayName() {
        return field.getColumnName();
    }

    @Override
    public FieldType getType() {
        return field.getFieldType();
    }

    @Override
    public String getName() {
        return field.getTargetName();
    }
}
