/*
 * Holds one row's change, keyed by a byte-array document id, with the capture and time it belongs
 * to and its data bytes.
 */
package app.sync.changelog.sqlite;

import java.time.LocalDateTime;

import app.capture.CaptureId;
import app.sync.changelog.ChangeContent;
import app.sync.changelog.OperationType;

public class SqlDocumentChange implements ChangeContent {
    private final byte[] documentId;
    private final CaptureId column;
    private final LocalDateTime time;
    private final byte[] data;
    private final long length;

    public SqlDocumentChange(CaptureId column, byte[] documentId, LocalDateTime time, byte[] data) {
        this.documentId = documentId;
        this.column = column;
        this.time = time;
        // Length is counted in bytes of data, once, here; data must not be null, and getBytes
        // hands back this same array.
        this.length = data.length;
        this.data = data;
    }

    public byte[] getDocumentId() {
        return documentId;
    }

    public LocalDateTime getTime() {
        return time;
    }

    public CaptureId getColumn() {
        return column;
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public byte[] getBytes() {
        return data;
    }

    @Override
    public OperationType getType(){
        return OperationType.Delete;
    }
}
