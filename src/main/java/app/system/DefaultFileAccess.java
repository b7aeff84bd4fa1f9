/*
 * Default FileAccess that delegates to java.nio Files and Commons IO. writeAtomically replaces a
 * file through a temp file and a backup, so a failed move can restore the old content.
 */
package app.system;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class DefaultFileAccess implements FileAccess {

    @Override
    public Path createDirectories(final Path path) throws IOException {
        return Files.createDirectories(path);
    }

    @Override
    public boolean exists(final File file) {
        return file.exists();
    }

    @Override
    public String readText(final File file, final Charset charset) throws IOException {
        return FileUtils.readFileToString(file, charset);
    }

    @Override
    public void writeAtomically(final File file, final byte[] bytes)
            throws IOException
    {
        // A random suffix keeps the temp and backup names from clashing with leftovers or with
        // other calls.
        final String suffix = UUID.randomUUID().toString();
        final File backupFile = new File(file.getAbsolutePath() + "." + suffix + ".backup");
        final File tempFile = new File(file.getAbsolutePath() + "." + suffix + ".tmp");
        boolean keepBackup = false;

        try {
            // A file under 10,000,000 bytes whose content already equals bytes is not rewritten;
            // only its modification time is updated. Larger files skip the comparison and are
            // always rewritten.
            if (file.exists() && file.length() < 10000000L && Arrays.equals(FileUtils.readFileToByteArray(file), bytes)) {
                Files.setLastModifiedTime(file.toPath(), FileTime.from(Instant.now()));
                return;
            }
            FileUtils.deleteQuietly(tempFile);
            FileUtils.deleteQuietly(backupFile);
            FileUtils.writeByteArrayToFile(tempFile, bytes);
            if (file.exists()) {
                // From here until the next move succeeds, the old content exists only in the
                // backup.
                FileUtils.moveFile(file,backupFile);
            }
            try {
                FileUtils.moveFile(tempFile,file);
            } catch (IOException ex) {
                FileUtils.deleteQuietly(file);   // the original was moved to the backup, so this only removes a partial file
                // Set while restoring, so if moving the backup back throws, the finally block
                // keeps the backup.
                keepBackup = true;
                FileUtils.moveFile(backupFile,file);
                keepBackup = false;
                throw ex;
            }
        } finally {
            // After success the backup holds the old content and is deleted here. If it could not
            // be moved back, it is kept.
            FileUtils.deleteQuietly(tempFile);
            if (!keepBackup) {
                FileUtils.deleteQuietly(backupFile);
            }
        }
    }

    @Override
    public Date lastModified(final File file) {
        // A null file gives the epoch, and so does a missing file, since File.lastModified returns
        // 0 for it.
        if (file == null) {
            return Date.from(Instant.EPOCH);
        } else {
            return new Date(file.lastModified());
        }
    }
}
