/*
 * Removes old entries from the per-collection history databases, either until the history folder
 * fits a size limit or when entries are older than a set period, depending on which settings are
 * on. run takes the shared cleaning flag, then walks the history folder once per enabled mode and
 * hands each file to purgeBySize or purgeByDate. Each purge method takes the file's database
 * exclusively, loads every summary record into a queue ordered oldest first and deletes through
 * deleteRecord, which commits per record. The owner supplies the size measurement and the time
 * ordering.
 */
package app.history;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;

import org.pmw.tinylog.Logger;

import app.capture.CaptureId;
import app.db.sqlite.PooledSqliteDataSource;
import app.db.sqlite.SqliteConnectionManager;
import app.sync.changelog.OperationRecord;
import app.storage.sqlite.ActionTable;
import app.storage.sqlite.CollectionNameMapping;
import app.storage.sqlite.CollectionRecord;
import app.storage.sqlite.DocumentStore;
import app.storage.sqlite.SummaryStore;
import t3.utils.gui.proxy.IntervalUnit;
import t3.utils.gui.proxy.IntervalValue;
import t3.utils.gui.proxy.MemorySize;
import app.utils.settings.AppProperties;

class CleanTask implements Runnable {
    /**
     * Supplies the log prefix, the size measurement that leaves out the main database file, and
     * the oldest-first ordering used by both purge queues.
     */
    final HistoryCleaner owner;
    CleanTask(HistoryCleaner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean locked = false;
        try {
            Logger.info(LocalDateTime.now() + owner.prefix + " -> run");

            // This check comes before the flag is taken, so returning here leaves locked false and
            // the finally block does not reset a flag another run may hold.
            if(!Files.exists(PooledSqliteDataSource.historyDir)) {
                Logger.warn(LocalDateTime.now() + owner.prefix + " -> file [" + PooledSqliteDataSource.historyDir + "] doesn't exist -> return");
                return;
            }
            // Only the run that switches the flag from false to true proceeds; any other run
            // started at the same time logs and returns without touching the files.
            if (!HistoryCleaner.cleaning.compareAndSet(false, true)) {
                Logger.info(LocalDateTime.now() + owner.prefix + " -> one instance is busy with cleaning so return");
                return;
            }
            locked = true;
            boolean enablePurgeHistoryBySizeLimit = AppProperties.getInstance().isEnablePurgeCollectionHistoryBySizeLimit();
            boolean enablePurgeHistoryByDateLimit = AppProperties.getInstance().isEnablePurgeCollectionHistoryByDateLimit();
            if (enablePurgeHistoryBySizeLimit) {
                // measure size of a folder and if it contains a lot of data then delete most oldest data
                Logger.info(LocalDateTime.now() + owner.prefix + " -> enablePurgeHistoryBySizeLimit is enabled");

                // The configured limit text is turned into bytes, and the folder size is compared
                // without the main database file, so that file never counts toward the limit.
                MemorySize limit = MemorySize.parse(AppProperties.getInstance().getCollectionHistoryLimit());
                long historyLimitBt = limit.getBytes();
                long sizeOfDirBt = owner.sizeExcludingDb();
                if(sizeOfDirBt > historyLimitBt) {
                    // The size is checked again inside purgeBySize before every delete, so once
                    // the limit is reached the remaining files open their databases but delete
                    // nothing.
                    try (var files = Files.walk(PooledSqliteDataSource.historyDir)) {
                        for (Path path : files.toList()) {
                            purgeBySize(historyLimitBt, path);
                            sizeOfDirBt = owner.sizeExcludingDb();
                        }
                    }
                } else {
                    Logger.info(LocalDateTime.now() + owner.prefix + "-> sizeOfDirBt [" + sizeOfDirBt + "] is <= than historyLimitBt [" + historyLimitBt + "] -> skip cleaning");
                }
            }

            // Runs after the size pass when both modes are on, so date purging sees the databases
            // as the size pass left them.
            if (enablePurgeHistoryByDateLimit) {
                Logger.info(LocalDateTime.now() + owner.prefix + " -> enablePurgeHistoryByDateLimit is enabled");

                IntervalValue interval = IntervalValue.parse(AppProperties.getInstance().getCollectionHistoryPurgePeriod());
                try (var files = Files.walk(PooledSqliteDataSource.historyDir)) {
                    for (Path path : files.toList()) {
                        purgeByDate(interval, path);
                    }
                }
            }
            
        } catch (Exception e) {
            Logger.error(e);
            Thread.currentThread().interrupt();
        } finally {
            // only the instance that took the flag releases it
            if (locked) {
                HistoryCleaner.cleaning.set(false);
            }
        }
    }

    private void purgeByDate(final IntervalValue interval, final Path path) throws SQLException {
        // Only regular files whose path does not contain "c.db" are treated as history databases;
        // directories and the main database file are skipped.
        if (!(Files.isRegularFile(path) && !path.toString().contains("c.db"))) {
            return;
        }
        
        // A database already open elsewhere is skipped rather than waited for; the exclusive
        // acquire below can still fail if the file is opened between the two checks.
        if (SqliteConnectionManager.isOpen(path.toString())) {
            Logger.info(LocalDateTime.now() + owner.prefix + " -> database is opened, so skip it: " + path);
            return;
        }

        // Oldest first by record time, so records are visited in the order they were made.
        PriorityQueue<QueueItem> pairs = new PriorityQueue<>((o1, o2) -> owner.compareByTime(o1, o2));
        
        Optional<PooledSqliteDataSource> acquired = SqliteConnectionManager.tryAcquireExclusive(path.toString());
        if (!acquired.isPresent()) {
            Logger.info(LocalDateTime.now() + owner.prefix + " -> database is opened, so skip it: " + path);
            return;
        }
        
        // The summary store and the delete helpers all share this one connection through
        // suppliers, so their work runs on the exclusively held database.
        try (Connection conn = acquired.get().getConnection()) {
            SummaryStore acis = new SummaryStore(() -> conn);
            HashSet<CollectionRecord> entries = loadEntries(conn);
            for (CollectionRecord acisEntry : entries) {
                var summaries = acis.readSummaries(acisEntry.getCollectionSummaryId());
                // Each summary becomes a queue item holding the collection id as the table name
                // for documents and actions, and the summary id as the table name for summaries.
                summaries.forEach(s -> pairs.add(new QueueItem(acisEntry.getCollectionId(), acisEntry.getCollectionSummaryId(), s)));
            }
            while (!pairs.isEmpty()) {
                QueueItem pair = pairs.poll();
                OperationRecord action = pair.record;
                String tableRecord = pair.fileKey;
                String tableItems = pair.itemKey;

                LocalDateTime dt = action.getTime();
                CaptureId columnId = action.getColumn();

                // Units other than MONTH and DAY match neither branch, so nothing is deleted for
                // them.
                if (interval.getUnit() == IntervalUnit.MONTH) {
                    // Counts whole months only: from the 15th of January to the 14th of April is
                    // 2, so with a period of 3 months that record stays; on the 15th of April the
                    // count is 3 and it is deleted.
                    long diff = ChronoUnit.MONTHS.between(dt, LocalDateTime.now());
                    if (diff >= interval.getAmount()) {// with equal ... so don't keep deleted month
                        deleteRecord(conn, columnId, tableRecord, tableItems);
                    }
                } else if (interval.getUnit() == IntervalUnit.DAY) {
                    long diff = ChronoUnit.DAYS.between(dt, LocalDateTime.now());
                    if (diff >= interval.getAmount()) {// with equal ... so don't keep deleted day
                        deleteRecord(conn, columnId, tableRecord, tableItems);
                    }
                }
                
            }
        } finally {
            // Runs on every path after a successful acquire, including when a delete throws, so
            // the file is never left held.
            SqliteConnectionManager.releaseExclusive(path.toString());
        }
    }

    private void purgeBySize(final long historyLimitBt, final Path path) throws SQLException {
        if (!(Files.isRegularFile(path) && !path.toString().contains("c.db"))) {
            return;
        }
        
        if (SqliteConnectionManager.isOpen(path.toString())) {
            Logger.info(LocalDateTime.now() + owner.prefix + " -> database is opened, so skip it: " + path);
            return;
        }
        
        PriorityQueue<QueueItem> pairs = new PriorityQueue<>((o1, o2) -> owner.compareByTime(o1, o2));
        
        Optional<PooledSqliteDataSource> acquired = SqliteConnectionManager.tryAcquireExclusive(path.toString());
        if (!acquired.isPresent()) {
            Logger.info(LocalDateTime.now() + owner.prefix + " -> database is opened, so skip it: " + path);
            return;
        }
        
        try (Connection conn = acquired.get().getConnection()) {
            SummaryStore acis = new SummaryStore(() -> conn);
            HashSet<CollectionRecord> entries = loadEntries(conn);
            for (CollectionRecord acisEntry : entries) {
                var summaries = acis.readSummaries(acisEntry.getCollectionSummaryId());
                summaries.forEach(s -> pairs.add(new QueueItem(acisEntry.getCollectionId(), acisEntry.getCollectionSummaryId(), s)));
            }
            while (!pairs.isEmpty()) {
                // Measures the whole folder again before each delete, so deletion stops as soon as
                // the size falls to the limit or below, leaving the newer records.
                if (owner.sizeExcludingDb() > historyLimitBt) {
                    QueueItem pair = pairs.poll();
                    OperationRecord action = pair.record;
                    String tableRecord = pair.fileKey;
                    String tableItems = pair.itemKey;

                    deleteRecord(conn, action.getColumn(), tableRecord, tableItems);
                } else {
                    break;
                }
            }
        } finally {
            SqliteConnectionManager.releaseExclusive(path.toString());
        }
    }

    /**
     * Deletes one record's rows from the document table, the action table and the summary table,
     * skipping any table that does not exist, and commits all three as one step. On an
     * SQLException everything is rolled back and the exception is passed on, which ends the purge
     * of that file.
     */
    private void deleteRecord(final Connection conn, final CaptureId columnId, final String tableRecord, final String tableItems) throws SQLException {
        try {
            DocumentStore dr = new DocumentStore(() -> conn);
            if (dr.tableExists(tableRecord)) {
                dr.deleteDocuments(tableRecord, columnId);
            }
            ActionTable at = new ActionTable(() -> conn);
            if (at.hasTable(tableRecord)) {
                // table's naming for actions is the same as record's
                at.deleteByActionId(tableRecord, columnId);
            }
            SummaryStore acis = new SummaryStore(() -> conn);
            if (acis.tableExists(tableItems)) {
                acis.deleteSummary(tableItems, columnId);
            }
            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            throw e;
        }
    }

    /**
     * Lists every collection in the database with its collection id and the id of its summary
     * table.
     */
    private HashSet<CollectionRecord> loadEntries(final Connection conn) throws SQLException {
        return new CollectionNameMapping(() -> conn).listAll();
    }

}
