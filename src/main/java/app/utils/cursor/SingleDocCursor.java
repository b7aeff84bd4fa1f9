package app.utils.cursor;

import app.utils.connman.Connection3;
import t3.utils.mapping.aggregate.FindQuery;

/**
 * A cursor that retrieves a single document; the query must have limit(1)
 */
public class SingleDocCursor extends BaseCursor {

    public SingleDocCursor(Connection3 connection, FindQuery source, CursorListener listener) {
        super(connection, source, listener);
        // The whole result must fit in one batch, so any other limit is rejected.
        if (source.getLimit() != 1) {
            throw new IllegalArgumentException("expected limit(1)");
        }
        this.source.setBatchSize(pageSize());
    }

    @Override
    protected int pageSize() {
        return 1;
    }
}
