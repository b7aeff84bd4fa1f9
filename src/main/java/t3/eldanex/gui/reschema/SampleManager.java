/*
 * Keeps a few sample source documents and, for each target collection, pairs of documents run
 * through the reschema operations, so previews can show the resulting JSON. Every change is posted
 * as a task to one queue and run by a single worker thread started by loadSamples. That worker
 * first fetches up to five source documents and then polls the queue until stop is called; tasks
 * queued before the worker starts wait in the queue. After a change, the affected target's JSON is
 * sent to its registered output listener, if there is one.
 */
package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import app.utils.export.ExportFormat;
import t3.utils.uuid.BsonUtils;
import t3.utils.cursor.DocumentIterator;
import t3.utils.cursor.ScanResult;
import t3.eldanex.gui.transform.DocumentsByCollection;
import t3.eldanex.gui.transform.Operation;
import t3.eldanex.gui.transform.UnwindOperation;

public class SampleManager {
    /**
     * Fair lock held by the worker for its whole life, so a second loadSamples thread waits until
     * the previous worker has stopped before it clears and refetches.
     */
    private ReentrantLock lock = new ReentrantLock(true);
    private volatile boolean stopped = false;
    /**
     * Tasks can be queued from any thread, but only the worker inside loadSamples runs them, one
     * at a time and in queue order.
     */
    private BlockingQueue queue = new LinkedBlockingQueue<Runnable>();
    /**
     * Source samples, at most five, filled by loadSamples and read by queued tasks on the worker.
     */
    private List<DocumentField2> samples = new ArrayList<>();
    /**
     * For each target, one pair per source sample: as built here, the first document of a pair
     * starts empty and the second is a copy of the sample.
     */
    private volatile Map<CollectionRef, List<DocumentPair>> targetSamples = new HashMap<>();
    private Connection3 connectionManager;
    private LogSink logger;
    /**
     * Receivers of the JSON text of a target's samples, sent again after every change to them.
     */
    private final Map<CollectionRef, Consumer> outputListeners = new ConcurrentHashMap<>();
    private MigrationSource sampler;


    public SampleManager(Connection3 connectionManager,
                           MigrationSource sampler,
                         LogSink logger) {
        this.connectionManager = connectionManager;
        this.sampler = sampler;
        this.logger = logger;
    }

    /**
     * Queued. The new target starts with one pair per source sample, made from an empty document
     * and a copy of that sample, so operations on one target never alter the shared samples. The
     * copies are made on the worker after loadSamples has filled samples.
     */
    public void addTarget(CollectionRef target) {
        Runnable update = () -> {
            Logger.debug("add new target " + target.getDisplayText());
            List sample = new ArrayList();
            for (DocumentField2 df : samples) {
                sample.add(new DocumentPair(new DocumentField2(), df.copyDocument()));
            }
            targetSamples.put(target, sample);
            publish(target);
        };

        queue.add(update);
    }

    /**
     * Queued, so the removal takes effect only after earlier queued changes. The listener is
     * dropped too, so later publishes for this target send nothing.
     */
    public void removeTarget(CollectionRef target) {
        Runnable update = () -> {
            Logger.debug("remove target " + target.getDisplayText());
            targetSamples.remove(target);
            outputListeners.remove(target);
        };

        queue.add(update);
    }

    public void loadSamples() {
        NamedThread nt = new NamedThread(() -> {
            lock.lock();
            try {
                // Tasks queued before this point run after the clear, so targets added before
                // loading still get their pairs.
                stopped = false;
                samples.clear();
                targetSamples.clear();
                ScanResult scanResult = sampler.fetchAll(connectionManager, false);
                scanResult.openSilently();
                DocumentIterator iterator = scanResult.iterator();
                // Stops after five documents or when the scan runs out. An empty source leaves no
                // samples, so every target gets no pairs.
                while (iterator.hasNext() && samples.size() < 5) {
                    samples.add(iterator.next());
                }

                while (!stopped) {
                    try {
                        // The three-second timeout lets the loop notice stopped within about three
                        // seconds even when no task arrives; tasks still queued at that point are
                        // left unrun.
                        Runnable runnable = (Runnable) queue.poll(3, TimeUnit.SECONDS);
                        if (runnable != null) runnable.run();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        Logger.error(e, "queued sample task failed");
                    }
                }
            } finally {
                lock.unlock();
            }
        }, "Acme::SampleManager::loadSamples");
        nt.start();
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Queued. The operation is copied when the task runs and applied to every pair of its target,
     * with log text going to the manager's LogSink.
     */
    public void applyOperation(Operation operation) {
        queue.add((Runnable)() -> {
            Operation op = operation.copy();
            CollectionRef refToActivate = op.getTargetCollection();
            List<DocumentPair> samplesForTarget = new ArrayList<>();

            for (DocumentPair pair : targetSamples.get(refToActivate)) {
                DocumentsByCollection newDocs = op.apply(pair.getSourceDoc(), pair.getTargetDoc(), logger);
                // Only unwind results are used. One list gathers new pairs across every pair and
                // every produced collection, capped at five. For example, two pairs each unwinding
                // three values give three pairs and then two more. replace leaves collections that
                // were never added untouched. For other operations, the returned documents are
                // ignored here.
                if (op instanceof UnwindOperation) {
                    // replace target sample for unwind target
                    for (Map.Entry<CollectionRef, List<DocumentField2>> e : ((Map<CollectionRef, List<DocumentField2>>) newDocs.getDocuments()).entrySet()) {
                        CollectionRef unwoundTarget = e.getKey();
                        for (DocumentField2 df : e.getValue()) {
                            if (samplesForTarget.size() >= 5) {
                                break;
                            }
                            samplesForTarget.add(new DocumentPair(df, pair.getTargetDoc()));
                        }
                        targetSamples.replace(unwoundTarget, samplesForTarget);
                        publish(unwoundTarget);
                    }
                }
            }
            // The operation's own target is published last, after any unwound targets.
            publish(refToActivate);
        });
    }

    /**
     * Queued. The target's list is cleared in place and rebuilt from the source samples the same
     * way addTarget builds it.
     */
    public void resetTarget(CollectionRef target) {
        queue.add((Runnable) () -> {
            List samplesForTarget = targetSamples.get(target);
            samplesForTarget.clear();
            for (DocumentField2 df : samples) {
                samplesForTarget.add(new DocumentPair(new DocumentField2(), df.copyDocument()));
            }
            publish(target);
        });
    }

    /**
     * Same rebuild for every target, each one published right after it is rebuilt.
     */
    public void resetAllTargets() {
        queue.add((Runnable) () -> {
            for (Map.Entry<CollectionRef, List<DocumentPair>> e : targetSamples.entrySet()) {
                List<DocumentPair> samplesForTarget = e.getValue();
                samplesForTarget.clear();
                for (DocumentField2 df : samples) {
                    samplesForTarget.add(new DocumentPair(new DocumentField2(), df.copyDocument()));
                }
                publish(e.getKey());
            }
        });
    }

    /**
     * Sends the target's samples to the listener now and after every later change to them.
     */
    public void setOutputListener(CollectionRef target, Consumer<String> listener) {
        // The listener is registered at once, but the first send is queued, so it follows any
        // earlier queued changes.
        outputListeners.put(target, listener);
        queue.add((Runnable) () -> publish(target));
    }

    /**
     * Runs on the worker: queues the JSON of a target's samples for its listener, if it has one
     * and the target still exists.
     */
    private void publish(CollectionRef target) {
        Consumer listener = outputListeners.get(target);
        // Removed or not-yet-added targets are skipped, so a listener set before addTarget runs
        // receives nothing until the target exists.
        if (listener != null && targetSamples.containsKey(target)) {
            exportTargetSamples(target, listener);
        }
    }

    /**
     * Queues a further task instead of converting at once, so when called from publish, the JSON
     * is built after the current task finishes. Each pair's document is rendered as mongo-shell
     * JSON and the texts are joined by a comma and a newline. Nothing is sent once stop has been
     * called.
     */
    public void exportTargetSamples(CollectionRef targetCollection, Consumer consumer) {
        queue.add((Runnable)() -> {
            List<String> json = new ArrayList();
            for (DocumentPair e : targetSamples.get(targetCollection)) {
                json.add(new BsonUtils()
                        .getConverterFor(ExportFormat.JSON_MONGO_SHELL)
                        .convert(e.getSourceDoc()).text);
            }
            if (!stopped) {
                consumer.accept(String.join(",\n", json));
            }
        });
    }
}
