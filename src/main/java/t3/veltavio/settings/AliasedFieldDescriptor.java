package t3.veltavio.settings;

/**
 * A field descriptor that allows a different name to be displayed in the SQL columns, rather than
 * the name as reported for the field.
 */
public interface AliasedFieldDescriptor extends FieldDescriptor {
    /**
     * The name used for the SQL column instead of the field's reported name.
     */
    String getDisplayName();
}
