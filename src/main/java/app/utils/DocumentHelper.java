package app.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.schema.SchemaScanner;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.IdentifiedObjectType;

/**
 * Field lists and field specs (schemas) built from sample documents, for the export and data
 * masking pages.
 */
public final class DocumentHelper {

    private DocumentHelper() {
    }

    /** The dotted paths of all fields of the document, nested ones included, in document order. */
    public static Set<String> collectFields(DocumentField2 document) {
        // LinkedHashSet keeps the first-seen order and drops repeated paths.
        Set<String> paths = new LinkedHashSet<>();
        if (document != null) {
            for (Object child : document.getChildren()) {
                // Children are assumed to be DocumentField instances; any other child throws
                // ClassCastException.
                collect((DocumentField) child, paths);
            }
        }
        return paths;
    }

    private static void collect(DocumentField field, Set<String> paths) {
        // The path is added before the array check, so an array field itself is listed but its
        // elements are not.
        paths.add(field.getPath());
        if (field.isArray()) {
            return; // array elements have index names, not field names
        }
        List<DocumentField> children = field.getChildren();
        // A null child list marks a leaf.
        if (children != null) {
            for (DocumentField child : children) {
                collect(child, paths);
            }
        }
    }

    /** The dotted paths of the field and all fields below it (array elements excluded). */
    public static Set<String> fieldPaths(DocumentField field) {
        Set<String> paths = new LinkedHashSet<>();
        // A DocumentField2 is treated as a root. Only its children's paths are collected, not its
        // own path.
        if (field instanceof DocumentField2) {
            paths.addAll(collectFields((DocumentField2) field));
        } else if (field != null) {
            collect(field, paths);
        }
        return paths;
    }

    /** The union of the fields of all documents (see {@link #collectFields}). */
    public static Set<String> collectFields(Collection documents) {
        Set<String> paths = new LinkedHashSet<>();
        if (documents != null) {
            for (Object doc : documents) {
                // Entries that are not DocumentField2, nulls included, are skipped without notice.
                if (doc instanceof DocumentField2) {
                    paths.addAll(collectFields((DocumentField2) doc));
                }
            }
        }
        return paths;
    }

    /**
     * The schema of the documents as one field spec named {@code name}: the documents are merged
     * into one field tree and each top-level field gets its spec (types merged when {@code merge}).
     */
    public static FieldSpec createSpec(String name, Collection documents, boolean merge) {
        IdentifiedObjectType rootType = new IdentifiedObjectType();
        FieldSpec root = new FieldSpec(null, name, rootType);
        // The documents are merged before specs are built, so a field seen in several documents
        // gets one spec.
        for (DocumentField field : topFields(documents)) {
            rootType.addField(FieldSpec.buildField(root, field, merge));
        }
        return root;
    }

    /**
     * Like {@link #createSpec}, keeping every type a field was seen with ({@code multiple}) and,
     * with {@code returnNull}, null-only fields too.
     */
    public static FieldSpec createDetailedSpec(String name, Collection documents, boolean merge, boolean multiple,
                                               boolean returnNull) {
        IdentifiedObjectType rootType = new IdentifiedObjectType();
        FieldSpec root = new FieldSpec(null, name, rootType);
        for (DocumentField field : topFields(documents)) {
            rootType.addField(FieldSpec.buildFields(root, field, merge, multiple, returnNull));
        }
        return root;
    }

    /**
     * The field spec of an already merged schema tree (e.g. from SchemaScanner): each top-level
     * field of the schema gets its spec, as in {@link #createDetailedSpec}.
     */
    public static FieldSpec createSpecFromSchema(String name, DocumentField2 schema, boolean merge, boolean multiple,
                                                 boolean returnNull) {
        IdentifiedObjectType rootType = new IdentifiedObjectType();
        FieldSpec root = new FieldSpec(null, name, rootType);
        // A null schema gives a root spec with no fields.
        if (schema != null) {
            for (Object child : schema.getChildren()) {
                rootType.addField(FieldSpec.buildFields(root, (DocumentField) child, merge, multiple, returnNull));
            }
        }
        return root;
    }

    private static List<DocumentField> topFields(Collection documents) {
        List<DocumentField2> docs = new ArrayList<>();
        if (documents != null) {
            for (Object doc : documents) {
                // Only DocumentField2 entries take part. A null or empty collection still reaches
                // merge, with an empty list.
                if (doc instanceof DocumentField2) {
                    docs.add((DocumentField2) doc);
                }
            }
        }
        // The documents are merged into one tree, whose children become the top-level fields.
        DocumentField2 schema = SchemaScanner.merge(docs, false);
        List<DocumentField> fields = new ArrayList<>();
        for (Object child : schema.getChildren()) {
            fields.add((DocumentField) child);
        }
        return fields;
    }
}
