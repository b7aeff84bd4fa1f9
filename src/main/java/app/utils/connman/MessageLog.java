/*
 * ErrorReporter that turns messages into ProgressUpdate objects and puts them on an unbounded
 * queue for a consumer that reads getQueue. Each update is kept under its message text, so later
 * log calls change and re-queue the same object.
 */
package app.utils.connman;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageLog implements ErrorReporter {

    private final BlockingQueue queue;
    private Map entries;
    private ProgressUpdate latest = null;

    public MessageLog() {

        this.queue = new LinkedBlockingQueue();
        this.entries = Collections.synchronizedMap(new HashMap());
    }

    BlockingQueue getQueue() {

        return queue;
    }

    @Override
    public void showMessage(String message) {

        ProgressUpdate pu = new ProgressUpdate(this, message);
        // Reusing a text replaces its entry, so log then updates only the newest update for it.
        entries.put(message, pu);
        queue.add(pu);
        latest = pu;
    }

    @Override
    public void log(String message, boolean finished, Throwable error, boolean cancelled) {

        if (message == null) return;
        // Expects an earlier showMessage with the same text; the same object may therefore sit in
        // the queue more than once.
        ProgressUpdate pu = (ProgressUpdate) entries.get(message);
        pu.setFinished(finished).setError(error).setCancelled(cancelled);
        queue.add(pu);
    }

    @Override
    public String getSource() {

        if (latest != null) {
            return latest.message;
        }
        return null;
    }

    @Override
    public void finish() {

        // ignored
    }
}
