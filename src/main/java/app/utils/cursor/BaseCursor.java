/*
 * Runs a fetch loop that pulls documents from the source query one at a time, converts each into a
 * captioned field tree and adds it to the shared CursorResult, until the source is exhausted, a
 * stop or thread interrupt is seen, or a subclass reports its batch full. The outcome goes to the
 * listener as onError, onInterrupted or onDone. The volatile started, finished, position and
 * docsReturned fields are written by the running thread and may be read from other threads while
 * run() is in progress.
 */
package app.utils.cursor;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;

import java.time.Duration;
import java.time.Instant;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.CursorResult;
import app.utils.connman.Connection3;
import app.utils.docsview.DocsViewTask;
import app.utils.document.DocumentField2;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;

/**
 * A task that, when run, reads documents from a source into a CursorResult
 * and reports the outcome to a listener
 */
public abstract class BaseCursor implements DocsViewTask {

    // the connection and the query the cursor reads from
    protected final Connection3 connection;
    protected final CollectionInfo source;

    /**
     * running number used to label fetched documents; subclasses may set
     * the starting value
     */
    protected int documentIndex = 0;

    /**
     * Receives the outcome of each run, on the thread that executes run().
     */
    private final CursorListener listener;

    /**
     * set to -2 while the task is running
     */
    protected volatile long position = 0;

    /**
     * count of total documents loaded by this instance of the cursor
     */
    protected volatile long docsReturned = 0;

    /**
     * the result that fetched documents are added to
     */
    protected final CursorResult result;

    /**
     * set to true once started
     */
    protected volatile boolean started = false;

    /**
     * set to true once done, or when a stop is requested; checked by the
     * fetch loop
     */
    protected volatile boolean finished = false;

    /**
     * Formats the _id value shown in each document's caption.
     */
    private final BsonUtils idFormatter = new BsonUtils();

    /**
     * The connection is bound to the source only when both are non-null, but onConnect is still
     * called with a null connection whenever a source is given; the result is built from the
     * source even when that is null.
     */
    BaseCursor(Connection3 connection, CollectionInfo source, CursorListener listener) {
        if ((source != null) && (connection != null))
            source.setConnection(connection);
        this.connection = connection;
        this.source = source;
        this.listener = listener;
        this.result = new CursorResult(source);
        if (this.source != null) {
            this.source.onConnect(this.connection);
        }
    }

    /**
     * Assumes both source and connection are non-null; used only to prefix error messages.
     */
    private String describeSource() {
        return source.getDatabaseName() + "." + source.getCollectionName() + "@" + connection.describe();
    }

    @Override
    public void run() {
        // True when the loop ended through stop(), a thread interrupt or a
        // MongoInterruptedException, which routes the final report to onInterrupted instead of
        // onDone.
        boolean interrupted = false;
        started = true;
        // Resetting here means a stop() that arrives before run() starts is discarded.
        finished = false;
        docsReturned = 0;
        Instant start = Instant.now();
        Logger.debug(getClass().getSimpleName() + " starting " + source);
        try {
            position = -2;
            while (true) {
                // Checked before each document, so a stop takes effect between documents, not
                // during a single fetch.
                if (Thread.currentThread().isInterrupted() || (finished)) {
                    interrupted = true;
                    break;
                }
                // Exhaustion is tested before the batch limit, so a source that ends exactly at
                // the batch size is still marked complete and closed.
                if (!source.hasNext()) {
                    result.markComplete();
                    closeSource();
                    break;
                }
                // Leaves the loop without marking the result complete or closing the source.
                if (isBatchFull()) {
                    break;
                }
                Document doc = source.next2();
                result.decrementRemaining();
                documentIndex++;
                DocumentField2 doc2 = DocumentConverter.toFieldTree( doc );
                // With documentIndex 5 and an _id present the caption is "(5) {_id : ...}",
                // otherwise just "(5)".
                doc2.setCaption("(" +
                            documentIndex + ")"                        
                                + (doc2.hasField("_id") ? (" {_id : " + idFormatter.format(doc2.getId(), false) + "}") : ""));
                result.addDocument(doc2);
                docsReturned++;
            }
        } catch (CursorException e) {
            listener.onError(result, e);
        } catch (MongoSocketException e) {
            String message = "[" + describeSource() + "] Connection error!";
            listener.onError(result, new Exception(message, e));
            return;
        } catch (MongoInterruptedException e) {
            interrupted = true;
        } catch (MongoException e) {
            String message = "[" + describeSource() + "] Database error!";
            listener.onError(result, new Exception(message,e));
            return;
        } catch (IllegalStateException e) {
            Logger.error(e, "Unexpected error: " + e);
            String message = "[" + describeSource() + "] : Connection was closed!";
            listener.onError(result, new Exception(message, e));
            return;
        } catch (Exception e) {
            Logger.error(e, "Unexpected error: " + e);
            String message = "[" + describeSource() + "] : An error occurred while retrieving documents!";
            listener.onError(result, new Exception(message, e));
            return;
        } catch (OutOfMemoryError e) {
            listener.onError(result, new Exception("Out of heap memory.", e));
        } finally {
            Logger.debug(getClass().getSimpleName() + " returned from " + source + " yielding " +
                docsReturned + " document(s)");
            // Runs on every exit path, including the early returns after errors, so isFinished()
            // becomes true however the run ended.
            finished = true;
        }

        // The duration is recorded only when the run reaches onDone.
        if (interrupted) {
            listener.onInterrupted(result);
        } else {
            result.setDuration(Duration.between(start, Instant.now()));
            listener.onDone(result);
        }
    }

    /**
     * The default never fills, so the base loop ends only on exhaustion, stop or error.
     */
    protected boolean isBatchFull() {
        return false;
    }

    private void closeSource() {
        if (source != null) {
            source.close();
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void stop() { // stop could happen midway
        // Only sets the flag; the loop notices it before the next document and then reports
        // onInterrupted.
        finished = true;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getDocsReturned() {
        return docsReturned;
    }

    protected abstract int pageSize();
}
