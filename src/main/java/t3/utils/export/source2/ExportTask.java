/*
 * Runnable that scans every document of a ScanResult to merge a schema, then reports either the
 * schema with its field spec and document count or the failure. The shared ScanOptions supplies a
 * lock held for the whole run, so runs on the same options happen one at a time, and a stopped
 * flag that ends the loop early and is reset to false before the lock is released. The future
 * completes when run finishes, whatever the outcome, so callers can wait on getFuture.
 */
package t3.utils.export.source2;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.ScanCallback;
import app.utils.DocumentHelper;
import t3.utils.cursor.DocumentIterator;
import t3.utils.cursor.ScanResult;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.schema.SchemaScanner;
import t3.utils.sqlexport.schema.FieldSpec;

class ExportTask implements java.lang.Runnable{

    /**
     * Its lock and stopped flag are the state this task shares with whatever starts or stops the
     * scan.
     */
    final ScanOptions exportJob;
    private final ScanResult source;
    private final ScanCallback onComplete;
    private final Consumer onError;
    /**
     * Completed with null in run's outer finally, even when the scan or a callback throws.
     */
    private final CompletableFuture future;

    ExportTask(
            ScanOptions exportJob,
            ScanResult source,
            ScanCallback onComplete,
            Consumer onError
    ) {
        this.exportJob = exportJob;
        this.future = new CompletableFuture();
        this.source = source;
        this.onComplete = onComplete;
        this.onError = onError;
    }

    @Override
    public void run() {
        try{
            // Taken inside the outer try so the future still completes if locking fails; released
            // only in the innermost finally, after the callbacks have run.
            exportJob.lock.lock();

            long s = System.currentTimeMillis();

            DocumentField2 schema = new DocumentField2();
            int count = 0;
            Exception ex = null;
            try {
                // A null source is reported through onError like any read failure, and closing is
                // skipped.
                if(this.source==null) throw new IllegalStateException("The document source is not available anymore.");
                source.openSilently();
                DocumentIterator iter = source.iterator();

                // Checked before each document, so a stop request ends the scan between documents
                // and count holds only those merged so far.
                while (!exportJob.stopped && iter.hasNext()) {
                    Object obj = iter.next();
                    // Each item must be a DocumentField2; any other type throws
                    // ClassCastException, which is caught and reported like a read failure.
                    SchemaScanner.mergeInto(schema, (DocumentField2) obj, false);
                    ++count;
                }

            } catch (Exception e) {
                Logger.error(e, "Failed to read schema: ");
                ex = e;
            } finally {
                // keep the scan visible for at least one second
                if (!exportJob.stopped) {
                    // Sleeps only after a successful, unstopped scan: one that took 300 ms waits
                    // 700 ms more, one that took 1500 ms does not wait.
                    if(ex==null) {
                        long elapsed = System.currentTimeMillis() - s;
                        if(elapsed<1000) {
                            try {
                                Thread.sleep(1000 - elapsed);
                            } catch (InterruptedException e) {

                            }
                        }
                    }
                }
                if (this.source != null) {
                    try {
                        // Close failures are only logged and do not change which callback runs.
                        source.close();
                    } catch (Exception e) {
                        Logger.error(e, "Failed to close cursor: ");
                    }
                }

                try {
                    if (ex != null) {
                        this.onError.accept(ex);

                    } else {
                        // The root spec is built under the fixed name collection, using the job's
                        // dataOnly and schemaOnly options.
                        FieldSpec rootSpec = DocumentHelper.createSpecFromSchema("collection", schema, true, exportJob.dataOnly, exportJob.schemaOnly);
                        this.onComplete.accept(schema, rootSpec, count);
                    }
                } finally {
                    // Reset before unlocking so the next run on these options starts unstopped.
                    exportJob.stopped = false;
                    exportJob.lock.unlock();
                }
            }
        }finally {
            this.future.complete(null);
        }
    }

    public CompletableFuture getFuture() {
        return future;
    }
}
