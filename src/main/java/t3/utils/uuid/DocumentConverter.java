package t3.utils.uuid;

import com.mongodb.DBRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.document.ArrayField;
import app.utils.document.BaseField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

/**
 * This converter can be used to convert from Mongo Documents to a field
 * tree, and vice versa.
 *
 */
public class DocumentConverter {

    /**
     * Only static methods are offered, so instances are never created.
     */
    private DocumentConverter() {
    }

    /**
     * Returns null if containerField argument is null
     *
     * @param containerField ObjectField (derivative) to convert back to a Mongo
     * Document
     * @return Mongo document
     */
    public static Document toDocument(ObjectField containerField) {
        if (containerField == null) {
            return null;
        }

        // The root is filled by the queued entries; the loop runs until no nested container has
        // children left to queue.
        Document root = new Document();
        // BFS
        Queue<FieldValue> queue = new LinkedList<>();
        enqueueChildren(queue, containerField, root);

        // FIFO order keeps each parent's children in their original order, which matters for lists
        // because appendToParent adds list elements by position and ignores the key.
        while (!queue.isEmpty()) {
            processPendingEntry(queue.poll(), queue);
        }

        return root;
    }

    /**
     * Converts an array field into a list, returning null if the field is
     * null.
     *
     * @param arrayField array field to convert
     * @return list of converted values
     */
    public static List toList(ArrayField arrayField) {
        if (arrayField == null) {
            return null;
        }

        ArrayList result = new ArrayList();

        Queue<FieldValue> queue = new LinkedList<>();
        // The elements of the array field are the seeds; each is appended to result when
        // processed, and nested containers are filled later from the queue.
        enqueueChildren(queue, arrayField, result);

        while (!queue.isEmpty()) {
            processPendingEntry(queue.poll(), queue);
        }

        return result;
    }

    /**
     * Queues one entry per non-null child of parent, carrying the child itself so
     * processPendingEntry need not look it up by name; null children are skipped and produce
     * nothing in the output.
     */
    private static void enqueueChildren(Queue<FieldValue> queue, BaseField parent, Object parentNode) {
        List<DocumentField> children = parent.getChildren();

        for (DocumentField child : children) {
            if (child == null) {
                continue;
            }
            queue.add(new FieldValue(parent, parentNode, child.getName(), child));
        }
    }

    private static void processPendingEntry(FieldValue pendingEntry, Queue<FieldValue> queue) throws IllegalArgumentException {
        String name = pendingEntry.key;
        BaseField parent = pendingEntry.type;

        // Entries from enqueueChildren and from arrays carry the field directly; entries for
        // object children carry only a name, so the field is looked up on the parent by that name.
        DocumentField child = pendingEntry.options != null ? pendingEntry.options : parent.getChild(name);

        convertValue(child, queue, pendingEntry.value, name);
    }

    /**
     * Builds the Mongo-side value for one field and appends it to parent under name; for objects
     * and arrays it creates an empty Document or ArrayList, queues the children against that new
     * container and appends it still empty, and the later entries fill it in place.
     */
    private static void convertValue(DocumentField documentField, Queue<FieldValue> queue, Object parent, String name) {
        Object jvalue = null;

        if (documentField instanceof ObjectField) {
            jvalue = new Document();
            ObjectField objectField = (ObjectField) documentField;
            List<DocumentField> children = objectField.getChildren();
            for (DocumentField child : children) {
                // This three-argument entry carries no field, so processPendingEntry resolves it
                // through objectField.getChild(name).
                queue.add(new FieldValue(objectField, jvalue, child.getName()));
            }
        } else if (documentField instanceof ArrayField) {
            jvalue = new ArrayList<>();
            ArrayField fieldArray = (ArrayField) documentField;
            List<DocumentField> children = fieldArray.getElements();
            int size = children.size();
            for (int i = 0; i < size; i++) {
                DocumentField child = children.get(i);
                // The index string is only a key here, and appendToParent ignores it for lists, so
                // position comes from queue order: elements a, b, c are queued as "0", "1", "2"
                // and added in that order.
                queue.add(new FieldValue(fieldArray, jvalue, Integer.toString(i), child));
            }
        } else if (documentField != null) {
            // Any other field contributes its stored value as it is; a null value is still
            // appended.
            jvalue = documentField.getValue();
        } else {
            // nothing to append for a missing field
            return;
        }

        appendToParent(parent, jvalue, name);
    }

    /**
     * Documents take the value under name, lists ignore name and append at the end, and any other
     * container type is rejected.
     */
    private static void appendToParent(Object parent, Object jvalue, String name) {
        if (parent instanceof Document) {
            ((Document) parent).append(name, jvalue);
        } else if (parent instanceof List) {
            ((List) parent).add(jvalue);
        } else {
            throw new IllegalArgumentException("Unexpected object type as parent");
        }

    }

    /**
     * Converts Mongo's Document to a DocumentField2 root node with its tree
     * of fields.
     *
     * @param source document to convert
     * @return root of the field tree, or null if source is null
     * @throws IllegalArgumentException
     */
    public static DocumentField2 toFieldTree(Document source) throws IllegalArgumentException {
        // The cast holds because convertDocument with makeTree true creates a DocumentField2 root.
        return (DocumentField2) convertDocument(source, true);
    }

    /**
     * The method generates a more or less "uniform" tree-like structure from
     * Mongo's Document (which can be described in short as association map).
     * Each element is represented with DocumentField.
     *
     * @param source document to convert
     * @return root of the field tree, or null if source is null
     * @throws IllegalArgumentException
     */
    public static ObjectField toContainerField(Document source) throws IllegalArgumentException {
        return convertDocument(source, false);
    }

    /**
     * The following is the inverse of toList method and produces an
     * ArrayField, given DBArray (alias for List&lt;Object>). Objects
     * contained in the original DBArray are expected to have a proper type
     * corresponding to their actual content.
     *
     * @param list DBArray
     * @return arrayField
     */
    public static ArrayField fromList(List list) {
        if (list == null) {
            return null;
        }

        // The root array field has an empty name; processField attaches elements to it in index
        // order.
        ArrayField arrayField = new ArrayField("");
        // BFS
        Queue<FieldValue> queue = new LinkedList<>();
        enqueueArrayElements(queue, list, arrayField);

        while (!queue.isEmpty()) {
            processField(queue.poll(), queue);
        }

        return arrayField;
    }

    /**
     * Shared by toFieldTree and toContainerField; makeTree chooses only the root's class, and the
     * rest of the tree is built the same way.
     */
    private static ObjectField convertDocument(Document document, boolean makeTree) throws IllegalArgumentException {
        ObjectField root;
        if (document == null) {
            return null;
        }

        if (makeTree) {
            root = new DocumentField2();
        } else {
            root = new ObjectField("");
        }

        Queue<FieldValue> queue = new LinkedList<>();
        enqueueDocumentKeys(queue, document, root);

        // Each poll may queue more entries when the value is a nested document or list, so the
        // loop ends once every nested level has been visited.
        while (!queue.isEmpty()) {
            processField(queue.poll(), queue);
        }

        return root;
    }

    /**
     * Handles one pending key: it reads the raw value from the parent container, builds a field
     * for it (queuing that value's own keys or indices if it is a container) and attaches the
     * field to the parent field.
     */
    private static void processField(FieldValue pendingEntry, Queue<FieldValue> queue) throws IllegalArgumentException {
        String name = pendingEntry.key;
        BaseField documentField = pendingEntry.type;

        Object value = getChildValue(pendingEntry.value, name);

        DocumentField field = createField(value, pendingEntry, queue);

        attachField(field, documentField);
    }

    /**
     * For a List the key is a decimal index parsed back to int, so key "2" reads element 2; a
     * missing document key yields null, which getFieldType classifies as NULL.
     */
    private static Object getChildValue(Object container, String name) throws IllegalArgumentException {
        Object value;

        if (isDocument(container)) {
            Document dbo = (Document) container;
            value = dbo.get(name);
        } else if (isList(container)) {
            List dba = (List) container;
            value = dba.get(Integer.parseInt(name));
        } else {
            throw new IllegalArgumentException("Unknown container type encountered");
        }

        return value;
    }

    /**
     * Containers become ObjectField or ArrayField nodes named after the key, and their contents
     * are queued rather than converted here; every other value becomes a leaf DocumentField
     * holding parent, name, type and value.
     */
    private static DocumentField createField(Object value, FieldValue pendingEntry, Queue<FieldValue> queue) throws IllegalArgumentException {
        BaseField parent = pendingEntry.type;
        String name = pendingEntry.key;

        DocumentField field;
        FieldType type = getFieldType(value);

        // A value that no branch of getFieldType recognizes stops the whole conversion with an
        // exception.
        if (type.equals(FieldType.UNKNOWN)) {
            throw new IllegalArgumentException("Illegal value type");
        } else if (type.equals(FieldType.OBJECT)) {
            field = createDocumentField((Document) value, name, queue);
        } else if (type.equals(FieldType.ARRAY)) {
            field = createArrayField((List) value, name, queue);
        } else {
            // A document recognized as a reference by isDbRef is replaced with a DBRef; DBRef and
            // BsonDbPointer instances are kept as they are.
            if (type.equals(FieldType.DBREF) && isDocument(value)) {
                value = toDbRef(value);
            }
            field = new DocumentField(parent, name, type, value);
        }
        return field;
    }

    /**
     * Called only for documents that passed isDbRef, so three keys means $db is present. For
     * example, {$ref: "users", $id: <ObjectId>} has two keys and gives DBRef("users", id) with no
     * database name.
     */
    private static DBRef toDbRef(Object value) {
        Document doc = (Document) value;
        String ref = doc.getString("$ref");
        Object id = doc.get("$id");

        DBRef dbRef;
        if (doc.keySet().size() == 3) {
            String db = doc.getString("$db");
            dbRef = new DBRef(db, ref, id);
        } else {
            dbRef = new DBRef(ref, id);
        }
        return dbRef;
    }

    /**
     * ObjectField parents, including DocumentField2 roots, take the field as a named child, while
     * ArrayField parents append it, so array order follows queue order.
     */
    private static void attachField(DocumentField field, BaseField parent) throws IllegalArgumentException {
        // Attach the new field to its parent
        if (parent instanceof ObjectField) {
            ((ObjectField) parent).addChild(field);
        } else if (parent instanceof ArrayField) {
            ((ArrayField) parent).add(field);
        } else {
            throw new IllegalArgumentException("Invalid ContainerField (parent) encountered! " + parent.getName() + " class: " + parent.getClass());
        }
    }

    /**
     * The returned node is attached to its parent before its keys are processed; the queued
     * entries attach to it later.
     */
    private static ObjectField createDocumentField(Document newMongoDocument, String name, Queue<FieldValue> queue) {
        ObjectField parent = new ObjectField(name);
        enqueueDocumentKeys(queue, newMongoDocument, parent);
        return parent;
    }

    private static ArrayField createArrayField(List newMongoArray, String name, Queue<FieldValue> queue) {
        ArrayField parent = new ArrayField(name);
        enqueueArrayIndices(newMongoArray, parent, queue);
        return parent;
    }

    private static void enqueueArrayIndices(List array, ArrayField parent, Queue<FieldValue> queue) {
        for (int i = 0; i < array.size(); i++) {
            queue.add(new FieldValue(parent, array, String.valueOf(i)));
        }
    }

    /**
     * Keys are queued in the document's own key order, so the field tree keeps that order.
     */
    private static void enqueueDocumentKeys(Queue<FieldValue> queue, Document d, ObjectField parent) {
        d.keySet().forEach(name -> queue.add(new FieldValue(parent, d, name)));
    }

    private static void enqueueArrayElements(Queue<FieldValue> queue, List array, ArrayField parent) {
        for (int i = 0; i < array.size(); i++) {
            queue.add(new FieldValue(parent, array, Integer.toString(i)));
        }
    }

    /**
     * Checks run in a fixed order and the first match wins. DBREF is tested before OBJECT so
     * reference-shaped documents are not treated as plain objects, and CodeWithScope before Code
     * because CodeWithScope is a subclass of Code. Anything unmatched stays UNKNOWN.
     */
    public static FieldType getFieldType(Object value) {
        FieldType retval = FieldType.UNKNOWN;

        if (value == null) {
            retval = FieldType.NULL;
        } else if (value instanceof String || value instanceof Character) {
            retval = FieldType.STRING;
        } else if (isDbRef(value)) {
            retval = FieldType.DBREF;
        } else if (isDocument(value)) {
            retval = FieldType.OBJECT;
        } else if (isList(value)) {
            retval = FieldType.ARRAY;
        } else if (value instanceof Double) {
            retval = FieldType.NUMBER;
        } else if (value instanceof Integer) {
            retval = FieldType.NUMBER_INT;
        } else if (value instanceof Long) {
            retval = FieldType.NUMBER_LONG;
        } else if (value instanceof Decimal128) {
            retval = FieldType.NUMBER_DECIMAL;
        } else if (isObjectId(value)) {
            retval = FieldType.OBJECT_ID;
        } else if (value instanceof Boolean) {
            retval = FieldType.BOOLEAN;
        } else if (value instanceof Date) {
            retval = FieldType.DATE;
        } else if (value instanceof BsonTimestamp) {
            retval = FieldType.TIMESTAMP;
        } else if (isBinary(value) || isByteArray(value) || value instanceof UUID) {
            retval = FieldType.BINARY;
        } else if (value instanceof CodeWithScope) {
            retval = FieldType.CODE_WITH_SCOPE;
        } else if (value instanceof Code) {
            retval = FieldType.CODE;
        } else if (value instanceof Pattern || value instanceof BsonRegularExpression) {
            retval = FieldType.REGEX;
        } else if (value instanceof MinKey) {
            retval = FieldType.MIN_KEY;
        } else if (value instanceof MaxKey) {
            retval = FieldType.MAX_KEY;
        } else if (value instanceof Symbol) {
            retval = FieldType.SYMBOL;
        } else if (value instanceof BsonUndefined) {
            retval = FieldType.UNDEFINED;
        }

        return retval;
    }

    private static boolean isDocument(Object value) {
        return value instanceof Document;
    }

    private static boolean isList(Object value) {
        return value instanceof List;
    }

    private static boolean isByteArray(Object value) {
        return value instanceof byte[];
    }

    private static boolean isBinary(Object value) {
        return value instanceof Binary;
    }

    /**
     * A plain Document counts as a reference only if it has $ref and an ObjectId $id, with nothing
     * else except an optional $db. So {$ref, $id} and {$ref, $id, $db} qualify, while a fourth key
     * or a non-ObjectId $id makes it an ordinary OBJECT.
     */
    private static boolean isDbRef(Object value) {
        if (value instanceof BsonDbPointer || value instanceof DBRef) {
            return true;
        }

        if (isDocument(value)) {
            Document map = (Document) value;
            if (map.containsKey("$ref") && map.containsKey("$id") && isObjectId(map.get("$id")) && (map.keySet().size() == 2
                    || (map.keySet().size() == 3 && map.containsKey("$db")))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isObjectId(Object value) {
        return value instanceof ObjectId;
    }

} // DocumentConverter
