package t3.eldanex.gui.migration2;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import app.veltavio.SqlFieldTypes;
import t3.veltavio.schema.SqlColumn;
import app.utils.document.FieldType;
import app.utils.mongoimport.ColumnRef;
import app.utils.mongoimport.NameSanitizer;

class FieldEditorState {
    final List<ColumnRef> items; // the columns to choose from
    final Function<ColumnRef, SqlColumn> resolver;

    boolean changed;  // true if user has made at least one edit

    Set<String> reserved; // reserved names
    ColumnRef source;     // source mapping
    FieldType type;       // target type
    String name; // name of mapped field; must not be reserved
    boolean nameEditable = true; // false where the value has no name of its own (array content)

    /**
     * Initialize field editor state. The first choice is the initial source;
     * the target type is resolved from its column against the basic field types.
     *
     * @param choices a {@link List<ColumnRef>} representing the choices for this control
     * @param resolver a Function for obtaining the underlying {@link SqlColumn} for a {@link ColumnRef}
     */
    public FieldEditorState(List<ColumnRef> choices, Function<ColumnRef, SqlColumn> resolver) {
        this.items = choices;
        this.resolver = resolver;

        changed = false;

        // Nothing is reserved at construction, so the first name is derived without conflicts.
        reserved = Collections.emptySet();
        // Choices must not be empty, or get(0) throws IndexOutOfBoundsException.
        source = choices.get(0);
        type = SqlFieldTypes.resolveFieldType(resolver.apply(source), SqlFieldTypes.basicFieldTypes);
        name = NameSanitizer.uniqueName(source.getColumnName(), reserved);
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setReservedNames(Set<String> names) {
        // The set is copied, so later changes to the caller's set do not affect this state.
        reserved = new HashSet<>(names);
        // The name is regenerated only when it clashes, so a user-chosen name survives if it is
        // still free.
        if (names.contains(name)) {
            name = NameSanitizer.uniqueName(source.getColumnName(), names);
        }
    }

    public void setSource(ColumnRef item) {
        // Type and name are left as they were when the source changes.
        this.source = item;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public void setName(String name) {
        // The name is not checked against the reserved set here.
        this.name = name;
    }
}
