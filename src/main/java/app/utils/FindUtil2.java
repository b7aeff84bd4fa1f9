package app.utils;

import com.mongodb.client.model.Collation;

/**
 * Shell script text of find queries; see {@link IndexSpecType#buildFindScript}.
 */
public final class FindUtil2 {

    private FindUtil2() {
    }

    public static String buildFindScript(String collectionName, String filter, String projection, String sort,
                                         int skip, int limit, boolean allowDiskUse, Collation collation) {
        return IndexSpecType.buildFindScript(collectionName, filter, projection, sort, skip, limit, allowDiskUse, collation);
    }
}
