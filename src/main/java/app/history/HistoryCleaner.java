package app.history;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.pmw.tinylog.Logger;

import app.db.sqlite.PooledSqliteDataSource;
import app.utils.NamedThread;

/**
 * Purges old history data by size limit and/or by date limit.
 * <p>
 * Only one cleaning runs at a time: if one thread does cleaning then another thread returns without doing anything.
 * <p>
 * Care to not call expensive << sizeOfDirectory >> when cleaning by size is not enabled.
 */
public class HistoryCleaner {
    final String prefix = "[ " + HistoryCleaner.class.getSimpleName() + " ] ";
    static final AtomicBoolean cleaning = new AtomicBoolean(false);
    private final ExecutorService executor = Executors.newSingleThreadExecutor(NamedThread.threadFactory(HistoryCleaner.class.getSimpleName()));

    public static void deleteCacheDir(){
        try {
            if (!Files.exists(PooledSqliteDataSource.historyDir)){
                return;
            }
            // Renaming first takes the directory out of its usual path, so a new history database
            // can be created there while the old files are deleted.
            Optional<Path> newName = renameForDeletion();
            if(newName.isPresent()){
                Path path = newName.get();
                // Only regular files are removed; empty subdirectories stay, and deleteIfExists on
                // the renamed root fails if any remain.
                deleteFilesUnder(path);
                Files.deleteIfExists(path);
            } else {
                // rename failed, so just attempt delete in place
                deleteFilesUnder(PooledSqliteDataSource.historyDir);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static void deleteFilesUnder(Path dir) throws IOException {
        try (var paths = Files.walk(dir)) {
            for (Path path : paths.toList()) {
                if (Files.isRegularFile(path)) {
                    Files.deleteIfExists(path);
                }
            }
        }
    }

    private static Optional<Path> renameForDeletion(){
        String newName = null;
        try {
            // The millisecond timestamp keeps repeated deletions from colliding with an earlier
            // leftover directory.
            newName = PooledSqliteDataSource.historyDir.toString() + "_" + System.currentTimeMillis() + "_delete_me";
            return PooledSqliteDataSource.historyDir.toFile().renameTo(new File(newName)) ? Optional.of(Path.of(newName)) : Optional.empty();
        } catch (Exception e) {
            Logger.error(e);
            try {
                if(newName != null){
                    // If renaming threw after the target was created, this removes the half-made
                    // target.
                    Files.deleteIfExists(Path.of(newName));
                }
            } catch (Exception _e) {
                // This logs the first exception e, not _e from the failed cleanup.
                Logger.error(e);
            }
            return Optional.empty();
        }
    }

    public void start(){
        executor.execute(new CleanTask(this));
        // shutdown lets the queued task finish but rejects later ones, so start works only once
        // per instance.
        executor.shutdown();
    }

    /**
     * Try to take approximate storage space and do not consider the storage of main data db file which remains unmodified during cleaning.
     */
    final long sizeExcludingDb(){
        long mainDbSize = 0;
        // Only c.db in the top of the history directory is subtracted; copies of c.db in
        // subdirectories are still counted.
        Path mainDb = Path.of(PooledSqliteDataSource.historyDir.toString(), File.separator, "c.db");
        if(Files.exists(mainDb)){
            mainDbSize = FileUtils.sizeOf(mainDb.toFile());
        }
        long dirSize = FileUtils.sizeOfDirectory(PooledSqliteDataSource.historyDir.toFile());
        // Example: a 500 MB directory with a 120 MB c.db gives 380 MB.
        return dirSize - mainDbSize;
    }

    /**
     * Compare by LocalDateTime (oldest first)
     */
    final int compareByTime(QueueItem o1, QueueItem o2){
        // Used as the PriorityQueue order, so the oldest record is polled and deleted first.
        return o1.record.getTime().compareTo(o2.record.getTime());
    }
}
