/*
 * Stores each value as a UTF-8 text file whose path a FileLocator derives from the key. Every
 * operation goes through resolveFile, which asks the locator and then rewrites any ".t3" directory
 * in that path to the data directory name. Reads and modification times report absence as null or
 * empty. Writes and deletes throw IOException when no file can be located.
 */
package t3.common.cache.store;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Optional;

import app.utils.AppPaths;

public final class FileStore implements ReadWriteStore {
    private final FileLocator locator;

    protected FileStore(FileLocator locator) {
        this.locator = locator;
    }

    @Override
    public String read(String key) {

        final File file = resolveFile(key);
        if (null != file && file.exists()) {
            // Stays null if reading fails, so an I/O error reads the same as a missing file.
            String data = null;

            try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
                byte[] bytes = new byte[1024];
                int length;
                StringBuilder builder = new StringBuilder();
                // The loop ends at end of stream, where read returns -1.
                while ((length = inputStream.read(bytes)) > 0) {
                    builder.append(new String(bytes, 0, length, StandardCharsets.UTF_8));
                }
                data = builder.toString();
            } catch (IOException ignored) {
            }

            return data;
        }

        return null;
    }

    @Override
    public void delete(String key) throws IOException {
        final File file = resolveFile(key);
        if (null == file) {
            throw new IOException();
        }
        // A file that doesn't exist is no error here, because the boolean result of delete is
        // ignored.
        file.delete();
    }

    @Override
    public void write(String key, String value) throws IOException {
        final File file = resolveFile(key);
        if (null == file) {
            throw new IOException();
        }
        // Parent directories are created first because locators build nested paths that may not
        // exist yet.
        Files.createParentDirs(file);
        Files.write(value, file, Charsets.UTF_8);
    }

    /**
     * Resolves the located file, replacing a ".t3" directory in its path with the data directory.
     */
    public File resolveFile(String key) {
        File original = locator.locate(key);
        if (original != null) {
            String path = original.getAbsolutePath();
            String notAllowed = File.separator + ".t3" + File.separator;
            // With "/" as separator, "/home/u/.t3/x/settings.dat" becomes "/home/u/" +
            // DATA_DIR_NAME + "/x/settings.dat", and every such segment is replaced.
            if (path.contains(notAllowed)) {
                path = path.replace(notAllowed, File.separator + AppPaths.DATA_DIR_NAME + File.separator);
            } else if (path.endsWith(File.separator + ".t3")) {
                path = path.substring(0, path.length() - ".t3".length()) + AppPaths.DATA_DIR_NAME;
            }
            original = new File(path);
        }
        return original;
    }

    @Override
    public Optional lastModified(String key) {
        final File file = resolveFile(key);
        if (null != file && file.exists()) {
            // The file's millisecond timestamp becomes an Instant, so this store can say when a
            // value last changed.
            return Optional.of(Instant.ofEpochMilli(file.lastModified()));
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        // Naming the locator class as well lets the many file stores in a list be told apart.
        return getClass().getName() + " => " + locator.getClass().getName();
    }
}
