/*
 * Holds the SqlType, the DDL type text used in a column definition, and a display string that can
 * differ from it. For example, JSON stored as TEXT displays as "TEXT (JSON)".
 */
package t3.veltavio.tosql;

public class SqlTypeDefinition {

    private final String definition;
    private final String displayString;

    final SqlType type;

    SqlTypeDefinition(SqlType type, String definition) {
        // When no separate label is given, the display string equals the definition.
        this(type, definition, definition);
    }

    SqlTypeDefinition(SqlType type, String definition, String displayString) {
        this.type = type;
        this.definition = definition;
        this.displayString = displayString;
    }

    public String getDefinition() {
        return definition;
    }

    public String getDisplayString() {
        return displayString;
    }

}
