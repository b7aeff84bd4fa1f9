/*
 * Process-wide store of aggregation bookmarks, created lazily by double-checked locking on a
 * volatile field. Loading turns the raw entry maps into AggregationStageEntry objects, reattaches
 * entries to the local root where needed and fills missing timestamps. It reports whether the
 * loaded data should be written back, combining timestamp, parent and blank-name changes into one
 * flag.
 */
package t3.eldanex.gui.aggregation;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import eldanex.gui.recent.BookmarkStore;
import eldanex.gui.recent.LoadResult;
import eldanex.gui.recent.ResourceRegistry;
import app.utils.AppPaths;

public class AggregationBookmarkStore extends BookmarkStore {

    private static volatile AggregationBookmarkStore instance;
    /**
     * Reset to 0 at the start of every load and read after the loop; any value above 0 logs a
     * warning and forces a save.
     */
    static int blankNameCount = 0;

    private AggregationBookmarkStore() {
    }

    public static AggregationBookmarkStore getInstance() {
        if (instance == null) {
            synchronized (AggregationBookmarkStore.class) {
                if (instance == null) {
                    instance = new AggregationBookmarkStore();
                }
            }
        }
        return instance;
    }

    @Override
    protected LoadResult loadState() {
        List allEntries = loadMaps();
        // A null result from loadMaps gives an empty list that needs no save.
        if (allEntries == null) {
            return new LoadResult(new ArrayList(), false);
        }
        List result = new ArrayList();
        blankNameCount = 0;
        AtomicBoolean anyChanged = new AtomicBoolean(false);
        for (Iterator it = allEntries.iterator(); it.hasNext();) {
            Map entry = (Map) it.next();
            AggregationStageEntry actionStatus = AggregationStageEntry.fromMap(entry, anyChanged);
            UUID rootId = actionStatus.getParentId();
            // Three cases for the parent id. Null gets the local root without marking a change. An
            // id found in ResourceRegistry.primary is kept. Any other id is replaced by the local
            // root and marks the load as changed.
            boolean rootMissing = rootId == null || ResourceRegistry.primary.contains(rootId);
            if (rootId == null || !rootMissing) {
                if (!rootMissing) {
                    anyChanged.set(true);
                }
                actionStatus.setParentId(ResourceRegistry.getLocalRootId());
            }
            result.add(actionStatus);
        }

        // Checked before assignMissingTimestamps fills the gaps, so a single entry without a
        // timestamp is enough to request a save.
        boolean timestampChanged = result.stream().anyMatch(p -> ((AggregationStageEntry) p).getTimestamp() == null);
        result = this.assignMissingTimestamps(result);
        boolean requiresSave = false;
        if (blankNameCount > 0) {
            requiresSave = true;
            Logger.warn(blankNameCount + " blank script bookmark name converted");
        }
        return new LoadResult(result, requiresSave || timestampChanged || anyChanged.get());
    }

    @Override
    protected Path getStoragePath() {
        return AppPaths.getAppRoamingFile("aggregation-bookmark.settings");
    }
}
