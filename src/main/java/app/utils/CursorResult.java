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

}
