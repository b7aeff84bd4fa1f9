/*
 * Pairs a document id with its data, both raw byte arrays stored as passed and returned by the
 * same reference.
 */
package app.sync.changelog;

public class BlobPair {
    private final byte[] documentId;
    private final byte[] data;

    public BlobPair(byte[] documentId, byte[] data){
        this.documentId = documentId;
        this.data = data;
    }

    public byte[] getDocumentId() {
        return documentId;
    }

    public byte[] getData() {
        return data;
    }
}
