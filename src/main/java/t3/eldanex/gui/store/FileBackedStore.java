/*
 * Keeps the in-memory map mirrored in a JSON file. The constructor creates the file if it is
 * absent and loads its contents; each put or remove then rewrites the whole file from serialize()
 * and, if the save reports failure, restores the map and throws. Subclasses override load and
 * serialize to convert values. Because init runs inside this constructor, an overriding load runs
 * before the subclass's own fields are set.
 */
package t3.eldanex.gui.store;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import app.utils.JsonFileStore;

public class FileBackedStore extends InMemoryStore {

    protected final JsonFileStore fileHandler;
    protected final Path file;

    public FileBackedStore(JsonFileStore fileHandler, Path file) throws Exception {
        this.fileHandler = fileHandler;
        this.file = file;
        init();
    }

    /**
     * Creates the file in case it does not exist and loads its entries.
     */
    private void init() throws Exception {
        this.createFileIfMissing();
        // Replaces the map set up by InMemoryStore so a fresh load starts empty.
        this.entries = new ConcurrentHashMap<>();
        // An empty file holds nothing to parse, so the store stays empty.
        if (this.file.toFile().length() == 0L) {
            return;
        }
        // A null load result leaves the store empty; otherwise the file is read a second time for
        // the load itself.
        if (fileHandler.load(this.file) == null) {
            return;
        }
        load(fileHandler.load(this.file));
    }

    protected void load(Map m) throws Exception {
        // Keys are cast to String, so a non-string key throws ClassCastException.
        for (Object oo : m.entrySet()) {
            Map.Entry e = (Map.Entry)oo;
            this.entries.put((String)e.getKey(), e.getValue());
        }
    }

    private void createFileIfMissing() throws Exception {
        if (!file.toFile().exists()) {
            try {
                // Writes an empty map so the file exists for later loads; a failure is logged and
                // rethrown wrapped.
                fileHandler.save(this.file, new ConcurrentHashMap<>());
            }
            catch (Exception e) {
                Logger.error("Unable to create file " + this.file.toAbsolutePath() + ".", e);
                throw new Exception("Unable to create file " + this.file.toAbsolutePath() + ".", e);
            }
        }
    }

    @Override
    public void put(String k, Object v) throws Exception {
        // The previous value is kept for rollback; since entries is a ConcurrentHashMap, null
        // means the key was absent, and a null v throws before anything is saved.
        Object oo = this.entries.get(k);
        this.entries.put(k, v);
        if (!fileHandler.save(this.file, serialize())) {
            if (oo != null) {
                this.entries.put(k, oo);
            } else {
                this.entries.remove(k);
            }
            Logger.error("Failed to save to " + this.file.toAbsolutePath());
            throw new Exception("Failed to save to " + this.file.toAbsolutePath());
        }
    }

    @Override
    public void remove(String k) throws Exception {

        // Removing an absent key is logged at debug level and is not an error.
        if (!this.entries.containsKey(k)) {
            Logger.debug("Cannot remove from the repository because key-value pair for the given key not found.");
            return;
        }

        Object oo = this.entries.get(k);
        this.entries.remove(k);

        if (!fileHandler.save(this.file, serialize())) {
            // Puts the removed value back so memory matches the file that failed to save.
            if (oo != null) {
                this.entries.put(k, oo);
            }
            Logger.error("Failed to remove from " + this.file.toAbsolutePath());
            throw new Exception("Failed to remove from " + this.file.toAbsolutePath());
        }

    }

    /**
     * Hands the file handler a snapshot, so later changes to entries do not alter the map being
     * written.
     */
    protected Map serialize() {
        return new ConcurrentHashMap(this.entries);
    }

}
