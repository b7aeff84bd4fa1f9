package app.utils.cursor;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.CollectionStats;
import app.utils.connman.Connection3;
import t3.utils.mapping.aggregate.CollectionInfo;

/**
 * A cursor that stops after a fixed number of documents and sizes its
 * batches from collection statistics and connection latency
 */
public class PagedCursor extends BaseCursor {

    private static final int MAX_DOCS_PER_PAGE = 500;

    /**
     * number of documents to return before the cursor stops; when not
     * positive, the batch size set on the source is estimated instead
     */
    private final int batchSize;

    public PagedCursor(Connection3 connection, CollectionInfo source, CursorListener listener,
        int batch_size) {
        super(connection, source, listener);
        this.batchSize = batch_size;
        int page_size = batch_size;
        // A batch size of zero or less falls back to the estimate.
        if (page_size <= 0) {
            page_size = pageSize();
        }
        source.setBatchSize(page_size);
    }

    @Override
    protected boolean isBatchFull() {
        // With a batch size of zero or less, this is never true.
        return batchSize > 0 && docsReturned >= batchSize;
    }

    @Override
    protected int pageSize() {
        Pair pair = connection.getCache().fetchStats(source.getDatabaseName(),
            source.getCollectionName(), 3000);
        return estimatePageSize(source.getDatabaseName(), source.getCollectionName(), pair, Math.max(batchSize, 1));
    }

    /**
     * Returns a multiple of batch_size, scaled up while a page still fits the time budget.
     * Example: batch 100, 1000-byte documents and 10 ms latency give about 12600 KB/sec and about
     * 0.0077 s per page. (500 - 10) / 7.7 gives 63 pages, so the result is 6300.
     */
    public static int estimatePageSize(String db_name, String collection_name, Pair pair,
        int batch_size) {
        assert(batch_size > 0);
        CollectionStats stats = FetchStats.parseStats(pair);
        // Missing or out-of-range statistics leave the batch size unchanged.
        if (stats == null) {
            return batch_size;
        }
        long total_docs = (Long) stats.first;
        int avg_doc_size = (Integer) stats.second;
        int ms_latency = (Integer) stats.third;
        if (ms_latency >= MAX_DOCS_PER_PAGE) { // latency alone uses up the target time
            return batch_size;
        }
        int bytes_per_page = batch_size * avg_doc_size;
        int bandwidth_kbps = FetchStats.estimateBandwidth(ms_latency);

        Logger.debug(String.format("statistics for %s.%s: total document count = %d, " +
            "average document size = %d, page size = %d, bytes per page = %d", db_name,
            collection_name, total_docs, avg_doc_size, batch_size, bytes_per_page));

        double seconds_per_page = (double)bytes_per_page /
            ((double)bandwidth_kbps * 1024);

        double seconds_to_fetch_a_page = MAX_DOCS_PER_PAGE - ms_latency;

        int page_size = (int)Math.max((long)Math.floor(seconds_to_fetch_a_page / (seconds_per_page * 1000)), 1L);

        // The total bytes are capped near 10 MB while keeping at least one page.
        if ((page_size * bytes_per_page) > 10000000) {
            page_size = Math.max(10000000 / bytes_per_page, 1);
        }

        Logger.debug(String.format("by our estimate, %d page(s) will yield %d document(s) = %d byte(s)" +
            " and take %.03f second(s) to fetch", page_size, page_size * batch_size,
            page_size * bytes_per_page, (double)page_size * seconds_per_page));

        return page_size * batch_size;
    }
}
