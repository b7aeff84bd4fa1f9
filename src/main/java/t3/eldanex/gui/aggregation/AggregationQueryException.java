/*
 * Wraps a failure met while reading an aggregate call, keeping the collection name and the
 * reporting context; the message is prefixed, e.g. "Aggregation query (collection=orders): all
 * stages must be object literals".
 */
package t3.eldanex.gui.aggregation;

public class AggregationQueryException extends Exception {

    AggregationQueryException(AggregationQueryContext handler, String collectionName, Throwable t) {
        super("Aggregation query (collection=" + collectionName + "): " + t.getMessage(), t);
        this.handler = handler;
        this.collectionName = collectionName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public final String collectionName;
    final AggregationQueryContext handler;
}
