package app.utils;

import java.util.List;

import org.bson.BsonValue;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;

/**
 * Query text for exports of shown results; see {@link IndexSpecType}.
 */
public final class QueryStringBuilder {

    private QueryStringBuilder() {
    }

    public static String buildFindString(String collectionName, String filter, String projection, String sort,
                                         int skip, int limit, boolean allowDiskUse, Collation collation) {
        return IndexSpecType.buildFindScript(collectionName, filter, projection, sort, skip, limit, allowDiskUse, collation);
    }

    public static String buildAggregateString(String collectionName, List pipeline, AggregationOptions options,
                                              BsonValue hint) {
        return IndexSpecType.buildSpec(collectionName, pipeline, options, hint);
    }
}
