package t3.eldanex.gui.aihelper.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Sampled MongoDB collection schema used as AI Helper request context.
 *
 * <p>Holds the list of {@link FieldInfo} entries, each encoding a field
 * name and its inferred BSON type plus a per-field selection flag; only
 * selected fields are rendered into the prompt.
 */
public class CollectionSchema {
    private final ConnectionInfo collectionInfo;
    private final List<FieldInfo> fields;

    public CollectionSchema(
            ConnectionInfo collectionInfo,
            List<FieldInfo> fields
    ) {
        this.collectionInfo = collectionInfo;
        this.fields = fields;
    }

    /** Return the connection information that identifies this collection. */
    public ConnectionInfo getCollectionInfo() {
        return collectionInfo;
    }

    /** Return the inferred field descriptors for this collection. */
    public List<FieldInfo> getFields() {
        return fields;
    }

    /** Return every inferred field name without type metadata. */
    public List<String> getFieldNames() {
        return fields.stream().map(FieldInfo::getFieldName).toList();
    }

    /** Return selected or unselected field names depending on {@code selected}. */
    public List<String> getFieldNamesBySelection(boolean selected) {
        return fields.stream().filter(f -> selected == f.isSelected()).map(FieldInfo::getFieldName).toList();
    }

    /**
     * Render selected fields in the prompt context shape.
     *
     * @return the collection name and selected field descriptors
     */
    @Override
    public String toString() {
        // Unselected fields are left out of the prompt, and a schema with none selected produces
        // an empty "Fields: " line.
        return
                "\n\nCollection name: '" + collectionInfo.getCollection() + "'\n" +
                        "Fields: " +
                        fields.stream()
                                .filter(FieldInfo::isSelected)
                                .map(FieldInfo::toString)
                                .collect(Collectors.joining(","));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CollectionSchema that = (CollectionSchema) o;
        // Equality looks only at collectionInfo and ignores the fields. A null collectionInfo on
        // this object throws here.
        if (null == that.getCollectionInfo()) return false;
        return this.collectionInfo.equals(that.getCollectionInfo());
    }

    @Override
    public int hashCode() {
        // The hash uses three of the four identity parts, leaving out the server. That still
        // agrees with equals, because equal objects have equal hashes.
        return Objects.hash(collectionInfo.getConnectionId(), collectionInfo.getDatabase(),
                collectionInfo.getCollection());
    }

    public CollectionSchema copy() {
        List<FieldInfo> fieldInfoCopy = new ArrayList<>();
        for(FieldInfo fieldInfo: fields) {
            fieldInfoCopy.add(fieldInfo.copy());
        }

        // The field list is deep-copied so selection changes on the copy do not affect the
        // original, but collectionInfo is shared because it is immutable.
        return  new CollectionSchema(this.collectionInfo, fieldInfoCopy);
    }

    /** Convert the collection schema into the persisted map representation. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = this.collectionInfo.toMap();
        map.put("fieldInfos", fields.stream().map(FieldInfo::toMap).collect(Collectors.toList()));
        return map;
    }

    /** Rebuild a collection schema from the persisted map representation. */
    public static CollectionSchema fromMap(Map<String, Object> map) {
        // Returns null when "fieldInfos" is absent, so callers that build a list from this can
        // receive null entries.
        if (null == map || !map.containsKey("fieldInfos")) return null;
        ConnectionInfo collectionInfo = ConnectionInfo.fromMap(map);
        List<Map<String, Object>> fieldInfoMaps = (List<Map<String, Object>>) map.get("fieldInfos");
        // FieldInfo.fromMap can return null for an incomplete entry, so the list may contain
        // nulls.
        List<FieldInfo> fieldInfos = fieldInfoMaps.stream().map(FieldInfo::fromMap).toList();
        return new CollectionSchema(collectionInfo, fieldInfos);
    }
}
