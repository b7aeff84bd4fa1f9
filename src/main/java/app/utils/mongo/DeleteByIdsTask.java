/*
 * Runs as a database task that removes every document whose _id appears in sourceIds from the
 * named collection, then records on the given task how many documents MongoDB actually deleted.
 */
package app.utils.mongo;

import com.mongodb.client.result.DeleteResult;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection3;
import t3.utils.task.AbstractDbTask;
import t3.utils.task.RunnableTask;

/** Deletes the documents whose {@code _id} is in the given list and reports the deleted count. */
class DeleteByIdsTask extends AbstractDbTask {
  final Connection3 conn;
  final String collectionName;
  final List sourceIds;
  final RunnableTask task;
  final MongoFunctionStore source;

  DeleteByIdsTask(
      MongoFunctionStore source, Connection3 conn, String collectionName,
      List sourceIds, RunnableTask task
  ) {
    this.source = source;
    this.conn = conn;
    this.collectionName = collectionName;
    this.sourceIds = sourceIds;
    this.task = task;
  }

  @Override
  public void doExecute() {
    // The $in filter matches nothing for an empty list, so the reported count is then zero; ids
    // with no matching document are simply not counted.
    DeleteResult result = source.collection(conn, collectionName).deleteMany(
        new Document("_id", new Document("$in", sourceIds))
    );
    task.setProcessedCount(result.getDeletedCount());
  }
}
