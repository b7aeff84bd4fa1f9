/*
 * Batch source for RestoreLoop: init runs once before any other call, then hasNext and nextBatch
 * repeat until exhausted, and close runs through try-with-resources.
 */
package app.restore.task;

import java.sql.SQLException;
import java.util.List;

import t3.store.client.CipherException;
import t3.store.client.StoreException;

/**
 * Source of documents to restore, read in batches.
 */
public interface RestoreReader extends AutoCloseable {

    void init() throws StoreException;

    boolean hasNext() throws SQLException;

    List nextBatch(final int size) throws SQLException, CipherException;

    @Override
    void close() throws Exception;
}
