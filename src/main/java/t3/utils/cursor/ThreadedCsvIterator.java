package t3.utils.cursor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import app.utils.NamedThread;
import app.utils.document.DocumentField2;
import t3.utils.export.csv.DocumentWriter;
import t3.utils.importexport.ExportException;

/**
 * The DocumentIterator returned by CsvSource.iterator(). Uses a background thread to read
 * the source into a queue; the queued records are then returned by the iterator.
 */
class ThreadedCsvIterator implements DocumentIterator {

    /**
     * Capacity 10: the reader thread blocks once ten records are waiting, which bounds buffered
     * records to ten.
     */
    final BlockingQueue queue;

    /**
     * A walking pointer to the next document/record to be returned.
     */
    private QueueEntry currentRecord;
    private boolean started;
    private volatile Exception error;
    private AtomicLong documentCount;

    /**
     * Handler used to write the read records into the queue.
     */
    private final DocumentWriter recordHandler;

    final CsvSource owner;

    ThreadedCsvIterator(CsvSource owner) {
        this.owner = owner;
        this.queue = new ArrayBlockingQueue(10);
        this.currentRecord = null;
        this.started = false;
        this.error = null;
        this.documentCount = new AtomicLong(0);
        this.recordHandler = new DocumentQueueSink(this);
    }

    /**
     * The reader always enqueues an end marker, even after a failure, so a consumer blocked in
     * take() wakes up. The error is set first, so hasNext sees it after taking the marker.
     */
    private void startReader() {

        this.started = true;

        // Stored on the owner so CsvSource.close() can interrupt it.
        owner.readerThread = new NamedThread(() -> {
            try {
                owner.csvReader.init();
                owner.csvReader.importDocuments(this.recordHandler);
            }
            catch (Exception ex) {
                error = ex;
            }

            try {
                queue.put(QueueEntry.endMarker());
            }
            catch (InterruptedException ex) {
                error = ex;
            }

        }, CsvSource.class.getSimpleName() + " - call DocumentReaderFromCsv.processAllRecords");

        owner.readerThread.start();
    }

    @Override
    public boolean hasNext() {

        // Lazy start: nothing is read until the first call.
        if (!this.started) {
            startReader();
        }

        if (this.currentRecord == null) {
            try {
                // Blocks until the reader supplies an entry. An interrupt is stored as the error
                // and raised below.
                this.currentRecord = (QueueEntry) this.queue.take();
            } catch (InterruptedException ex) {
                error = ex;
            }
        }

        if (this.error != null) {
            throw new ExportException(this.error);
        }

        // With the default limit of -1, decrementing never reaches zero. A limit of N stops after
        // N records.
        return !this.currentRecord.end && owner.limit != 0;
    }

    /**
     * Relies on a preceding hasNext() having filled currentRecord.
     */
    @Override
    public DocumentField2 next() {

        if (!this.started) {
            startReader();
        }

        DocumentField2 ret;

        ret = this.currentRecord.document;
        this.currentRecord = null;    // so the next hasNext() takes a new entry from the queue

        if (error != null) {
            throw new ExportException(error);
        }

        this.documentCount.incrementAndGet();
        --owner.limit;

        return ret;
    }

    @Override
    public long getPosition() {
        return owner.csvReader.getPosition();
    }
}
