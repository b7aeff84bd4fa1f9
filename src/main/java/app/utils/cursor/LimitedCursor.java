package app.utils.cursor;

import app.utils.connman.Connection3;
import t3.utils.mapping.aggregate.CollectionInfo;

/**
 * A cursor over a skipped, limited set of results
 */
public class LimitedCursor extends PagedCursor {

    public LimitedCursor(Connection3 connection, CollectionInfo source, int skip, int limit,
        int page_size, CursorListener listener) {
        // Skip and limit are applied to the result after the base setup has run.
        super(connection, source, listener, page_size);
        result.setOffset(skip);
        result.setLimit(limit);
    }
}
