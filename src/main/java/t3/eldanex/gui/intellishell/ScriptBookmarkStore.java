/*
 * Holds script bookmarks in one lazily created store, kept in a settings file in the app's roaming
 * folder. Loading turns each stored map into a history entry. An entry whose root resource id is
 * missing or unknown is pointed at the local root, and missing timestamps are filled in. The
 * result carries a flag that is raised when an unknown root id was replaced, when any entry lacked
 * a timestamp, when blank names were counted, or when fromMap set the shared flag.
 */
package t3.eldanex.gui.intellishell;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import eldanex.gui.recent.BookmarkStore;
import eldanex.gui.recent.LoadResult;
import eldanex.gui.recent.ResourceRegistry;
import app.utils.AppPaths;

public class ScriptBookmarkStore extends BookmarkStore {

    private static volatile ScriptBookmarkStore instance;
    static int blankNameCount;

    private ScriptBookmarkStore() {
        super();
    }

    /**
     * Double-checked locking. Because the field is volatile, a thread that skips the lock still
     * sees a fully built instance.
     */
    public static ScriptBookmarkStore getInstance() {
        if (instance == null) {
            synchronized (ScriptBookmarkStore.class) {
                if (instance == null) {
                    instance = new ScriptBookmarkStore();
                }
            }
        }
        return instance;
    }

    @Override
    protected LoadResult loadState() {
        final List<ScriptHistoryEntry> entries = new ArrayList<>();
        final List<Map> bms = this.loadMaps();
        if (bms == null) {
            // When there are no stored maps, the result is an empty list and no re-save.
            return new LoadResult(new ArrayList<>(), false);
        }

        // Deserialize bookmarks
        ScriptBookmarkStore.blankNameCount = 0;
        // This one flag is shared by every fromMap call and the root-id check below; if any of
        // them raises it, the result is marked for re-saving.
        AtomicBoolean flag = new AtomicBoolean(false);
        for (final Map bm : bms) {
            ScriptHistoryEntry entry = ScriptHistoryEntry.fromMap(bm, flag);
            UUID checksum = entry.getParentId();
            // A null id counts as a match, so it is replaced by the local root without raising the
            // flag.
            boolean match = checksum == null || ResourceRegistry.primary.contains(checksum);
            // missing or unknown root resource id: use the local one
            if (checksum == null || !match) {
                if (!match) {
                    // mark the file for re-saving
                    flag.set(true);
                }
                entry.setParentId(ResourceRegistry.getLocalRootId());
            }

            entries.add(entry);
        }

        // Recorded before assignMissingTimestamps runs, so it reflects the entries exactly as they
        // were loaded.
        boolean savedStatus = entries.stream().anyMatch(i -> i.getTimestamp() == null);

        List collection = this.assignMissingTimestamps(entries);

        // Log blank bookmark names
        boolean convertMade = false;
        if (ScriptBookmarkStore.blankNameCount > 0) {
            convertMade = true;
            Logger.warn(ScriptBookmarkStore.blankNameCount + " blank script bookmark name converted");
        }

        return new LoadResult(collection, convertMade || savedStatus || flag.get());
    }

    @Override
    protected Path getStoragePath() {
        return AppPaths.getAppRoamingFile("script-bookmark.settings");
    }
}
