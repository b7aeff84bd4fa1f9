package app.utils.sqlexport.mongomappings;

import java.util.List;

/**
 * Told when a mapping of a schema changed, with the mappings whose SQL definition changed.
 */
public interface SchemaMappingListener {
    /**
     * Receives the edited mapping and the mappings whose SQL definition changed as a result.
     */
    void mappingChanged(FieldMapping changed, List<FieldMapping> modified);
}
