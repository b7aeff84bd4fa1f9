package app.utils;

import java.time.Duration;
import java.util.Collection;

import app.utils.connman.Connection3;
import app.utils.docsview.DocsViewEvent;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField2;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;

/**
 * Holds one query's documents together with cursor state: position, fetch countdown, filter and
 * finished flag.
 */
public class CursorResult {
    public static final int NO_VALUE = -1;
    private final ContainerNode document;
    protected Connection3 connection = null;
    protected CollectionInfo query;
    protected Duration timeout = null;
    protected Object value = null;
    protected int position = 0;
    private int fetchSize = 0;
    private int remaining = 0;
    private DocsViewEvent filter = null;
    protected boolean finished = false;
    private int offset = 0;
    private int limit = NO_VALUE;
    private long totalCount = NO_VALUE;
    private Duration duration = null;

    public CursorResult() {
        this(null);
    }

    public CursorResult(CollectionInfo query) {
        setQuery(query);
        // Without a query, results go into a standalone node, and the database and collection
        // names read as "".
        this.document = query == null ? ContainerNode.of("query result")
                : ContainerNode.create(query.getConnection(), query.getDatabaseName(), query.getCollectionName());

    }

    public Duration getTimeout() {
        return timeout;
    }

    public void setTimeout(Duration timeout) {
        this.timeout = timeout;
    }

    public String getDatabaseName() {
        return query != null ? query.getDatabaseName() : "";
    }

    public String getCollectionName() {
        return query != null ? query.getCollectionName() : "";
    }

    /**
     * This is true only for a FindQuery with a projection. Any other query type always gives
     * false.
     */
    public boolean isCursorClosed() {
        return query instanceof FindQuery && ((FindQuery) query).hasProjection();
    }

    public boolean isCursorEmpty() {
        // This is true only for a FindQuery whose limit is exactly 1.
        return query instanceof FindQuery  && ((FindQuery) query).getLimit() == 1;
    }

    public void addDocument(DocumentField2 doc) {
        document.addDocument(doc);
    }

    public void addDocuments(Collection documents) {
        document.addAllDocuments(documents);
    }

    public ContainerNode getDocument() {
        return this.document;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public CollectionInfo getQuery() {
        return query;
    }

    public Connection3 getConnection() {
        return connection;
    }

    public void setConnection(Connection3 connection) {
        this.connection = connection;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
        // Setting the fetch size also restarts the remaining countdown.
        this.remaining = fetchSize;
    }

    public int getRemaining() {
        return remaining;
    }

    public void decrementRemaining() {
        // Nothing stops the count going below zero.
        this.remaining--;
    }

    public void incrementRemaining() {
        this.remaining++;
    }

    public boolean matchesFilter(DocsViewEvent evt) {
        // A null filter matches only a null event. Otherwise the match depends on equals.
        return (evt == null && this.filter == null) || (evt != null && evt.equals(this.filter));
    }

    public void setFilter(DocsViewEvent filter) {
        this.filter = filter;
    }

    public boolean hasMore() {
        // This follows the query's open state, not the remaining count or the finished flag.
        return this.query != null && this.query.isOpen();
    }

    public boolean isFinished() {
        return finished;
    }

    public void markFinished() {
        this.finished = true;
    }

    public void closeQuery() {
        // Does nothing when there is no query.
        if (this.query != null)
            this.query.close();
    }

    private void setQuery(CollectionInfo query) {
        this.query = query;
    }


    /* ---------------------------------------------------------------- the documents */

    public ContainerNode getRoot() {
        return document;
    }

    public ContainerNode getBatch() {
        return document;
    }

    public ContainerNode getResults() {
        return document;
    }

    public ContainerNode getResultDocuments() {
        return document;
    }

    public ContainerNode getResultTree() {
        return document;
    }

    public java.util.List<DocumentField2> getDocuments() {
        return document.getDocuments();
    }

    public void setDocuments(java.util.List<DocumentField2> documents) {
        document.setDocuments(documents);
    }

    public boolean hasDocuments() {
        return !document.isEmpty();
    }

    /* ---------------------------------------------------------------- the query */

    public CollectionInfo getCollectionInfo() {
        return query;
    }

    public CollectionInfo getCursor() {
        return query;
    }

    /** The query is still open and more documents can be read from it. */
    public boolean isStreaming() {
        return !finished && hasMore();
    }

    /* ---------------------------------------------------------------- position and size */

    /** Index of the first document of this result within the whole result set. */
    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
    }

    /** The end index (exclusive): the result is limited to the documents before it. */
    public void setEnd(int end) {
        setLimit(Math.max(0, end - offset));
    }

    /** Index of this result's first document in the page buffer: a page read on from an open cursor
     * (LimitedCursor) starts at its limit, the end of what was already buffered, not at its offset. */
    public int getBufferOffset() {
        return Math.max(offset, limit);
    }

    public int getDisplayOffset() {
        return offset;
    }

    public int getFirstIndex() {
        return getBufferOffset();
    }

    /** The number of documents the result is limited to; 0 or NO_VALUE for no limit. */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean hasLimit() {
        return limit > 0;
    }

    /** All documents were read: the total is known. */
    public void markComplete() {
        markFinished();
        totalCount = getBufferOffset() + document.size();
    }

    public boolean isCountKnown() {
        return totalCount != NO_VALUE;
    }

    /** The number of documents in the whole result set, or the ones known so far. */
    public long getTotalCount() {
        return isCountKnown() ? totalCount : offset + document.size();
    }

    /** A document of the result set was deleted. */
    public void decrementCount() {
        if (totalCount > 0) {
            totalCount--;
        }
    }

    /** Forgets the documents read so far, so the result set is read again. */
    public void refresh() {
        document.clear();
        finished = false;
        totalCount = NO_VALUE;
        remaining = fetchSize;
    }

    /* ---------------------------------------------------------------- timing */

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

}
