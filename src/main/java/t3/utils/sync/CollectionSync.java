/*
 * Copies documents from a source collection to a target collection for a list of id pairs, then
 * deletes a list of ids from the target. Each pair is a ValuePair whose sides give the source and
 * target ids, chosen by direction. syncDocument inserts, upserts or replaces the target document
 * and writes the outcome back into the pair, so the caller's list shows what was synced. Progress
 * is processed pairs plus deleted ids out of total, and cancel only stops the pair loop between
 * records.
 */
package t3.utils.sync;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.endpoint.Endpoint;
import t3.utils.endpoint.ValuePair;
import app.utils.connman.Connection3;
import app.utils.docsview.ViewOptions;
import t3.utils.task.AbstractDbTask;

public class CollectionSync extends AbstractDbTask implements ViewOptions{

    /**
     * Elements must be ValuePair instances; doExecute casts the list and changes the pairs in
     * place.
     */
    private final List records;
    private final List deletedIds;
    /**
     * SOURCE means each pair's first is the source id and its second the target id; any other
     * value swaps them.
     */
    private final Endpoint direction;
    private final boolean upsert;
    private final Connection3 sourceClient;
    private final String sourceDatabase;
    private final String sourceCollection;
    private final Connection3 targetClient;
    private final String targetDatabase;
    private final String targetCollection;
    
    private volatile boolean started = false;
    private volatile boolean finished = false;
    private volatile boolean cancelled = false;
    private volatile long total;
    
    private int skipped = 0;

    private int processed = 0;
    
    private int deleted = 0; 
    
    public CollectionSync(List records, List deletedIds, Endpoint direction, 
            boolean upsert, Connection3 sourceClient, String sourceDatabase,
            String sourceCollection, Connection3 targetClient, String targetDatabase, 
            String targetCollection) {
        this.records = records;
        this.deletedIds = deletedIds;
        this.direction = direction;
        this.upsert = upsert;
        this.sourceClient = sourceClient;
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;
        this.targetClient = targetClient;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
        
        // For example, 8 records and 2 deleted ids give a total of 10; a null deletedIds adds
        // nothing.
        total = records.size();
        
        if (deletedIds != null) {
            total += deletedIds.size();
        }
    }
    
    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public long getTotalSize() {
       return total;
    }

    @Override
    public long getProcessedSize() {
        return processed + deleted;
    }

    public int getSkipped() {
        return skipped;
    }
    
    @Override
    public void doExecute() {
        // Counters are reset so the same instance can run again; a cancel() made before this point
        // is discarded.
        started = true;
        finished = false;
        cancelled = false;
        skipped = 0;
        processed = 0;
        deleted = 0;
                
        try {       
            MongoCollection sourceColl =  sourceClient.getDatabase2(sourceDatabase).getCollection(sourceCollection);
            MongoCollection targetColl =  targetClient.getDatabase2(targetDatabase).getCollection(targetCollection);
            for (ValuePair r : (List<ValuePair>)records) {
                if (cancelled) {
                    break;
                }

                Object sourceId, targetId;
                if (direction == Endpoint.SOURCE) {
                    sourceId = r.first;
                    targetId = r.second;
                } else {
                    sourceId = r.second;
                    targetId = r.first;
                }

                // Counted before the null check, so pairs with no source id still advance progress
                // without touching either collection.
                processed++;
                
                if (sourceId == null) {
                    continue;
                }
                
                syncDocument(sourceColl, targetColl, sourceId, targetId, r);
            }
            
            // Runs after the record loop even if that loop stopped on cancel. Each id counts
            // toward deleted whether or not a document matched.
            if (deletedIds != null) {
                for (Object id : deletedIds) {
                    deleted++;
                    targetColl.deleteOne(new Document("_id", id));
                }
            }
            

        } catch (Exception ex) {
            throw ex;
        } finally {
            // Set even when an exception escapes, so isFinished turns true on failure too.
            finished = true;
        }       
       
    }
    
    private void syncDocument(MongoCollection sourceColl, MongoCollection targetColl, Object sourceId, Object targetId, ValuePair r) {
        Document query = new Document("_id", sourceId);
        Document sourceDoc = (Document) sourceColl.find(query).first();
        if (sourceDoc == null) {
            return;
        }
        
        // With no target id, the source document is inserted with its own _id unless the target
        // already has that _id, which counts as skipped.
        if (targetId == null) {
            Document targetDdoc = (Document) targetColl.find(query).first();
            if (targetDdoc != null) {
                skipped++;
                return;
            }            
            targetColl.insertOne(sourceDoc);      
            processedCount +=1;
            // Both sides now hold the source id, and flag marks the pair as synced.
            r.first = sourceId;
            r.second = sourceId;
            r.flag = true;
            
        } else if (upsert) {
            UpdateOptions options = new UpdateOptions().upsert(true);
            // An update cannot change _id, so the source document takes the target id before being
            // $set over it.
            sourceDoc.put("_id", targetId);
            UpdateResult res = targetColl.updateOne(new Document("_id", targetId), 
                        new Document("$set", sourceDoc), options);
            
            // A match whose fields already equal the source reports zero modified and takes the
            // warning branch.
            if (res.getModifiedCount() > 0) {
                r.flag = true;
                processedCount +=1;
            } else {
                r.flag = false;
                Logger.warn("Failed to update document with id " + targetId.toString() + " during synchronising collections.");
            }
        } else {
            // Without upsert, the target is replaced by a delete and then an insert. The inserted
            // document keeps the source _id, so the pair is rewritten to the source id.
            DeleteResult deleteResult = targetColl.deleteOne(new Document("_id", targetId));
            if (deleteResult.getDeletedCount() < 1) {
                Logger.debug("Deleting document with id: " + targetId.toString() + " has failed");
            } else {
                this.processedCount +=1;
            }
            targetColl.insertOne(sourceDoc);
            r.second = sourceId;
            r.first = sourceId;
            r.flag = true;

        }
    }

    public int getProcessed() {
        return processed;
    }

    public int getDeleted() {
        return deleted;
    }

}
