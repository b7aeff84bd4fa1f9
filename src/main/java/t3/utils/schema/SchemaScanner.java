/*
 * Provides scan entry points for concrete scanners and merges documents into one schema tree. The
 * static merges start from an empty DocumentField2 root and feed each document through a
 * breadth-first walk. The walk finds or creates a schema node for every field path and bumps that
 * node's SchemaCounts. The limited merge shares one ScanCounter across all documents, so reaching
 * the limit ends the walk mid-document and then the document loop.
 */
package t3.utils.schema;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;

import app.utils.connman.Connection3;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import app.utils.settings.EntryOrder;

/**
 * Base class for schema scanners; also merges documents into a single schema
 * tree.
 */
public abstract class SchemaScanner {
    /**
     * Public flag returned by isActive; nothing in this class changes it.
     */
    public boolean active = true;
    public int scanCount = 0;

    public abstract void scan(Connection3 cm, String databaseName,
                              String collectionName, boolean sampled, SchemaScanHandle handle, Collection fields, int fetchTimeout,
                              EntryOrder entryOrder);

    /**
     * Forwards batchSize as the document count and uses Integer.MAX_VALUE as the fetch timeout.
     */
    public void scan(Connection3 cm, String databaseName, String collectionName,
                     int batchSize, boolean sampled, SchemaScanListener handler) {
        scan(cm, databaseName, collectionName, batchSize,
                sampled, handler, Integer.MAX_VALUE);
    }

    public abstract void scan(Connection3 cm, String databaseName,
                              String collectionName, int documentCount, boolean sampled,
                              SchemaScanListener listener, int fetchTimeout);


    public void scan(Connection3 cm, String databaseName, String collectionName,
                     int batchSize, SchemaScanListener handler) {
        scan(cm, databaseName, collectionName, batchSize, false, handler);
    }


    public boolean isActive() {
        return active;
    }

    /**
     * Builds a single schema tree from the given documents.
     */
    public static DocumentField2 merge(Collection documents,
                                       boolean skipArrayElements) {
        // Counts accumulate on this one root, so a field seen with the same type in three
        // documents ends with 3 for that type.
        DocumentField2 schema = new DocumentField2();
        for (DocumentField2 document : (Collection<DocumentField2>) documents) {
            mergeInto(schema, document, skipArrayElements);
        }
        return schema;
    }


    /**
     * Builds a single schema tree from the given documents, stopping once
     * {@code limit} nodes have been created.
     */
    public static DocumentField2 mergeLimited(Collection documents,
                                              boolean skipArrayElements, int limit) {
        DocumentField2 schema = new DocumentField2();
        // One counter spans every document, so the limit caps nodes created across the whole
        // merge, not per document.
        ScanCounter counter = new ScanCounter();
        counter.limit = limit;
        for (DocumentField2 document : (Collection<DocumentField2>) documents) {
            mergeInto(schema, document, skipArrayElements, counter);
            // The inner walk already returns at the limit; this check keeps later documents from
            // each adding one more node before their own check fires.
            if (counter.count >= limit) {
                break;
            }
        }
        return schema;
    }

    /**
     * Merges {@code other} into {@code schema}, accumulating type counts on
     * each merged node.
     */
    public static void mergeInto(DocumentField2 schema, DocumentField2 other, boolean skipArrayElements) {
        mergeInto(schema, other, skipArrayElements, null);
    }

    /**
     * Worked example with limit 3 and a document whose top-level fields are a, b, c: nodes a, b
     * and c are created in that order, the walk returns right after c is added, and c gets no
     * SchemaCounts because the counting step is never reached.
     */
    private static void mergeInto(DocumentField2 schema, DocumentField2 other,
                                  boolean skipArrayElements, ScanCounter counter) {
        // Pop takes from the front and children go to the back, so fields are handled breadth
        // first and each field before any of its children.
        LinkedList queue = new LinkedList<>();
        for (DocumentField child : (Iterable<DocumentField>) other.getChildren()) {
            queue.addLast(child);
        }
        while (!queue.isEmpty()) {
            DocumentField field = (DocumentField) queue.pop();
            List fieldPath = field.getPathNames();

            // Walks the field's path names from the root, reusing a child with the same name and
            // creating any missing node.
            ObjectField target = schema;
            String path = "";
            for (int i = 0; i < fieldPath.size(); i++) {
                String next = (String) fieldPath.get(i);
                path += next;
                if (target.hasChild(next)) {
                    target = (ObjectField) target.getChild(next);
                } else {
                    // The type comes from the field being processed, so every missing node on its
                    // path, intermediate ones included, gets that field's kind: ARRAY, OBJECT, or
                    // UNDEFINED for anything else.
                    FieldType fieldType = FieldType.UNDEFINED;
                    if (field instanceof ArrayField) {
                        fieldType = FieldType.ARRAY;
                    }
                    if (field instanceof ObjectField) {
                        fieldType = FieldType.OBJECT;
                    }
                    ObjectField createdField = new ObjectField(target, next, fieldType);
                    target.addChild(createdField);
                    target = createdField;

                    // Only newly created nodes count; matching an existing path costs nothing
                    // against the limit.
                    if (counter != null) {
                        counter.count++;
                        if (counter.count >= counter.limit) {
                            return;
                        }
                    }
                }
                if (i < fieldPath.size() - 1) {
                    path += ".";
                }
            }
            SchemaCounts schemaCounts =
                    (SchemaCounts) target.getOrCreateData(SchemaCounts.class,
                            SchemaCounts::new);
            // valueCounts tallies this field's own type and keyCounts its parent's type, each
            // starting at 1 and adding 1 per occurrence.
            schemaCounts.valueCounts.compute(field.getFieldType(),
                    (BiFunction<FieldType, Long, Long>) (type, count) -> count == null ? 1L : count + 1L);
            schemaCounts.keyCounts.compute(field.getParent().getFieldType(),
                    (BiFunction<FieldType, Long, Long>) (type, count) -> count == null ? 1L : count + 1L);

            // Object children are always queued; array elements only when skipArrayElements is
            // false, so with it true an array's contents add no nodes or counts.
            if (field instanceof ObjectField) {
                for (DocumentField child : (Iterable<DocumentField>) ((ObjectField) field).getChildren()) {
                    queue.addLast(child);
                }
            } else if (!skipArrayElements && field instanceof ArrayField) {
                for (DocumentField el : (List<DocumentField>) ((ArrayField) field).getElements()) {
                    queue.addLast(el);
                }
            }
        }
    }
}
