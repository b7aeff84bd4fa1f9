/*
 * Contract for anything a scheme can color: a display description and a map form tagged with type
 * and value. fromMap reverses that tag and returns null for an unknown type.
 */
package t3.utils.gui.color;

import java.util.Map;

import app.utils.document.FieldType;

public interface ColorableElement {
    String getDescription();
    Map toMap();

    public static ColorableElement fromMap(Map map) {
        String type = (String)map.get("type");
        String value = (String)map.get("value");
        if (type.equals("bsonFieldType")) {
            return FieldType.valueOf(value);
        } else if (type.equals("editorFieldType")) {
            return EditorTokenType.valueOf(value);
        }
        return null;
    }
}
