/*
 * Collects request fields through fluent setters and turns them into a CaptureRequest in build.
 * Boolean and Integer fields are boxed so that null means "never set". build rejects missing
 * required fields, wraps the rest in Optional, and stamps the current time and an
 * already-completed future that DataCapture.capture later replaces. build reads the fields but
 * never resets them, so one builder can produce several requests.
 */
package app.capture;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection3;
import app.utils.document.FieldType;

public class CaptureRequestBuilder {

    private Connection3 connection;
    private String databaseName;
    private String collectionName;
    private ActionType eventType;
    private Document query;
    private Document update;
    /**
     * Boxed so build can tell whether withReadOnly was called; if it stays null, build returns an
     * invalid request.
     */
    private Boolean readOnly;

    private Boolean upsert;
    private Boolean pipeline;
    private Boolean multi;

    private UpdateType updateType;

    private Integer skip;
    private Integer limit;

    private IndexedValue indexRef;
    private DocumentPair pair;
    /**
     * Passed through unwrapped and may stay null; DataCapture.capture assigns a fresh id only in
     * that case.
     */
    private CaptureId id;
    private FieldType fieldType;

    public CaptureRequestBuilder withId(CaptureId id){
        this.id = id;
        return this;
    }

    public CaptureRequestBuilder withConnection(Connection3 connection){
        this.connection = connection;
        return this;
    }

    public CaptureRequestBuilder withDatabaseName(String databaseName){
        this.databaseName = databaseName;
        return this;
    }

    public CaptureRequestBuilder withCollectionName(String collectionName){
        this.collectionName = collectionName;
        return this;
    }

    public CaptureRequestBuilder withEventType(ActionType eventType){
        this.eventType = eventType;
        return this;
    }

    public CaptureRequestBuilder withQuery(Document query){
        this.query = query;
        return this;
    }

    public CaptureRequestBuilder withUpdate(Document update){
        this.update = update;
        return this;
    }

    public CaptureRequestBuilder withFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
        return this;
    }

    /**
     * Takes a primitive, so once this flag is set it cannot be returned to unset on this builder.
     */
    public CaptureRequestBuilder withPipeline(boolean pipeline){
        this.pipeline = pipeline;
        return this;
    }

    public CaptureRequestBuilder withMulti(boolean multi){
        this.multi = multi;
        return this;
    }

    public CaptureRequestBuilder withUpsert(boolean upsert){
        this.upsert = upsert;
        return this;
    }

    public CaptureRequestBuilder withUpdateType(UpdateType updateType){
        this.updateType = updateType;
        return this;
    }

    /**
     * Boxed, so passing null clears an earlier skip, and DocumentCursor then applies no skip at
     * all.
     */
    public CaptureRequestBuilder withSkip(Integer skip){
        this.skip = skip;
        return this;
    }

    public CaptureRequestBuilder withLimit(Integer limit){
        this.limit = limit;
        return this;
    }

    public CaptureRequestBuilder withReadOnly(boolean readOnly){
        this.readOnly = readOnly;
        return this;
    }

    public CaptureRequestBuilder withIndexRef(IndexedValue indexRef){
        this.indexRef = indexRef;
        return this;
    }

    public CaptureRequestBuilder withPair(DocumentPair pair){
        this.pair = pair;
        return this;
    }

    /**
     * A missing required field is logged and an InvalidCaptureRequest is returned instead of throwing.
     * Callers detect it through isCapturing() being false.
     */
    public CaptureRequest build(){
        // Checks run in a fixed order and only the first missing field is logged; e.g. with both
        // connection and query null, only "Connection is null" appears.
        if (connection == null) {
            Logger.error(new IllegalArgumentException("Connection is null"));
            return new InvalidCaptureRequest();
        } else if (databaseName == null){
            Logger.error(new IllegalArgumentException("DatabaseName is null"));
            return new InvalidCaptureRequest();
        } else if (collectionName == null) {
            Logger.error(new IllegalArgumentException("CollectionName is null"));
            return new InvalidCaptureRequest();
        } else if (eventType == null){
            Logger.error(new IllegalArgumentException("EventType is null"));
            return new InvalidCaptureRequest();
        } else if (query == null){
            Logger.error(new IllegalArgumentException("QueryDocument is null"));
            return new InvalidCaptureRequest();
        } else if (readOnly == null){
            Logger.error(new IllegalArgumentException("isAccessControllerReadOnly is null"));
            return new InvalidCaptureRequest();
        } else {
            // Each optional field becomes Optional.empty when null, so consumers test presence
            // instead of null.
            return new CaptureRequest(
                    connection, databaseName, collectionName, eventType, query, readOnly,
                    Optional.ofNullable(update),
                    Optional.ofNullable(upsert),
                    Optional.ofNullable(pipeline),
                    Optional.ofNullable(multi),
                    Optional.ofNullable(updateType),
                    Optional.ofNullable(skip),
                    Optional.ofNullable(limit),
                    Optional.ofNullable(indexRef),
                    Optional.ofNullable(pair),
                    Optional.ofNullable(fieldType),
                    id,
                    LocalDateTime.now(),
                    CompletableFuture.completedFuture(null)
                    );
        }
    }
}
