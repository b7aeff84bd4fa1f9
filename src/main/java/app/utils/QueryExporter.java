package app.utils;

import com.mongodb.client.model.Collation;

/**
 * Shell commands for the "copy query" actions; see {@link IndexSpecType}.
 */
public final class QueryExporter {

    private QueryExporter() {
    }

    /** The find command with an index hint (name, key document or its JSON). */
    public static String buildFindCommand(String collectionName, String filter, String projection, String sort,
                                          int skip, int limit, Object hint, Collation collation) {
        return IndexSpecType.buildFindScript(collectionName, filter, projection, sort, skip, limit, hint, collation);
    }

    public static String buildFindCommand(String collectionName, String filter, String projection, String sort,
                                          int skip, int limit, boolean allowDiskUse, Collation collation) {
        return IndexSpecType.buildFindScript(collectionName, filter, projection, sort, skip, limit, allowDiskUse, collation);
    }
}
