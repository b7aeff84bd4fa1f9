/*
 * A history item holding one SQL statement that can be rebuilt from a stored map and copied as a
 * new bookmark. fromMap reads the statement, timestamp, name, organisation id, modifier, target
 * and id. copyAsNew round-trips through buildMap and fromMap, then gives the copy a fresh id and
 * no modifier.
 */
package t3.eldanex.gui.sqltab;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import app.model.Displayable;
import app.model.Resource2;
import app.model.SpecificResourceType;

public class SqlBookmark extends HistoryItem {

    public SqlBookmark(String statement, Instant timestamp) {
        super(statement, timestamp);
    }

    public static SqlBookmark fromMap(Map map, AtomicBoolean orphanedIdsFound) {
        Object timestampObj = map.get(timestampKey());
        Instant timestamp = null;
        // Only a Long counts as a timestamp; for example, 1500 becomes 1.5 seconds past the epoch.
        // Any other type or a missing key leaves it null, and the stores later fill it with
        // assignMissingTimestamps.
        if (timestampObj instanceof Long) {
            timestamp = Instant.ofEpochMilli((long) timestampObj);
        }

        // The statement is keyed by the SQL query type string; a missing entry becomes the text
        // "null".
        String sql = String.valueOf(map.get(defaultType().getSpecificTypeString()));
        SqlBookmark bookmark = new SqlBookmark(sql, timestamp);

        String name = String.valueOf(map.get(nameKey()));
        // Blank names get a numbered placeholder from the shared counter in SqlBookmarkStore,
        // which loadState resets before loading and reads afterwards to report a change.
        if (StringUtils.isBlank(name)) {
            SqlBookmarkStore.blankNameCount++;
            name = "3T Blank Bookmark Entry " + SqlBookmarkStore.blankNameCount;
        }
        bookmark.setName(name);

        String orgIdString = (String) map.get(orgIdKey());
        // An absent or empty organisation id becomes null, and a malformed one makes
        // UUID.fromString throw IllegalArgumentException.
        bookmark.setParentId(orgIdString == null || orgIdString.isEmpty() ? null : UUID.fromString(orgIdString));

        bookmark.setModifiedBy((String) map.get(modifiedByKey()));

        bookmark.restoreTarget(map);

        String idString = (String) map.get(idKey());
        UUID id = idString == null || idString.isEmpty()? null : UUID.fromString(idString);
        // A missing id is replaced with a random one and flagged, so the caller learns that the
        // loaded data changed.
        if (id == null) {
            id = UUID.randomUUID();
            orphanedIdsFound.set(true);
        }
        bookmark.setId(id);

        return bookmark;
    }

    public SqlBookmark copyAsNew() {
        // The throwaway AtomicBoolean discards the orphan flag, because the id is replaced on the
        // next line anyway.
        SqlBookmark copyAsNew = SqlBookmark.fromMap(this.buildMap(), new AtomicBoolean());
        copyAsNew.setId(UUID.randomUUID());
        copyAsNew.setModifiedBy(null);
        return copyAsNew;
    }

    @Override
    public SpecificResourceType getResourceType() {
        return defaultType();
    }

    public static SpecificResourceType defaultType() {
        return SpecificResourceType.SQL_QUERY;
    }

    @Override public ResourceRegistry getResourceKind() {
        return ResourceRegistry.tertiary;
    }

    @Override
    public Displayable getSpecificType() {
        return getResourceType();
    }

    @Override
    public Resource2 duplicate() {
        return copyAsNew();
    }
}
