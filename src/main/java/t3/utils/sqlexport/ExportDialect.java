/*
 * Exports mapped documents into a SQL database by turning each one into statements and running
 * them in batches on one background thread. open() binds the connection to the target schema and
 * turns autocommit off. It then sets the dialect policy on the mapping schema before building the
 * StatementBuilder, and queues drop, create and alter statements when tables are to be replaced.
 * write() queues the inserts for each document, and queueStatements flushes once enough SQL text
 * is pending. flushBatch waits for the previous batch before submitting the next, so at most one
 * batch runs at a time.
 */
package t3.utils.sqlexport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlException;
import app.veltavio.Statement2;
import t3.veltavio.connection.LazyConnectionHandle;
import t3.veltavio.jdbc.VeltaVioEditor;
import app.utils.NamedThread;
import app.utils.connman.ConnectionException;
import app.utils.document.DocumentField2;
import t3.utils.importexport.ExportException;
import t3.utils.export.sink.ProgressReporter;
import t3.utils.sqlexport.model.MappingSchema;
import t3.utils.sqlexport.model.RecordStatements;
import t3.utils.sqlexport.model.SqlDialectSettings;
import app.utils.sqlexport.mongomappings.DropMode;
import app.utils.sqlexport.mongomappings.SqlRecordSession;
import app.utils.sqlexport.mongomappings.SqlSchemaMapping;

public class ExportDialect implements ExportContext {
    // Pending SQL text length that triggers a batch flush
    private static final int BATCH_BYTE_LIMIT = 98304;
    private final LazyConnectionHandle sqlConnection;
    private final String targetDatabase;
    private final SqlSchemaMapping exportMapping;
    /**
     * Set by open(); the batch thread runs executeBatch and commit on it.
     */
    private VeltaVioEditor sqlSession;
    private final SqlRecordSession recordSession;
    /**
     * Null until open(). It must be built after the dialect policy is set on the schema, because
     * its constructor reads that policy.
     */
    private StatementBuilder statementPlanner;
    /**
     * Rollback statements of batches that were awaited without error, newest batch first;
     * getCallbacks() returns this list.
     */
    private final List completedStatements;
    /**
     * Statements queued since the last flush; a copy goes to the batch thread and this list is
     * then cleared.
     */
    private List pendingStatements;
    private List pendingRollbacks;
    /**
     * Reversed undo statements of the most recently submitted batch, held until that batch is
     * awaited without error.
     */
    private List rollbackQueue;
    /**
     * Counts characters of SQL text, not bytes, queued since the last flush.
     */
    private int pendingBytes;
    private long recordsProcessed;
    /**
     * These totals grow only in awaitPendingBatch, so getStats() leaves out a batch that is still
     * running.
     */
    private long executionMillis;
    private long statementsExecuted;
    private long rowsAffected;
    private final boolean dropExistingTables;
    
    public ExportDialect(LazyConnectionHandle sqlConnection, String targetDatabase, SqlSchemaMapping exportMapping, File artifactFolder, boolean dropExistingTables, Map namingOverrides) {
        this.sqlConnection = sqlConnection;
        this.targetDatabase = targetDatabase;
        this.exportMapping = exportMapping;
        this.completedStatements = new LinkedList();
        this.statementPlanner = null;
        this.recordsProcessed = 0L;
        this.executionMillis = 0L;
        this.statementsExecuted = 0L;
        this.rowsAffected = 0L;
        this.dropExistingTables = dropExistingTables;
        this.recordSession = new SqlRecordSession("Export to Database", artifactFolder, namingOverrides);
    }
    
    @Override
    public SqlSchemaMapping getMongoSchemaMapping() {
        return this.exportMapping;
    }
    
    @Override
    public ExportStats getStats() {
        return new ExportStats(this.recordsProcessed, this.executionMillis, this.statementsExecuted, this.rowsAffected);
    }
    
    @Override
    public SqlRecordSession getSession() {
        return this.recordSession;
    }
    
    @Override
    public List getCallbacks() {
        return this.completedStatements;
    }
    
    @Override
    public void open() {
        this.openSqlSession();
        // With autocommit off, commits happen only where flushBatch calls commit: when requested
        // or on every tenth batch.
        this.sqlSession.setAutoCommit(false);
        // Fresh lists must exist before the drop, create and alter statements below are queued.
        this.resetBatchState();
        // Sets the dialect policy from the connection's format and metadata;
        // createStatementPlanner reads that policy, so this call must come first.
        this.createTargetSchema();
        this.createStatementPlanner();
        this.exportMapping.record(this.recordSession);
        if (this.dropExistingTables) {
            DropMode dropMode = this.exportMapping.getDropTableMethod();
            if (!dropMode.equals(DropMode.NO_DROP)) {
                List dropStatements = this.statementPlanner.buildDropTableStatements(dropMode.equals(DropMode.DROP_CASCADE));
                // Each group is flushed as soon as it is queued, so drops, creates and foreign-key
                // alters run as separate batches in that order, before any inserts.
                this.queueStatements(dropStatements, true);
            } 
            List createStatements = this.statementPlanner.buildCreateTableStatements();
            this.queueStatements(createStatements, true);
            createStatements = this.statementPlanner.buildAlterTableStatements();
            this.queueStatements(createStatements, true);
        } else {
            // Without dropping, these are still built for their effect on the planner, such as
            // registering each table definition, but nothing is queued.
            this.statementPlanner.buildCreateTableStatements();
            this.statementPlanner.buildAlterTableStatements();
        }
    }
    
    private void openSqlSession() {
        try {
            this.sqlSession = this.sqlConnection.getSqlConnection();
            this.sqlSession.setSchema(this.targetDatabase);
        } catch (InterruptedException | ConnectionException e) {
            throw new ExportException(e);
        }
    }
    
    private void resetBatchState() {
        this.pendingStatements = new ArrayList();
        this.pendingRollbacks = new ArrayList();
        this.pendingBytes = 0;
        this.rollbackQueue = new ArrayList();
    }
    
    private void createTargetSchema() {
        SqlDialectSettings restrictions = SqlRestrictionsFactory.createRestrictions(this.sqlSession.getConnectionInfo().getSqlFormat(), this.sqlSession.getMetaData());
        this.exportMapping.getSchema().getDatabase().setPolicy(restrictions);
        
        this.exportMapping.getModifiedMappings();
    }
    
    private void createStatementPlanner() {
        MappingSchema sqlDatabase = this.exportMapping.getSchema();
        this.statementPlanner = new StatementBuilder(sqlDatabase);
    }
    
    
    @Override
    public void write(DocumentField2 document, ProgressReporter reporter) {
        // The planner orders each document's inserts so that referenced rows come first; they are
        // queued without forcing a flush.
        RecordStatements statements = this.exportMapping.findRecord(this.recordSession, document);
        List insertStatements = this.statementPlanner.buildInsertStatements(statements);
        this.queueStatements(insertStatements, false);
        ++this.recordsProcessed;
    }
    
    @Override
    public void close() {
        try {
            // Sends what is still pending with commit requested; with nothing pending, flushBatch
            // returns without submitting.
            this.flushBatch(true);
            // Waits for the last submitted batch so that its stats are counted and any error it
            // stored is thrown here.
            this.awaitPendingBatch();
            // The last batch's undo statements can only join the list now, in front of older ones.
            this.completedStatements.addAll(0, this.rollbackQueue);
            this.batchExecutor.shutdown();
        } finally {
            // The first two cleanup steps each catch and log their own failure, so the steps after
            // them still run.
            if (this.sqlSession != null) {
                try {
                    this.sqlSession.setAutoCommit(true);
                } catch (SqlException e) {
                    Logger.error(e, "Could not reset autocommit.");
                }
            }
            if (this.sqlConnection != null) {
                try {
                    this.sqlConnection.releaseConnection();
                } catch (Exception e) {
                    Logger.error(e, "Could not detach SQL connection.");
                }
            }
            if (this.recordSession != null) {
                this.recordSession.close();
            }
        }
    }
    
    /**
     * Changed only on the single batch thread; counts batches since the last commit.
     */
    private int batchesSinceCommit = 0;
    
    // Waits for the previous batch, then runs the pending statements on the executor;
    // commits when requested or after every 10 batches.
    private void flushBatch(boolean commit) {
        if (this.pendingStatements.isEmpty()) {
            return;
        }
        try {
            // Waiting first keeps batches in order and surfaces the previous batch's error before
            // more work is sent.
            this.awaitPendingBatch();
            
            // The previous batch has finished, so its rollback statements are recorded now
            this.completedStatements.addAll(0, this.rollbackQueue);
            // A copy is needed because the finally block clears the pending list while the batch
            // thread may still be reading it.
            final ArrayList batch = new ArrayList(this.pendingStatements);
            this.pendingBatch = this.batchExecutor.submit(() ->
            {
                ExportState state = new ExportState(this);
                state.count = batch.size();
                long dt = System.currentTimeMillis();
                try
                {
                	// An error is stored in the state instead of being thrown; awaitPendingBatch
                	// rethrows it on the caller thread.
                	state.index = this.sqlSession.executeBatch(batch);
                } 
                catch (SqlException exc)
                {
                	state.format = exc;
                	
                }
                this.batchesSinceCommit++;
                // Commit runs even when the batch stored an error. Example: with commit false, the
                // tenth batch since the last commit brings the counter to 10, which commits and
                // resets it.
                if (commit || this.batchesSinceCommit >= 10) {
                    this.sqlSession.commit();
                    this.batchesSinceCommit = 0;
                }
                state.timestamp = System.currentTimeMillis() - dt;
                return state;
            });
            // queueStatements adds each undo at the end, so this reverse puts them in undo order
            // before the list is saved.
            Collections.reverse(this.pendingRollbacks);
            // A copy is kept because the finally block clears pendingRollbacks.
            this.rollbackQueue = new ArrayList(this.pendingRollbacks);
        } catch (SqlException e) {
            // Newlines are flattened so that the message stays on one log line. The finally block
            // still discards the pending statements.
            this.recordSession.getLog().error("SQL Exception: " + e.getMessage().replace("\n", " "));
            throw e;
        } finally {
            this.pendingStatements.clear();
            this.pendingRollbacks.clear();
            this.pendingBytes = 0;
        }
    }

    /**
     * Future of the most recently submitted batch; null before the first flush.
     */
    private Future pendingBatch;
    /**
     * One thread runs the batches one after another, so two batches never use the session at once.
     */
    private final ExecutorService batchExecutor = Executors.newSingleThreadExecutor(run -> new NamedThread(run, "SQL Export Batch Executor Thread"));

    private void awaitPendingBatch() throws SqlException
    {
        if (pendingBatch == null) return;
        try
        {
            ExportState esr = (ExportState) pendingBatch.get();
            // Stats are added before a stored error is rethrown, so a failed batch is still
            // counted.
            this.executionMillis += esr.timestamp;
            this.statementsExecuted += esr.count;
            this.rowsAffected += esr.index;
            if (esr.format != null)
            {
                throw esr.format;
            }
        }
        catch (ExecutionException e)
        {
            throw new SqlException("Exception during batch execution.", e);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag that was cleared when the exception was thrown, before
            // wrapping it.
            Thread.currentThread().interrupt();
            throw new SqlException("Interrupt during batch execution.", e);
        }
    }
    
    private void queueStatements(List statements, boolean flushImmediately) {
        Iterator iterator = statements.iterator();
        
        while(iterator.hasNext()) {
            // getSourceConnection gives the statement to run; getTargetConnection gives its undo,
            // which may be null.
            MigrationEndpoints stored = (MigrationEndpoints)iterator.next();
            Statement2 statement = stored.getSourceConnection();
            Statement2 rollback = stored.getTargetConnection();
            this.pendingStatements.add(statement);
            if (rollback != null) {
                this.pendingRollbacks.add(rollback);
            }
            
            String sql = statement.toSqlString();
            this.pendingBytes += sql.length();
            // Example: three statements of 40,000 characters reach 40,000, 80,000 and then
            // 120,000, which is at least 98,304, so the third one triggers a flush of all three.
            if (this.pendingBytes >= BATCH_BYTE_LIMIT) {
                this.flushBatch(false);
            }
        }
        
        // Callers queuing DDL pass true so a short list is sent at once instead of waiting for
        // later inserts.
        if (flushImmediately) {
            this.flushBatch(false);
        }
        
    }
}
