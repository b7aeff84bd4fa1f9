/*
 * Collects the settings for a SQL export: table, schema and database names, whether DROP and
 * CREATE TABLE statements and an automatic primary key are emitted, the SQL format, and the column
 * trees. readFrom and writeTo exchange the scalar settings with a KeyValueStore, while toMap and
 * fromMap carry everything, including the trees. fromMap also converts an older map layout that
 * stored field mappings instead of a column tree.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import app.veltavio.SqlFormat;
import t3.utils.export.tree.ColumnDef;
import app.utils.settings.KeyValueStore;

public class SqlExportOptions {

    public ColumnDef fields;
    /**
     * Column tree rebuilt by fromMap from a saved map, either its oldFields entry or the older
     * field mappings; equals and hashCode ignore it.
     */
    public ColumnDef oldFields;
    public String tableName = "table_name";
    public String schemaName = null;
    public String databaseName = null;
    public boolean useDropTableStmt = true;
    public boolean useCreateTableStmt = true;
    public boolean useAutoPrimaryKey = false;
    /**
     * Defaults to the first entry of SqlFormat.availableExportFormats(), which getSqlFormat also
     * falls back to when this field is null.
     */
    public SqlFormat sqlFormat = SqlFormat.availableExportFormats().get(0);

    public SqlExportOptions(KeyValueStore cfg) {
        readFrom(cfg);
    }

    public SqlExportOptions() {
    }

    public SqlFormat getSqlFormat() {
        return sqlFormat != null ? sqlFormat : SqlFormat.availableExportFormats().get(0);
    }

    public void setFields(ColumnDef fields) {
        this.fields = fields;
    }

    /**
     * A null store leaves every default in place.
     */
    private void readFrom(KeyValueStore cfg) {
        if (cfg != null) {
            tableName = cfg.getProperty("tableName", tableName);
            useCreateTableStmt = cfg.getBoolean("useCreateTableStmt", useCreateTableStmt);
            useDropTableStmt = cfg.getBoolean("useDropTableStmt", useDropTableStmt);
            useAutoPrimaryKey = cfg.getBoolean("useAutoPrimaryKey", useAutoPrimaryKey);
            // -1 marks the older integer index as absent. A stored index is clamped into range, so
            // with three formats 7 selects index 2 and -4 selects index 0. The key is then deleted
            // from the store, so it is read only once.
            int sqlFormatIndex = cfg.getInt("sqlFormatIndex", -1);
            if (sqlFormatIndex != -1) {
                sqlFormat = SqlFormat.availableExportFormats()
                        .get(Math.max(0, Math.min(SqlFormat.availableExportFormats().size() - 1,
                                sqlFormatIndex)));
                cfg.remove("sqlFormatIndex");
            }
            // Read after the index, so a non-blank format name overrides it; SqlFormat.valueOf
            // throws IllegalArgumentException for an unknown name.
            String sqlFormatStr = cfg.getProperty("sqlFormat", null);
            if (!StringUtils.isBlank(sqlFormatStr)) {
                sqlFormat = SqlFormat.valueOf(sqlFormatStr);
            }
           schemaName = cfg.getProperty("schemaName", schemaName);
        }
    }

    /**
     * Stores the format under "sqlFormat", the key that readFrom gives precedence to.
     */
    public void writeTo(KeyValueStore cfg) {
        if (cfg != null) {
            cfg.put("tableName", tableName);
            cfg.setObject("useCreateTableStmt", useCreateTableStmt);
            cfg.setObject("useDropTableStmt", useDropTableStmt);
            cfg.setObject("useAutoPrimaryKey", useAutoPrimaryKey);
            cfg.setObject("sqlFormat", sqlFormat);
            cfg.put("schemaName", schemaName);
            cfg.put("databaseName", databaseName);
        }
    }


    /**
     * sqlFormat must be non-null here because name() is called on it directly; null trees are
     * written as null entries.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("tableName", tableName);
        map.put("useCreateTableStmt", useCreateTableStmt);
        map.put("useDropTableStmt", useDropTableStmt);
        map.put("useAutoPrimaryKey", useAutoPrimaryKey);
        map.put("sqlFormat", sqlFormat.name());
        map.put("schemaName", schemaName);
        map.put("databaseName", databaseName);
        map.put("fields", this.fields == null ? null : this.fields.toMap());
        map.put("oldFields", this.oldFields == null ? null : this.oldFields.toMap());

        return map;
    }

    /**
     * The three boolean keys must be present because they are unboxed, and sqlFormat must hold a
     * valid constant name.
     */
    public static SqlExportOptions fromMap(Map<String, Object> map) {
        String tableName = (String) map.get("tableName");
        boolean useCreateTableStmt = (boolean) map.get("useCreateTableStmt");
        boolean useDropTableStmt = (boolean) map.get("useDropTableStmt");
        boolean useAutoPrimaryKey = (boolean) map.get("useAutoPrimaryKey");
        SqlFormat sqlFormat = SqlFormat.valueOf((String) map.get("sqlFormat"));
        String schemaName = (String) map.get("schemaName");
        String databaseName = (String) map.get("databaseName");
        ColumnDef oldFields = null;
        // Older layout: each fieldMappings entry, keyed by column path, becomes a checked,
        // non-custom SQLFieldTreeEntry whose typeName comes from the mapping's "type" value. A map
        // that has both layouts uses this one and ignores oldFields.
        if (map.containsKey("selectedFields") &&
                map.containsKey("fieldMappings")) {
            Map<String, Map<String, Object>> fieldMappings =
                    (Map<String, Map<String, Object>>) map.get("fieldMappings");
            Map<String, Object> columnDefMap = new HashMap<>();
            columnDefMap.put("type", "SQLFieldTreeEntry");
            List<Map<String, Object>> treeEntries = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> entry : fieldMappings.entrySet()) {
                Map<String, Object> map1 = new HashMap<>();
                map1.put("path", entry.getKey());
                map1.put("isChecked", true);
                map1.put("isCustom", false);
                map1.put("mapping", entry.getValue());
                map1.put("typeName", entry.getValue().get("type"));
                treeEntries.add(map1);
            }
            columnDefMap.put("treeEntries", treeEntries);
            oldFields = ColumnDef.fromMap(columnDefMap);
        } else if (map.containsKey("oldFields")) {
            oldFields = ColumnDef.fromMap((Map<String, Object>) map.get("oldFields"));
        }
        ColumnDef fields = null;
        if (map.containsKey("fields")) {
            fields = ColumnDef.fromMap((Map<String, Object>) map.get("fields"));
        }
        SqlExportOptions options = new SqlExportOptions();
        options.tableName = tableName;
        options.useCreateTableStmt = useCreateTableStmt;
        options.useDropTableStmt = useDropTableStmt;
        options.useAutoPrimaryKey = useAutoPrimaryKey;
        options.sqlFormat = sqlFormat;
        options.schemaName = schemaName;
        options.databaseName = databaseName;
        options.fields = fields;
        options.oldFields = oldFields;
        return options;
    }

    /**
     * Column trees are compared only when this object has one: their descendants must match in
     * number, and each pair, in order, must pass adopt. The table, schema and database names, the
     * three flags and sqlFormat must also match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SqlExportOptions that = (SqlExportOptions) o;
        boolean allFieldsEqual = true;
        if (fields != null && that.fields == null) {
            allFieldsEqual = false;
        } else if (fields != null) {
            List<ColumnDef> all0 = fields.getAllDescendants();
            List<ColumnDef> all1 = ((SqlExportOptions) o).fields.getAllDescendants();
            if (all0.size() != all1.size()) {
                allFieldsEqual = false;
            } else {
                for (int i = 0; i < all0.size(); i++) {
                    if (!all0.get(i).adopt(all1.get(i))) {
                        allFieldsEqual = false;
                        break;
                    }
                }
            }

        }
        return useDropTableStmt == that.useDropTableStmt &&
                useCreateTableStmt == that.useCreateTableStmt &&
                useAutoPrimaryKey == that.useAutoPrimaryKey &&
                allFieldsEqual &&
                Objects.equals(tableName, that.tableName) &&
                Objects.equals(schemaName, that.schemaName) &&
                Objects.equals(databaseName, that.databaseName) &&
                sqlFormat == that.sqlFormat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fields, tableName, schemaName, databaseName,
                useDropTableStmt, useCreateTableStmt,
                useAutoPrimaryKey, sqlFormat);
    }
}
