/*
 * Holds one deleted row's record: a string document id, the capture and time, and the data bytes.
 * getBytes returns those bytes as the same array, and getDataAsString decodes them as UTF-8.
 */
package app.sync.changelog.sqlite;

import java.time.LocalDateTime;

import app.capture.CaptureId;
import app.sync.changelog.ChangeContent;
import app.sync.changelog.OperationType;

public class SqlDeleteChange implements ChangeContent {

    private final String documentId;
    private final CaptureId column;
    private final LocalDateTime time;
    private final byte[] data;
    private final long length;
    public SqlDeleteChange(CaptureId column, String documentId, LocalDateTime time, byte[] data){
        this.documentId = documentId;
        this.column = column;
        this.time = time;
        this.data = data;
        // Length is the byte count of data, so a null array fails here, and a character such as é,
        // which takes two bytes in UTF-8, counts as 2.
        this.length = data.length;
    }

    public String getDocumentId() {
        return documentId;
    }
    public LocalDateTime getTime() {
        return time;
    }
    public CaptureId getColumn() {
        return column;
    }
    @Override
    public OperationType getType(){
        return OperationType.Delete;
    }

    @Override
    public long getLength() {
        return length;
    }

    public String getDataAsString(){
        return ChangeContent.fromBytes(data);
    }

    @Override
    public byte[] getBytes() {
        return data;
    }
}
