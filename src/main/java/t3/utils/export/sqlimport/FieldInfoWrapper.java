/*
 * Presents an AliasedFieldDescriptor as a fixed, read-only SqlColumnItem row: never editable,
 * always selected, never a primary key, with no target SQL type. Column name, target name and
 * field type come from the descriptor's display name, name and type.
 */
package t3.utils.export.sqlimport;

import t3.veltavio.settings.AliasedFieldDescriptor;
import t3.veltavio.schema.SqlType2;
import app.utils.document.FieldType;

class FieldInfoWrapper implements SqlColumnItem {

    private final SqlColumnListProvider owner;
    private final AliasedFieldDescriptor descriptor;

    FieldInfoWrapper(SqlColumnListProvider owner, AliasedFieldDescriptor descriptor) {
        this.owner = owner;
        this.descriptor = descriptor;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return true;
    }

    @Override
    public boolean isPrimaryKey() {
        return false;
    }

    @Override
    public String getColumnName() {
        return descriptor.getDisplayName();
    }

    @Override
    public SqlType2 getTargetType() {
        // Callers reading the target type of these rows get null.
        return null;
    }

    @Override
    public String getTargetName() {
        return descriptor.getName();
    }

    @Override
    public FieldType getFieldType() {
        return descriptor.getType();
    }
}
