/*
 * Batches text lines produced on any thread and hands them as lists to a consumer on the SWT UI
 * thread. start returns a Consumer that queues each line, and a 60 ms display timer drains the
 * queue on every tick. A null line ends collection: running turns false and one last flush runs
 * synchronously. While running with nothing queued for over 15 seconds, the consumer receives null
 * instead of a list, and again on each later idle tick.
 */
package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;

public class ResultCollector
{
    private Display display;
    private volatile boolean running;
    /**
     * Epoch milliseconds of start or of the last non-empty drain; the idle check measures from
     * this value.
     */
    private long lastActivity;
    private final BlockingQueue queue;
    private final Consumer consumer;
    private static final long IDLE_TIMEOUT_MS = 15000;

    public ResultCollector(Display display, Consumer consumer)
    {
        this.display = display;
        this.lastActivity = 0;
        // Holds at most 5000 lines; put blocks the producing thread while the queue is full, until
        // the UI drains it.
        this.queue = new ArrayBlockingQueue(5000);
        this.consumer = consumer;
    }

    public Consumer<String> start()
    {
        running = true;
        touch();
        scheduleNext();
        return this::enqueue;
    }

    private void close()
    {
        // Called on the producing thread; syncExec waits until the final flush has delivered the
        // remaining lines on the UI thread.
        running = false;
        if (display != null && !display.isDisposed()) {
            display.syncExec(this::flush);
        }
    }

    private void enqueue(String line)
    {
        if (line == null) {
            close();
            return;
        }
        try {
            queue.put(line);
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private void touch()
    {
        lastActivity = System.currentTimeMillis();
    }

    private void flush()
    {
        // This runs on the UI thread...
        long duration = System.currentTimeMillis() - lastActivity;
        List lines = drain();
        if (!lines.isEmpty()) {
            consumer.accept(lines);
        }
        else if (duration > IDLE_TIMEOUT_MS) {
            consumer.accept(null);
        }
        scheduleNext();
    }

    private List drain()
    {
        List lines = new ArrayList(queue.size());
        queue.drainTo(lines);
        if (!lines.isEmpty()) {
            touch();
        }
        return lines;
    }

    private void scheduleNext()
    {
        if (!running) {
            return;
        }
        if (display != null && !display.isDisposed()) {
            display.asyncExec(this::scheduleTimer);
        }
    }

    private void scheduleTimer()
    {
        if (!running) {
            return;
        }
        if (display != null && !display.isDisposed()) {
            display.timerExec(60, this::flush);
        }
    }
}
