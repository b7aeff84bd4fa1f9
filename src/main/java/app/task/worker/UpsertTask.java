/*
 * Builds the change log for a single-document update by applying recorded change sets to the
 * documents currently in the target collection. Change sets are read in batches of 1000 and keyed
 * by document. One $in query per batch fetches the current versions, and each is patched with its
 * change set. The key, the patched-and-current pair and the changed fields are then added to the
 * result. Change sets whose document is not in the target produce no entry.
 */
package app.task.worker;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import app.capture.CaptureId;
import app.compare.ComparisonConfig;
import app.db.query.FailingResultCursor;
import app.export.FieldCollector;
import app.history.DiffSet;
import app.restore.document.DocumentPatcher;
import app.restore.model.DocumentKey;
import app.restore.model.DocumentPairCache;
import app.restore.model.IdSet;
import app.sync.changelog.OperationType;
import app.sync.changelog.mongo.MongoChangeSet;
import app.task.TaskContext;
import app.utils.InterruptedTaskException;
import t3.store.client.CollectionStore;

public class UpsertTask extends BaseTask
{
    public UpsertTask(TaskContext context)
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

        try (FailingResultCursor cursor = source.openDefaultCollection(collectionName, captureId))
        {
            while (cursor.hasNext())
            {
                // Checked once per batch, so cancel waits for the current batch and its query to
                // finish.
                if (Thread.currentThread().isInterrupted())
                    throw new InterruptedTaskException();

                List ids = new ArrayList();
                // Built per batch. Two change sets for one key leave only the later one in the
                // map, so only that one is applied. The id list holds the key twice, and the $in
                // query still returns that document once.
                Map<DocumentKey, MongoChangeSet> map = new HashMap<>();

                for (MongoChangeSet changeSet : (List<MongoChangeSet>) cursor.readRows(1000))
                {
                    DocumentKey key = changeSet.getCollectionType();

                    map.put(key, changeSet);
                    ids.add(key.getValue());
                }

                Document filter = new Document("_id", new Document("$in", ids));
                FindIterable fetched = collection.find(filter);
                MongoCursor iterator = fetched.cursor();

                while (iterator.hasNext())
                {
                    Document doc1 = (Document) iterator.next();
                    // Apply the recorded changes to the current document
                    Document doc2 = DocumentPatcher.applyChanges(map.get(DocumentKey.fromDocument(doc1)), doc1);
                    DocumentKey key = DocumentKey.fromDocument(doc1);

                    affectedDocumentIds.addId(key);
                    // The patched version is stored first and the current version second, matching
                    // the argument order given to collectFields.
                    stats.store(key, doc2, doc1);
                    allChanged.addAll(collector.collectFields(doc2, doc1));
                }
            }
        }

        changeLog.setEntries(affectedDocumentIds);
        changeLog.setFiltered(new LinkedList(allChanged));

        return new TaskResult(changeLog, stats);
    }
}
