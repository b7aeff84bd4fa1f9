/*
 * Base type for transform steps: each one has a kind and a target collection, and apply turns one
 * working document, together with its source document, into documents grouped by collection. toMap
 * writes the kind and the target collection, and subclasses add their own keys. fromMap reads the
 * kind back and hands off to the matching subclass factory. reset lets stateful steps clear their
 * counters between runs.
 */
package t3.eldanex.gui.transform;

import java.util.HashMap;
import java.util.Map;

import t3.eldanex.gui.reschema.LogSink;
import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.document.DocumentField2;

public abstract class Operation {
    private OperationType type;
    private CollectionRef targetCollection;
    public Operation(OperationType type, CollectionRef targetCollection) {
        this.type = type;
        this.targetCollection = targetCollection;
    }

    public OperationType getType() {
        return type;
    }

    public CollectionRef getTargetCollection() {
        return targetCollection;
    }

    public abstract String getDescription();

    /**
     * Runs apply with a sink that throws every message away.
     */
    public DocumentsByCollection applyWithoutLog(DocumentField2 document, DocumentField2 sourceDocument) {
        return apply(document, sourceDocument, message -> {});
    }

    public abstract DocumentsByCollection apply(DocumentField2 document, DocumentField2 sourceDocument, LogSink logSink);

    /**
     * Does nothing by default; operations that keep counters override it.
     */
    public void reset() {}

    public Map toMap() {
        Map map = new HashMap();
        map.put("type", this.type.toString());
        map.put("targetCollectionInfo", targetCollection.toMap());
        return map;
    }

    public static Operation fromMap(Map map) {
        CollectionRef targetCollection = CollectionRef.fromMap((Map) map.get("targetCollectionInfo"));
        OperationType type = OperationType.valueOf((String) map.get("type"));
        switch (type) {
            case ADD:
                return AddFieldOperation.fromMap(targetCollection, map);
            case CHANGE_TYPE:
                return ChangeTypeOperation.fromMap(targetCollection, map);
            case EXTRACT_ARRAY:
                return ExtractArrayOperation.fromMap(targetCollection, map);
            case INSERT_RELATIONSHIP:
                return InsertRelationshipOperation.fromMap(targetCollection, map);
            // UNWIND has no case of its own, so it lands here and gives null.
            default:
                return null;
        }
    }

    public abstract Operation copy();

    public boolean createsRelationship() {
        return false;
    }

    public CollectionRef getRelatedCollection() {
        return null;
    }

    @Override
    public String toString() {
        return targetCollection.getDisplayText() + " - " + this.type + ": ";
    }
}
