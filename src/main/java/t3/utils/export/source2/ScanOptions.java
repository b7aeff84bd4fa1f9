package t3.utils.export.source2;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import app.utils.NamedThread;
import app.utils.ScanCallback;
import t3.utils.cursor.ScanResult;

/**
 * Holds the stop flag, scan flags and lock shared with the ExportTask workers it starts.
 */
public class ScanOptions
{
    ReentrantLock lock = new ReentrantLock();
    /**
     * Volatile so that a stop set from another thread is seen by the running worker.
     */
    volatile boolean stopped = false;
    boolean schemaOnly = false;
    boolean dataOnly = false;

    /**
     * @param consumer - receives the result of the task
     */
    public synchronized CompletableFuture exportAsync(ScanResult source, ScanCallback monitor, Consumer consumer)
    {
        // The task runs on a new thread; the returned future completes from that task.
        ExportTask task = new ExportTask(this, source, monitor, consumer);
        startWorker(task);

        return (task.getFuture());
    }

    private static void startWorker(ExportTask source)
    {
        new NamedThread(source, "SchemaScannableExportSource::getSchema").start();
    }

    public synchronized void exportSync(ScanResult source, ScanCallback monitor, Consumer consumer)
    {
        // This runs the task on the calling thread and returns once it has finished.
        ExportTask task = new ExportTask(this, source, monitor, consumer);
        task.run();
    }

    public void stop()
    {
        // only flags a stop while the lock is held
        if (lock.isLocked())
        {
            // A stop requested while the lock is free is dropped and not carried into a later run.
            stopped = true;
        }
    }

    public ScanOptions setSchemaOnly(boolean b)
    {
        this.schemaOnly = b;
        return (this);
    }

    public ScanOptions setDataOnly(boolean b)
    {
        this.dataOnly = b;
        return (this);
    }
}
