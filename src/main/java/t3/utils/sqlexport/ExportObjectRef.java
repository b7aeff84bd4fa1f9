/*
 * An immutable pairing of a ColumnInfo, a UUID and a default-type flag, which converts to and from
 * a plain map for storage.
 */
package t3.utils.sqlexport;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ExportObjectRef {
    private UUID identifier;
    private boolean defaultType;
    private t3.veltavio.tosql.ColumnInfo object;

    public ExportObjectRef(t3.veltavio.tosql.ColumnInfo object, UUID identifier, boolean defaultType) {
        this.object = object;
        this.identifier = identifier;
        this.defaultType = defaultType;
    }

    public t3.veltavio.tosql.ColumnInfo getObject() {
        return object;
    }

    public UUID getIdentifier() {
        return identifier;
    }

    public boolean isDefaultType() {
        return defaultType;
    }

    /**
     * fromMap reads back the keys "object", "identifier" and "defaultType". The UUID is stored in
     * its string form. A null object or identifier throws NullPointerException here.
     */
    public Map toMap() {
        Map map = new HashMap<>();
        map.put("object", object.toMap());
        map.put("identifier", identifier.toString());
        map.put("defaultType", defaultType);
        return map;
    }

    /**
     * Reverses toMap. A missing "defaultType" throws NullPointerException when it is unboxed, and
     * a malformed identifier makes UUID.fromString throw IllegalArgumentException.
     */
    public static ExportObjectRef fromMap(Map map) {
        t3.veltavio.tosql.ColumnInfo obj = t3.veltavio.tosql.ColumnInfo.fromMap((Map) map.get("object"));
        UUID identifier = UUID.fromString((String) map.get("identifier"));
        boolean defaultType = (boolean) map.get("defaultType");
        return new ExportObjectRef(obj, identifier, defaultType);
    }
}
