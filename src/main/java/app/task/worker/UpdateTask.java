/*
 * Builds the change log for multi-document updates from recorded change sets alone, without
 * reading the target collection. The source cursor is opened with the context's batch size. Each
 * change set is turned into a filter and update document pair, and the key, the pair and the
 * fields they touch are added to the result.
 */
package app.task.worker;

import com.mongodb.client.MongoCollection;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.bson.Document;

import app.capture.CaptureId;
import app.compare.ComparisonConfig;
import app.export.FieldCollector;
import app.history.DiffSet;
import app.restore.document.DocumentPair;
import app.restore.document.DocumentPatcher;
import app.restore.model.DocumentKey;
import app.restore.model.DocumentPairCache;
import app.restore.model.IdSet;
import app.db.query.FailingResultCursor;
import app.sync.changelog.OperationType;
import app.sync.changelog.mongo.MongoChangeSet;
import app.task.TaskContext;
import app.utils.InterruptedTaskException;
import t3.store.client.CollectionStore;

public class UpdateTask extends BaseTask
{
    public UpdateTask(TaskContext context)
    {
        super(context);
    }

    @Override
    protected TaskResult process(ComparisonConfig config, CollectionStore source, String collectionName, CaptureId captureId, MongoCollection collection) throws Exception
    {
        Set<String> allChanged = new LinkedHashSet<>();
        FieldCollector collector = new FieldCollector();
        DiffSet changeLog = new DiffSet(config);
        IdSet affectedDocumentIds = IdSet.create();
        DocumentPairCache stats = DocumentPairCache.create();

        changeLog.setSourceInfo(OperationType.Update);

        try (FailingResultCursor cursor = source.openSizedCollection(collectionName, captureId, context.getBatchSize()))
        {
            while (cursor.hasNext())
            {
                // Checked once per read of up to 1000 change sets, which bounds how long cancel
                // takes.
                if (Thread.currentThread().isInterrupted())
                    throw new InterruptedTaskException();

                for (MongoChangeSet changeSet : (List<MongoChangeSet>) cursor.readRows(1000))
                {
                    DocumentPair pair = DocumentPatcher.toFilterAndUpdate(changeSet);
                    Document update = pair.update;
                    Document filter = pair.filter;
                    DocumentKey key = changeSet.getCollectionType();

                    // The filter is stored first and the update second, the same order given to
                    // collectFields.
                    stats.store(key, filter, update);
                    affectedDocumentIds.addId(key);
                    allChanged.addAll(collector.collectFields(filter, update));
                }
            }

            // The result is built inside the try, so the cursor is closed only after the change
            // log and stats are complete. The collection parameter is not used in this method.
            changeLog.setEntries(affectedDocumentIds);
            changeLog.setFiltered(new LinkedList(allChanged));

            return new TaskResult(changeLog, stats);
        }
    }
}
