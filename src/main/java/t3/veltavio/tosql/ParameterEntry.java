/*
 * Mutable pair of a parameter description and its value, with a copy, a field-by-field match, and
 * a map form under the keys "parameterDescription" and "value" that toMap and fromMap both use.
 */
package t3.veltavio.tosql;

import java.util.HashMap;
import java.util.Map;

public class ParameterEntry {
    private String description;
    private String value;

    public ParameterEntry(String description, String value) {
        this.description = description;
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ParameterEntry copy() {
        return new ParameterEntry(description, value);
    }

    /**
     * Compares both fields with equals, so this entry's description and value must be non-null;
     * the other entry's fields may be null.
     */
    public boolean matches(ParameterEntry entry) {
        return this.description.equals(entry.getDescription()) && this.value.equals(entry.getValue());
    }

    public Map toMap() {
        var map = new HashMap();
        map.put("parameterDescription", this.description);
        map.put("value", this.value);
        return map;
    }

    /**
     * Missing keys leave the fields null, and a non-String value makes the cast throw
     * ClassCastException.
     */
    public static ParameterEntry fromMap(Map map) {
        var description = (String)map.get("parameterDescription");
        var value = (String)map.get("value");
        return new ParameterEntry(description, value);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy instead of super.clone, so CloneNotSupportedException is never
        // actually thrown.
        return copy();
    }
}
