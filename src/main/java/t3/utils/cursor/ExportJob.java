/*
 * Export source for one collection that binds a CollectionInfo to a Connection3 and can tune its
 * batch size. The connection is either passed to the second constructor, which wires it up at
 * once, or taken from a ConnectionProvider the first time open() runs. Both paths call
 * collection.setConnection and, when autoBatchSize is set, estimateBatchSize. finish() applies the
 * no-cursor-timeout setting once. close() closes the collection and returns the connection to the
 * provider only if this job obtained it.
 */
package t3.utils.cursor;

import com.mongodb.MongoException;
import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.MongoSocketException;
import com.mongodb.client.MongoClient;

import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.CollectionStats;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionException;
import t3.utils.connman.cache.ConnectionProvider;
import t3.utils.importexport.ExportException;
import app.utils.cursor.FetchStats;
import t3.utils.mapping.aggregate.CollectionInfo;

public final class ExportJob implements ScanResult {

    /**
     * Null when the job is built from a ready Connection3; close() then never releases anything.
     */
    private ConnectionProvider connectionSource;
    /**
     * Set once connect() has taken a connection from the provider; this is what makes close()
     * release it.
     */
    private boolean connectionOpened = false;

    public Connection3 connection;

    public final CollectionInfo collection;
    /**
     * Holds the disableTimeout constructor flag, which finish() reads.
     */
    private final boolean cleanupAfterRead;
    private boolean autoBatchSize;
    private boolean finished = false;

    /**
     * Nothing is connected here, so open() must run before getMongoClient can use the connection.
     */
    public ExportJob(ConnectionProvider connectionSource, CollectionInfo collection, boolean disableTimeout, boolean autoBatchSize) {
        this.collection = collection;
        this.cleanupAfterRead = disableTimeout;
        this.connectionSource = connectionSource;
        this.autoBatchSize = autoBatchSize;
    }


    public ExportJob(Connection3 connection, CollectionInfo collection, boolean disableTimeout, boolean autoBatchSize) {
        collection.onConnect(connection);

        this.connection = connection;
        this.collection = collection;
        this.cleanupAfterRead = disableTimeout;
        this.autoBatchSize = autoBatchSize;

        this.collection.setConnection(this.connection);

        if (this.autoBatchSize) {
            // determine optimal batchsize
            int result = this.estimateBatchSize();

            this.collection.setBatchSize(result);
        }
    }

    @Override
    public void open(Consumer<String> tickHandler) {
        // obtain a connection if none is set yet
        connect();
    }

    private void connect() {
        try {
            // Because of this null check, a second open(), or an open() after the Connection3
            // constructor, leaves the existing connection untouched.
            if (this.connection == null) {
                this.connection = connectionSource.getConnection();
                this.connectionOpened = true;

                if (this.connection == null) {
                    throw new ConnectionException("Connection not available.");
                }

                this.collection.setConnection(this.connection);
                if (this.autoBatchSize) {
                    int result = estimateBatchSize();
                    collection.setBatchSize(result);
                }
            }
        }

        catch (MongoSocketException e) {
            // MongoSocketException is caught before MongoException because it is a subclass;
            // reversing the two catches would not compile.
            throw new ExportException("Connection error to source database!", e);
        }
        catch (MongoException e) {
            throw new ExportException("source database error!", e);
        }
        catch (IllegalStateException e) {
            throw new ExportException("Connection to source database was closed!", e);
        }
        catch (ConnectionException e) {
            throw new ExportException("Couldn't connect to source!", e);
        }
        catch (Exception e) {
            // Every other Exception is logged and wrapped as ExportException.
            Logger.error(e, "An error occurred while connecting to target database");
            throw new ExportException("An error occurred while connecting to target database", e);
        }
    }

    public MongoClient getMongoClient() {
        return connection.getClient();
    }

    /**
     * The finished flag makes repeated calls harmless: the no-cursor-timeout setting is applied at
     * most once, and only when disableTimeout was requested.
     */
    final void finish() {

        // ensure the finishing code only runs once
        if (this.finished) {
            return;
        }

        this.finished = true;

        if (this.cleanupAfterRead) {
            this.collection.applyNoCursorTimeout();
        }
    }

    /**
     * Requires this.connection to be set. Queries the collection statistics through the
     * connection's cache and passes the response to computeBatchSize.
     */
    private int estimateBatchSize() {

        // fetch the statistics for the current collection
        Pair response = connection.getCache().fetchStats(collection.getDatabaseName(), collection.getCollectionName(), 3000);

        return computeBatchSize(this.collection.getDatabaseName(), this.collection.getCollectionName(), response);
    }

    /**
     * Worked example: if estimateBandwidth returns 50, bytesPerSecondBandwidth is 51200. With
     * avgObjSize 512 that gives 100 documents per second and 3000 in 30 seconds. Since 16000000 /
     * 512 = 31250 is larger, the result is 3000. Assumes a positive avgObjSize.
     */
    public static int computeBatchSize(String dbName, String collectionName, Pair response) {
        // check to see if we could obtain statistics from the server
        CollectionStats parserResult = FetchStats.parseStats(response);
        // Missing or unparseable statistics give 0, and callers pass that straight to
        // setBatchSize.
        if (parserResult == null)
            return 0;

        // The parsed triple holds the document count, the average object size and the storage
        // size, cast to Long, Integer and Integer.
        long sourceCount = (Long) parserResult.first;
        int avgObjSize = (Integer) parserResult.second;
        int storageSizeBytes = (Integer) parserResult.third;
        Logger.debug(String.format("statistics for %s.%s: total document count = %d, average document size = %d", dbName, collectionName, sourceCount, avgObjSize));

        // estimate the transfer rate of the server
        long bytesPerMilliSecondBandwidth = FetchStats.estimateBandwidth(storageSizeBytes);

        double bytesPerSecondBandwidth = 1024 * bytesPerMilliSecondBandwidth;
        double docsPerSecondBandwidth = bytesPerSecondBandwidth / (double) avgObjSize;

        double docsIn30Seconds = docsPerSecondBandwidth * 30.0; // how many documents we can fetch in 30 seconds, if we had the bandwidth
        long maxDocsPerBatch = Math.max(Math.min((long) Math.floor(docsIn30Seconds), 16000000 / avgObjSize), 1);
        // min is to ensure we stay below the maxbatchsize limit
        // max is to always have a non-zero batch size

        Logger.debug(String.format("by our estimate, %d document(s) = %d byte(s) will take %.03f second(s) to fetch", maxDocsPerBatch, maxDocsPerBatch * avgObjSize, maxDocsPerBatch / docsPerSecondBandwidth));
        // just an estimate

        return (int) maxDocsPerBatch;
    }

    @Override
    public String getDisplayString() {
        // Provider info wins over the live connection's info. With neither, the result is
        // database.collection; otherwise it is database.collection@name.
        Connection4 connectionInfo = null;
        if (connectionSource != null) {
            connectionInfo = connectionSource.getConnectionInfo();
        } else if (connection != null) {
            connectionInfo = connection.getInfo();
        }

        String result = collection.getDatabaseName() + "." + collection.getCollectionName();
        if (connectionInfo != null) {
            result += "@" + connectionInfo.getName();
        }
        return result;
    }

    /**
     * Obtain the number of documents to be exported, or -2 if counting timed out.
     */
    @Override
    public long getCount() {
        try {
            // Only a timeout becomes -2; any other exception from the count reaches the caller.
            return collection.countWithTimeout(5000L);
        } catch (MongoExecutionTimeoutException e) {
            Logger.debug(e);
            return -2L;
        }
    }

    @Override
    public void close() {
        // The collection is always closed, but the connection is returned to the provider only
        // when connect() obtained it, so a Connection3 supplied by the caller stays open.
        this.collection.close();

        if (this.connectionOpened && this.connectionSource != null) {
            this.connectionSource.release();
        }
    }

    @Override
    public DocumentIterator iterator() {
        return new MongoDocumentCursor(this);
    }
}
