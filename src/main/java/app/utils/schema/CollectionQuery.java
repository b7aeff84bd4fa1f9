/*
 * Samples up to size documents from one collection and turns them into a field index for
 * completion. The query sorts by _id descending, uses an _id hint and has a 3000 ms time limit.
 * The first hasNext call probes the query; a bad-value error rebuilds it without the hint and
 * sort. A time-out at either stage returns a new DocumentField2 instead of throwing.
 */
package app.utils.schema;

import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.MongoQueryException;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonValue;
import org.bson.Document;

import app.utils.MongoUtils;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.mapping.aggregate.FindQuery;

public class CollectionQuery {
    public static DocumentField2 findDocuments( Connection3 connection, String database, String collection, int size ) {
        BsonValue hint = MongoUtils.toBsonHint( new Document( "_id", 1) );
        Document ordering = new Document( "_id", -1);
        FindQuery op = FindQuery.createWithConnection( connection, database, collection)
                                                  .hint( hint)
                                                  .sort2( ordering)
                                                  .limit2( size)
                                                  .maxTime2( 3000L);
        
        try {
            // Runs the query once so that errors show up before the read loop; a query error with
            // any other code leaves op as it was built.
            op.hasNext();
        } catch (MongoQueryException e) {
            // error code 2 (bad value): retry without hint and sort
            if (e.getErrorCode() == 2) {
                op = FindQuery.createWithConnection( connection, database, collection)
                              .limit2( size)
                              .maxTime2( 3000L);
            }
        } catch (MongoExecutionTimeoutException e) {
            return new DocumentField2();
        }
        
        // Sized to the limit, since the query returns at most size documents.
        List docs = new ArrayList( size);
        
        try {
            while (op.hasNext()) {
                docs.add( op.next2() );
            }
        } catch (MongoExecutionTimeoutException e) {
            return new DocumentField2();
        }
        
        return FieldIndex.fromDocuments( docs, true);
    }
}
