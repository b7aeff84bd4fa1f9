/*
 * Mutable row model for one SQL column in the import options table. The primary-key flag, column
 * name and SQL type are fixed at construction. The selected flag, target field name and field type
 * change as the user edits the row, or when SqlColumnEntryList.merge applies saved field
 * descriptors.
 */
package t3.utils.export.sqlimport;

import app.utils.document.FieldType;
import t3.veltavio.schema.SqlType2;

class SqlColumnEntry implements SqlColumnItem {
    private boolean selected;
    private final boolean primaryKey;
    private final String columnName;
    private final SqlType2 targetType;
    private String targetName;
    private FieldType fieldType;

    public SqlColumnEntry(boolean selected,
                          boolean primaryKey,
                          String columnName,
                          SqlType2 targetType,
                          String targetName,
                          FieldType fieldType) {
        this.selected = selected;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
        this.targetType = targetType;
        this.targetName = targetName;
        this.fieldType = fieldType;
    }

    /**
     * Every entry reports editable. The check-state provider therefore never grays an entry, and
     * the non-editable guards in SqlImportTab never veto one.
     */
    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public SqlType2 getTargetType() {
        return targetType;
    }

    @Override
    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    @Override
    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }
}
