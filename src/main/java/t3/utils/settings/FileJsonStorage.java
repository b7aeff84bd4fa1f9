/*
 * Keeps settings groups as top-level members of one JSON file. getObject reads the whole file and
 * returns one group. putObject rereads the file under the write lock, replaces that group and
 * rewrites the file. A missing file reads as empty, and an unreadable or malformed file is logged
 * and left as it is.
 */
package t3.utils.settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.pmw.tinylog.Logger;

public class FileJsonStorage implements SettingsStore {

    private final Path filePath;
    private final Gson gson;
    private final ReentrantReadWriteLock lock;


    public FileJsonStorage(final Path filePath) {
        this.gson = new Gson();
        this.lock = new ReentrantReadWriteLock();
        this.filePath = filePath;
    }

    /**
     * Returns null rather than an empty object on a read or parse failure, so callers can tell a
     * broken file from an empty one.
     */
    private JsonObject readJsonFile() {
        if (!Files.exists(this.filePath)) {
            return new JsonObject();
        }
        // putObject calls this while holding the write lock, and a ReentrantReadWriteLock lets
        // that thread take the read lock as well.
        lock.readLock().lock();
        try {
            return JsonParser.parseString(Files.readString(filePath)).getAsJsonObject();
        } catch (IOException | IllegalStateException | JsonSyntaxException e) {
            Logger.error(e);
            return null;
        } finally {
            lock.readLock().unlock();
        }
    }


    @Override
    public JsonObject getObject(final String group) {
        final JsonObject root = readJsonFile();
        if (root != null && root.has(group)) {
            return root.get(group).getAsJsonObject();
        } else {
            return new JsonObject();
        }
    }

    @Override
    public void putObject(final String group, final JsonObject object) {
        lock.writeLock().lock();
        final JsonObject root = this.readJsonFile();
        try {
            if (root == null) {
                // Skipping the write keeps a malformed file from being overwritten by one that
                // holds only this group.
                return;
            }
            root.add(group, object);
            Files.writeString(filePath, gson.toJson(root));
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            lock.writeLock().unlock();
        }
    }
}
