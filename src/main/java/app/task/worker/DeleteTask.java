/*
 * Pairs each deleted document recorded in the source store with its current version in the target
 * collection. Rows are read in batches of 1000, converted to documents and keyed by id. One $in
 * query per batch fetches the matching target documents, and each match adds its id, a
 * recorded-and-current pair and the differing field names to the result. Records with no current
 * target version are dropped together with their batch's map.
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
import app.db.query.Cursor2;
import app.history.DiffSet;
import app.restore.document.DocumentConverter;
import app.restore.model.DocumentKey;
import app.restore.model.DocumentPairCache;
import app.restore.model.IdSet;
import app.export.FieldCollector;
import app.sync.changelog.OperationType;
import app.sync.changelog.sqlite.SqlDeleteChange;
import app.task.TaskContext;
import app.utils.InterruptedTaskException;
import t3.store.client.CollectionStore;

public class DeleteTask extends BaseTask
{
    public DeleteTask(TaskContext context)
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

        changeLog.setSourceInfo(OperationType.Delete);

        try (Cursor2 cursor = source.openCollection(collectionName, captureId))
        {
            while (cursor.hasNext())
            {
                // Interruption is checked once per batch, so cancel takes effect only after the
                // current batch of up to 1000 rows and its query finish.
                if (Thread.currentThread().isInterrupted())
                    throw new InterruptedTaskException();

                // Recreated for each batch, so lookups only match documents read in this batch. If
                // a batch holds two records with the same key, the later one replaces the earlier.
                Map<DocumentKey, Document> map = new HashMap<>();
                List ids = new ArrayList();

                for (SqlDeleteChange deleteChange : (List<SqlDeleteChange>) cursor.readRows(1000))
                {
                    Document document = DocumentConverter.convert(deleteChange);
                    DocumentKey key = DocumentKey.fromDocument(document);

                    map.put(key, document);
                    ids.add(key.getValue());
                }

                // Load the current versions of the batch from the target collection
                Document filter = new Document("_id", new Document("$in", ids));
                FindIterable iterable = collection.find(filter);
                MongoCursor iterator = iterable.cursor();

                while (iterator.hasNext())
                {
                    Document doc2 = (Document) iterator.next();
                    // Removing the entry means each recorded document is paired at most once.
                    Document doc1 = map.remove(DocumentKey.fromDocument(doc2));
                    DocumentKey key = DocumentKey.fromDocument(doc1);

                    affectedDocumentIds.addId(key);
                    // The recorded document is stored first and the current target document
                    // second.
                    stats.store(key, doc1, doc2);
                    allChanged.addAll(collector.collectFields(doc1, doc2));
                }
            }
        }

        changeLog.setEntries(affectedDocumentIds);
        // Field names keep their first-seen order and appear once, because they were gathered in a
        // LinkedHashSet.
        changeLog.setFiltered(new LinkedList(allChanged));

        return new TaskResult(changeLog, stats);
    }
}
