/*
 * Minimal view of a field: its name and its document field type.
 */
package t3.veltavio.settings;

import app.utils.document.FieldType;

public interface FieldDescriptor {
    FieldType getType();
    String getName();
}
