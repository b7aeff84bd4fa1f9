/*
 * Holds one updated document's stored change: its id in two byte forms, the capture it came from,
 * its time and its data bytes. getLength reports the data's byte count, fixed at construction, and
 * getType always reports Update.
 */
package app.sync.changelog.mongo;

import java.time.LocalDateTime;

import app.capture.CaptureId;
import app.db.query.DatabaseException;
import app.sync.changelog.ChangeContent;
import app.sync.changelog.OperationType;

public class MongoUpdateChange implements ChangeContent {

    private final CaptureId column;
    private final byte[] documentId;
    private final byte[] documentIdTyped;
    private final LocalDateTime time;
    private final long length;
    private final byte[] data;

    public MongoUpdateChange(byte[] documentId, byte[] documentIdTyped, CaptureId column,
                             LocalDateTime time, byte[] data){
        this.documentId = documentId;
        this.documentIdTyped = documentIdTyped;
        this.column = column;
        this.time = time;
        this.data = data;
        // data must not be null, since its length is read here.
        this.length = data.length;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getDocumentId(){
        return this.documentId;
    }

    public byte[] getDocumentIdTyped() {
        return documentIdTyped;
    }

    public CaptureId getColumn() {
        return column;
    }
    public LocalDateTime getTime() {
        return time;
    }

    @Override
    public long getLength() {
        return this.length;
    }

    @Override
    public OperationType getType(){return OperationType.Update;}

    /**
     * Throws DatabaseException instead of returning bytes, so the content must be read through
     * getData.
     */
    @Override
    public byte[] getBytes(){
        throw new DatabaseException();
    }
}
