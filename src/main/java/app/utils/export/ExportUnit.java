/*
 * Base for export units that are also content sources. parseUnit picks the concrete subclass from
 * the map's typeId entry and delegates to its fromMap.
 */
package app.utils.export;

import java.util.Map;

public abstract class ExportUnit implements ContentSource {

    protected final static String TYPE_ID_KEY = "typeId";

    public abstract String toDisplayString();
    public abstract Map<String, Object> toMap();

    public static ExportUnit parseUnit(Map<String, Object> unitMap) {
        // An unknown or missing typeId, or any exception while parsing, yields null instead of an
        // error, so callers must check for null.
        try {
            String typeId = (String) unitMap.get(TYPE_ID_KEY);
            if(FileContentSource.typeId().equals(typeId)) {
                return FileContentSource.fromMap(unitMap);
            }
            if(ClipboardContentSource.typeId().equals(typeId)) {
                return ClipboardContentSource.fromMap(unitMap);
            }
            return null;
        } catch(Exception x) {
            return null;
        }
    }

    public abstract String getType();
}
