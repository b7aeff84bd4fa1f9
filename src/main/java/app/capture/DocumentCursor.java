/*
 * Builds a find over the request's query, applying skip and limit only when present, and lets
 * CaptureTask read it in fixed-size batches and stop it early; close releases the driver cursor.
 */
package app.capture;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;

import app.utils.connman.Connection3;

// Cursor over the documents matched by a capture request, read in batches
public class DocumentCursor implements Closeable {

    /**
     * Raw MongoCursor, so nextBatch casts each element to Document.
     */
    private final MongoCursor cursor;
    /**
     * Volatile so a stop called from another thread is seen by hasNext.
     */
    private volatile boolean stopped = false;

    public DocumentCursor(CaptureRequest request){
        Connection3 connection = request.getConnection();
        String database = request.getDatabaseName();
        String collection = request.getCollectionName();
        Document query = request.getQuery();
        Optional<Integer> skip = request.getSkip();
        Optional<Integer> limit = request.getLimit();

        FindIterable<Document> iterable = connection.getDatabase(database).getCollection(collection).find(query);
        if(skip.isPresent()){
            iterable = iterable.skip(skip.get());
        }

        if(limit.isPresent()){
            iterable = iterable.limit(limit.get());
        }

        // This size only sets how many documents the driver fetches per round trip and is
        // independent of the size passed to nextBatch.
        cursor = iterable
                .batchSize(10_000) // 10k batch size
                .cursor();
    }

    // iteration ends once stop() has been called
    public boolean hasNext(){
        return cursor.hasNext() && !stopped;
    }

    /**
     * Returns at most N documents and ignores stop(); e.g. with 2,500 left, nextBatch(1000)
     * returns 1000, 1000, then 500, and an empty list once exhausted or when N is zero or less.
     */
    public List<Document> nextBatch(int N){
        List<Document> batch = new ArrayList<>();
        int counter = 0;
        while (cursor.hasNext() && counter < N){
            batch.add((Document) cursor.next());
            counter++;
        }
        return batch;
    }

    @Override
    public void close(){
        cursor.close();
    }

    public void stop() {
        this.stopped = true;
    }
}
