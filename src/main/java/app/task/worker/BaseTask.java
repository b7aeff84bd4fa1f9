/*
 * Runs a task body on the worker thread and reports its outcome through the context's future. run
 * opens the target database and collection named in the comparison settings and passes them to the
 * subclass's process. It then completes the future with a context carrying the returned stats and
 * change log; any exception fails the future instead.
 */
package app.task.worker;

import com.mongodb.MongoInterruptedException;
import com.mongodb.client.MongoCollection;

import org.pmw.tinylog.Logger;

import app.capture.CaptureId;
import app.compare.ComparisonConfig;
import app.db.sqlite.DatabaseNameBuilder;
import app.history.DiffSet;
import app.restore.model.DocumentPairCache;
import app.task.TaskContext;
import app.utils.InterruptedTaskException;
import app.utils.connman.Connection3;
import t3.store.client.CollectionStore;

public abstract class BaseTask implements Runnable
{
    protected final TaskContext context;

    public BaseTask(TaskContext context)
    {
        this.context = context;
    }

    @Override
    public final void run()
    {
        try
        {
            Connection3 connection = context.getConnManager();
            CaptureId captureId = context.getTarget();
            ComparisonConfig config = context.getConfig();
            String database = config.getTargetConfig().getDatabaseName();
            String collectionName = config.getTargetConfig().getCollectionName();
            MongoCollection collection = connection.getDatabase(database).getCollection(collectionName);
            // The CollectionStore handed to process is built over the target database name, not
            // taken from context.getSource().
            TaskResult result = process(
                    config,
                    new CollectionStore(new DatabaseNameBuilder(connection, database)),
                    collectionName,
                    captureId,
                    collection);

            DiffSet changeLog = result.changes;
            DocumentPairCache stats = result.stats;

            context
                    .withStats(stats)
                    .completeWithChanges(changeLog);
        }
        catch (InterruptedException | MongoInterruptedException ex)
        {
            Logger.error(ex);
            context.fail(new InterruptedTaskException());
            Thread.currentThread().interrupt();
        }
        catch (Exception ex)
        {
            Logger.error(ex);
            context.fail(ex);
            Thread.currentThread().interrupt();
        }
    }

    abstract TaskResult process(ComparisonConfig config, CollectionStore source, String collectionName, CaptureId captureId, MongoCollection collection) throws Exception;
}
