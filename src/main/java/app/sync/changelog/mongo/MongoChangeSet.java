/*
 * Represents a batch of document changes for one collection key and capture, and converts such
 * batches to and from JSON text. parseChanges turns the JSON into a list of MongoChangeEntry, and
 * toJson writes such a list back out. The constructor sums the entries' sizes once, so getLength
 * only returns a stored number. The contents are read through getChanges, because getBytes throws.
 */
package app.sync.changelog.mongo;

import com.mongodb.MongoClientSettings;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.capture.CaptureId;
import app.restore.model.DocumentKey;
import app.db.query.DatabaseException;
import app.sync.changelog.ChangeContent;
import app.sync.changelog.OperationType;

public class MongoChangeSet implements ChangeContent {
    private final CaptureId column;
    private final DocumentKey collectionType;
    private final LocalDateTime time;
    private final long length;
    private final List changes;

    /**
     * Each top-level value in the JSON must be an object, or the cast throws ClassCastException,
     * and its key is ignored. before and after are set only when present, and a missing _id leaves
     * the id null.
     */
    public static List parseChanges(String entryString){
        List changes = new ArrayList();
        Document changeLog = Document.parse(entryString);
        changeLog.entrySet().stream().forEach(entry -> {
            Document changeEntry = (Document)entry.getValue();
            MongoChangeEntry change = new MongoChangeEntry();
            if(changeEntry.containsKey("before")){
                change.setBefore(Optional.of((Document)changeEntry.get("before")));
            }
            if(changeEntry.containsKey("after")){
                change.setAfter(Optional.of((Document)changeEntry.get("after")));
            }

            change.setId(changeEntry.get("_id"));
            changes.add(change);
        });
        return changes;
    }

    /**
     * Writes the entries under the keys change1, change2 and so on, in list order, then renders
     * the result in shell mode with the default codecs. Since parseChanges ignores those keys, it
     * can read this output back.
     */
    public static String toJson(List collected) {
        Document document = new Document();
        int counter = 1;
        for (Object cObject : collected) {
            MongoChangeEntry entry = (MongoChangeEntry) cObject;
            Document one = new Document("_id", entry.getId());

            if (entry.getBefore().isPresent()) {
                one.put("before", (Document) entry.getBefore().get());
            }
            if (entry.getAfter().isPresent()) {
                one.put("after", (Document) entry.getAfter().get());
            }
            document.put("change" + counter, one);
            counter++;
        }
        CodecRegistry codecRegistry = MongoClientSettings.getDefaultCodecRegistry();
        DocumentCodec documentCodec = new DocumentCodec(codecRegistry, new BsonTypeClassMap());
        String json =   document.toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build(), documentCodec);

        return json;

    }


    public MongoChangeSet(DocumentKey collectionName, CaptureId column, LocalDateTime time, List changes) {
        this.collectionType = collectionName;
        this.column = column;
        this.time = time;
        this.changes = changes;
        // Every element must be a MongoChangeEntry; an empty list gives a length of 0, and an
        // entry with a null id throws here.
        this.length = (long)((List<MongoChangeEntry>) changes).stream().map(entry->entry.getSize()).reduce(0L, Long::sum);

    }

    /**
     * Returns the list given to the constructor, so later changes made through it do not alter the
     * stored length.
     */
    public List<MongoChangeEntry> getChanges(){
        return this.changes;
    }

    public DocumentKey getCollectionType() {
        return collectionType;
    }



    public CaptureId getColumn() {
        return column;
    }


    public LocalDateTime getTime() {
        return time;
    }


    @Override
    public long getLength()
    {
        return this.length;
    }

    @Override
    public OperationType getType(){
        return OperationType.Update;
    }

    @Override
    public byte[] getBytes(){
        throw new DatabaseException();
    }

}
