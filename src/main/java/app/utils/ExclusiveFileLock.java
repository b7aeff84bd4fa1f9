package app.utils;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.OpenOption;
import java.nio.file.StandardOpenOption;

/**
 * An exclusive lock on a file, held until it is closed or the process ends, so only one running
 * instance uses the guarded storage. For a directory the lock is taken on a ".lock" file inside
 * it.
 */
public final class ExclusiveFileLock implements AutoCloseable {

    private static final long RETRY_MILLIS = 50L;

    private final FileChannel channel;
    private final FileLock lock;

    private ExclusiveFileLock(FileChannel channel, FileLock lock) {
        this.channel = channel;
        this.lock = lock;
    }

    /**
     * Takes the lock, retrying until the timeout (milliseconds; 0 tries once). Gives null when
     * another process (or another lock in this one) holds it.
     */
    public static ExclusiveFileLock open(File file, long timeoutMillis, OpenOption... options) throws IOException {
        // The directory must already exist; the ".lock" file inside it is created by the default
        // options.
        File target = file.isDirectory() ? new File(file, ".lock") : file;
        // Caller options replace the defaults entirely, so they must include WRITE, which an
        // exclusive lock requires.
        OpenOption[] openOptions = options.length == 0
                ? new OpenOption[]{StandardOpenOption.CREATE, StandardOpenOption.WRITE}
                : options;
        FileChannel channel = FileChannel.open(target.toPath(), openOptions);
        // A negative timeout counts as 0.
        long deadline = System.currentTimeMillis() + Math.max(0L, timeoutMillis);
        try {
            while (true) {
                FileLock lock;
                try {
                    lock = channel.tryLock();
                } catch (OverlappingFileLockException e) {
                    lock = null;
                }
                if (lock != null) {
                    return new ExclusiveFileLock(channel, lock);
                }
                // The deadline is checked after the attempt, so a timeout of 0 still tries once.
                if (System.currentTimeMillis() >= deadline) {
                    // The channel is closed on every null return, so no file handle stays open.
                    channel.close();
                    return null;
                }
                Thread.sleep(RETRY_MILLIS);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and the attempt gives up.
            Thread.currentThread().interrupt();
            channel.close();
            return null;
        }
    }

    public boolean isValid() {
        return lock.isValid();
    }

    @Override
    public void close() throws IOException {
        try {
            // release is skipped for a lock that is no longer valid, for example after its channel
            // was closed.
            if (lock.isValid()) {
                lock.release();
            }
        } finally {
            // In finally, so the channel is closed even if release throws.
            channel.close();
        }
    }
}
