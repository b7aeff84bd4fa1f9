package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.RecordStatements;
import t3.utils.sqlexport.model.TableRef;

/**
 * The relationship of a field mapping to its SQL table: embedded in the parent's table, or a table
 * of its own, linked or not. A relationship holds the key node that gives its rows their keys.
 */
public interface Relationship extends Copyable {

    /**
     * Gives each owner its own copy, so two container mappings never share one relationship.
     */
    Relationship copyAsMapping();

    /**
     * Whether the rows go to a table of their own.
     */
    boolean isRelational();

    /**
     * Whether the own table is keyed by a generated sequence.
     */
    boolean isAutoIncrement();

    TableRef getTable();

    /**
     * The name the table of this relationship is requested under.
     */
    String getTableName();

    void setTableName(String name);

    /**
     * The field mapping this relationship belongs to.
     */
    FieldMapping getFieldMapping();

    /**
     * The field mapping whose table the rows of this relationship are written to.
     */
    FieldMapping getSourceField();

    /**
     * The key node. BaseMapping creates an automatic sequence on first bind if none was set.
     */
    MappingNode getNode();

    void setNode(MappingNode node);

    /**
     * Runs once the columns of the field are defined, for what needs them (keys, links).
     */
    void completeSchema(List statements);

    /**
     * The statements for the row of the given document. BaseMapping returns empty ones when it is
     * unbound.
     */
    RecordStatements findRecord(SqlRecordSession session, DocumentField document);

    Map toMap();

    /**
     * Tells the field mapping that the relationship changed, so its listeners learn about it.
     */
    void markDirty();

    /**
     * The mapping whose table holds the rows of an embedded relationship: the ancestor chosen for
     * it, by default its field's container. A relationship with a table of its own has none.
     */
    FieldMapping getParentMapping();

    void setParentMapping(FieldMapping parent);

    /**
     * The ancestors whose table the data of this relationship may be embedded in; empty for a
     * relationship with a table of its own.
     */
    List<FieldMapping> getAvailableParentMappings();

    /**
     * The mapping whose table this relationship refers to: its parent mapping, or else the
     * container of its field.
     */
    FieldMapping getEffectiveParentMapping();

    /**
     * The label of a mapping in the mapping editors: its path from the root, e.g. "orders.items".
     */
    static String describe(FieldMapping mapping) {
        // A null mapping gets an empty label.
        return mapping == null ? "" : mapping.getQualifiedName(".");
    }
}
