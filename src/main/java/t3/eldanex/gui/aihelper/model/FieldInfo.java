package t3.eldanex.gui.aihelper.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Metadata for a single MongoDB field inferred during schema analysis.
 *
 * <p>Captures the field name, BSON type, and whether the user has selected
 * the field for inclusion in the AI Helper's natural-language context.
 */
public class FieldInfo {
    private final String fieldName;
    private final String fieldType;
    /**
     * New fields start selected, so every field is included in the prompt until it is explicitly
     * deselected.
     */
    private boolean selected=Boolean.TRUE;

    public FieldInfo(String fieldName, String fieldType) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    /** Return the field name. */
    public String getFieldName() {
        return fieldName;
    }

    /** Return the inferred field type. */
    public String getFieldType() {
        return fieldType;
    }

    /** Return whether the field is selected for AI prompt context. */
    public boolean isSelected() {
        return selected;
    }

    /** Set whether the field is selected for AI prompt context. */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Render the field in the prompt context shape. */
    @Override
    public String toString() {
        return fieldName + "(" + fieldType + ")";
    }

    public FieldInfo copy() {
        FieldInfo fieldInfo = new FieldInfo(fieldName, fieldType);
        fieldInfo.setSelected(selected);
        return fieldInfo;
    }

    /** Convert this field metadata into the persisted map representation. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("fieldName", fieldName);
        map.put("fieldType", fieldType);
        map.put("isSelected", selected);
        return map;
    }

    /** Rebuild field metadata from the persisted map representation. */
    public static FieldInfo fromMap(Map<String, Object> map) {
        if (map == null) return null;
        // Both name and type must be present, otherwise the result is null. A missing or
        // non-Boolean "isSelected" keeps the default of true.
        if (map.containsKey("fieldName") && map.containsKey("fieldType")) {
            String fieldName = (String) map.get("fieldName");
            String fieldType = (String) map.get("fieldType");
            FieldInfo fieldInfo = new FieldInfo(fieldName, fieldType);
            if (map.containsKey("isSelected")) {
                Object selectedValue = map.get("isSelected");
                if (selectedValue instanceof Boolean) {
                    fieldInfo.setSelected((Boolean) selectedValue);
                }
            }
            return fieldInfo;
        }
        return null;
    }
}
