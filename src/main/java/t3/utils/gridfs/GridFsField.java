/*
 * Maps the predefined GridFS file-document fields to their stored names, which toString returns.
 */
package t3.utils.gridfs;

public enum GridFsField {
    ID("_id"), NAME("filename"), SIZE("length"),
    CHUNK_SIZE("chunkSize") , UPLOAD_DATE("uploadDate"),
    ALIASES("aliases"),
    METADATA("metadata");

    private String fieldName;

    GridFsField(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public String toString() {
        return fieldName;
    }

    /**
     * Matching is exact and case-sensitive against the stored names, so "_id" is predefined while
     * "ID" and "id" are not.
     */
    public static boolean isPredefinedField(String fld) {
        for (GridFsField f : GridFsField.values()) {
            if (f.fieldName.equals(fld)) return true;
        }
        return false;
    }

}
