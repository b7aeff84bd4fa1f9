/*
 * Holds a column's abstract SqlType plus an optional custom native type string, where an empty
 * string means no custom type. toMap and fromMap convert it to and from a map with "type" and
 * "customString" keys, storing the enum by its name, and copy builds a new instance with the same
 * two values.
 */
package t3.veltavio.tosql;

import java.util.HashMap;
import java.util.Map;

public class ColumnInfo {

    private SqlType sqlType;
    private String customString = "";

    public ColumnInfo(SqlType sqlType) {
        this.sqlType = sqlType;
    }

    public ColumnInfo(SqlType type, String customString) {
        this(type);
        this.customString = customString;
    }

    /**
     * SqlType's dialect methods check this to decide whether to use the custom string verbatim
     * instead of their own mapping.
     */
    public boolean hasCustomString() {
        return !customString.isEmpty();
    }

    public SqlType getSqlType() {
        return sqlType;
    }

    public void setSqlType(SqlType sqlType) {
        this.sqlType = sqlType;
    }

    public String getCustomString() {
        return customString;
    }

    public void setCustomString(String customString) {
        this.customString = customString;
    }

    public void clearCustomString() {
        customString = "";
    }

    public ColumnInfo copy() {
        return new ColumnInfo(sqlType, customString);
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("type", sqlType.name());
        map.put("customString", customString);
        return map;
    }

    public static ColumnInfo fromMap(Map map) {
        // valueOf throws IllegalArgumentException for a name that is not a SqlType constant.
        SqlType type = SqlType.valueOf((String)map.get("type"));
        String customString = (String)map.get("customString");
        return new ColumnInfo(type, customString);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ColumnInfo) {
            ColumnInfo that = (ColumnInfo)obj;
            // Both fields must match, so INT64 with no custom string differs from INT64 with
            // "BIGINT UNSIGNED".
            return sqlType.equals(that.sqlType) && customString.equals(that.customString);
        }
        return false;
    }
}
