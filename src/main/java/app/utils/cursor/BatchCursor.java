package app.utils.cursor;

import app.utils.connman.Connection3;
import t3.utils.mapping.aggregate.CollectionInfo;

/**
 * A paged cursor that continues document numbering from a given start index
 */
public class BatchCursor extends PagedCursor {

    public BatchCursor(Connection3 connection, CollectionInfo source, int start_index,
        int batch_size, int end_index, CursorListener listener) {
        // Numbering continues after start_index, so the first document is labelled start_index +
        // 1.
        super(connection, source, listener, batch_size);
        this.documentIndex = start_index;
        result.setOffset(end_index);
        result.setLimit(end_index);
    }
}
