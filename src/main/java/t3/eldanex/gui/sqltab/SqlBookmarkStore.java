/*
 * A lazily created singleton store that loads SQL bookmarks from a roaming settings file.
 * loadState turns each stored map into a SqlBookmark and moves any bookmark without an
 * organisation, or with one not found in the primary registry, under the local root. It then fills
 * missing timestamps and reports whether loading changed anything through blank names, assigned
 * timestamps or orphaned or missing ids.
 */
package t3.eldanex.gui.sqltab;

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

/**
 * Singleton store for SQL bookmarks.
 */
public class SqlBookmarkStore extends BookmarkStore {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed store.
     */
    private static volatile SqlBookmarkStore instance;

    private SqlBookmarkStore() {
    }

    public static SqlBookmarkStore getInstance() {
        if (instance == null) {
            synchronized (SqlBookmarkStore.class) {
                if (instance == null) {
                    instance = new SqlBookmarkStore();
                }
            }
        }
        return instance;
    }

    @Override
    protected LoadResult loadState() {
        List list = loadMaps();
        // When no list was stored, the result is an empty list marked as unchanged.
        if (list == null) {
            return new LoadResult(new ArrayList<>(), false);
        }

        List<SqlBookmark> items = new ArrayList<>();
        // The counter is reset for each load because fromMap increments it for every blank name it
        // replaces.
        blankNameCount = 0;
        AtomicBoolean orphanedIdsFound = new AtomicBoolean(false);

        for (Object maps : list) {
            Map map = (Map) maps;
            SqlBookmark item = SqlBookmark.fromMap(map, orphanedIdsFound);
            UUID orgId = item.getParentId();
            // This is true when an organisation id is present but not found in the primary
            // registry.
            boolean containsOrgId = orgId != null && !ResourceRegistry.primary.contains(orgId);
            // Bookmarks without an organisation or with an unknown one fall back to the local root
            if (orgId == null || containsOrgId) {
                if (containsOrgId) {
                    orphanedIdsFound.set(true);
                }
                item.setParentId(ResourceRegistry.getLocalRootId());
            }
            items.add(item);
        }

        // This is checked before assignMissingTimestamps fills the gaps, because after that no
        // timestamp is null.
        boolean timestampAssigned = items.stream().anyMatch(item -> item.getTimestamp() == null);
        items = assignMissingTimestamps(items);

        boolean blankNameConverted = false;
        if (blankNameCount > 0) {
            blankNameConverted = true;
            Logger.warn(blankNameCount + " blank script bookmark name converted");
        }

        return new LoadResult(items, blankNameConverted || timestampAssigned || orphanedIdsFound.get());
    }

    @Override
    protected Path getStoragePath() {
        return AppPaths.getAppRoamingFile("sql-bookmark.settings");
    }

    /**
     * Shared with SqlBookmark.fromMap, which numbers its placeholder names from this counter.
     */
    static int blankNameCount = 0;

}
