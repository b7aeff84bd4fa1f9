/*
 * Carries everything one capture needs: where to read (connection, database, collection, query,
 * skip, limit), what the change is (action, update document, update type, flags, index reference,
 * field pair, field type), and the id, start time and future used to report back.
 * CaptureRequestBuilder creates it with the required fields checked and the extras wrapped in
 * Optional. DataCapture.capture then stamps id, time and future through the package-private with*
 * methods before a CaptureTask reads it on another thread, which is why every field is volatile.
 */
package app.capture;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;

import app.utils.connman.Connection3;
import app.utils.document.FieldType;

public class CaptureRequest {
    private volatile Connection3 connection;
    private volatile String databaseName;
    private volatile String collectionName;
    private volatile ActionType eventType;
    private volatile CaptureId id;
    private volatile LocalDateTime time;
    /**
     * Raw future: capture replaces the builder's already-completed placeholder with the future its
     * caller receives, and CaptureTask completes it with a CaptureResult.
     */
    private volatile CompletableFuture future;

    private volatile Document query;
    private volatile boolean readOnly;

    /**
     * Empty when the builder was given no update document; both getUpdate and getProjectionValue
     * return this field.
     */
    private volatile Optional<Document> update;

    private volatile Optional<Boolean> upsert;
    private volatile Optional<Boolean> pipeline;
    private volatile Optional<Boolean> multi;
    
    private volatile Optional<UpdateType> updateType;

    private volatile Optional<Integer> skip;
    private volatile Optional<Integer> limit;

    private volatile Optional<IndexedValue> indexRef;
    private volatile Optional<DocumentPair> pair;
    private volatile Optional<FieldType> fieldType;

    /**
     * readOnly is unboxed here, so a null would throw; CaptureRequestBuilder.build rejects a null
     * readOnly before calling this constructor.
     */
    CaptureRequest(Connection3 connection, String databaseName, String collectionName,
                   ActionType eventType, Document query, Boolean readOnly,
                   Optional<Document> update,
                   Optional<Boolean> upsert, Optional<Boolean> pipeline, Optional<Boolean> multi,
                   Optional<UpdateType> updateType,
                   Optional<Integer> skip, Optional<Integer> limit,
                   Optional<IndexedValue> indexRef, Optional<DocumentPair> pair, Optional<FieldType> fieldType,
                   CaptureId id, LocalDateTime time, CompletableFuture future) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.eventType = eventType;
        this.query = query;
        this.readOnly = readOnly;
        this.update = update;
        this.upsert = upsert;
        this.pipeline = pipeline;
        this.multi = multi;
        this.updateType = updateType;
        this.skip = skip;
        this.limit = limit;
        this.indexRef = indexRef;
        this.pair = pair;
        this.fieldType = fieldType;
        this.id = id;
        this.time = time;
        this.future = future;
    }

    /**
     * Mutates and returns this same instance rather than a copy, so every holder of the request
     * sees the new future.
     */
    CaptureRequest withFuture(CompletableFuture future){
        this.future = future;
        return this;
    }

    // an id already assigned is kept
    CaptureRequest withId(CaptureId id) {
        if (this.id == null){
            this.id = id;
        }
        return this;
    }

    /**
     * Unlike withId, this always overwrites, so the timestamp set by capture replaces the one the
     * builder set.
     */
    CaptureRequest withTime(LocalDateTime time){
        this.time = time;
        return this;
    }

    public CaptureId getId() {
        return id;
    }

    public LocalDateTime getTime() {
        return time;
    }

    public Optional<Document> getUpdate() {
        return this.update;
    }

    public Connection3 getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public Document getQuery() {
        return query;
    }

    public Optional<Boolean> getPipeline() {
        return pipeline;
    }

    public Optional<Boolean> getUpsert() {
        return upsert;
    }

    public Optional<Boolean> getMulti() {
        return multi;
    }

    public ActionType getEventType() {
        return eventType;
    }

    public CompletableFuture getFuture() {
        return future;
    }

    /**
     * Returns the same value as getUpdate.
     */
    public Optional<Document> getProjectionValue() {
        return update;
    }

    public Optional<UpdateType> getUpdateType() {
        return updateType;
    }

    public Optional<Integer> getSkip() {
        return skip;
    }

    public Optional<Integer> getLimit() {
        return limit;
    }

    public Optional<IndexedValue> getIndexRef() {
        return indexRef;
    }

    public Optional<FieldType> getFieldType() {
        return fieldType;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * False only for the InvalidCaptureRequest subclass, which the builder returns for invalid input.
     */
    public boolean isCapturing() {
        return !(this instanceof InvalidCaptureRequest);
    }

    public Optional<DocumentPair> getPair() {
        return pair;
    }
}
