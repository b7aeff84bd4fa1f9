/*
 * A lazily created singleton history list for SQL queries, stored under the key sqlqueries in
 * sql-history.settings. loadItems turns each stored map into a SqlBookmark that carries only the
 * statement and timestamp, then fills in any missing timestamps.
 */
package t3.eldanex.gui.sqltab;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.HistoryList;

/**
 * Singleton store for SQL query history.
 */
public class SqlHistoryStore extends HistoryList {

    private static SqlHistoryStore instance;

    private SqlHistoryStore() {
    }

    public static SqlHistoryStore getInstance() {
        if (instance == null) {
            instance = new SqlHistoryStore();
        }
        return instance;
    }

    @Override
    protected String getListKey() {
        return "sqlqueries";
    }

    @Override
    protected String getFileName() {
        return "sql-history.settings";
    }

    @Override
    protected List loadItems() {
        List list = loadFromFile();
        if (list == null) {
            // Returns null rather than an empty list when the file yields no list.
            return null;
        }

        List<SqlBookmark> items = new ArrayList<>();

        for (Object maps : list) {
            Map map = (Map) maps;
            Object timestampObj = map.get(HistoryItem.timestampKey());
            Instant timestamp = null;
            // As in SqlBookmark.fromMap, only a Long value is used as a timestamp; any other value
            // stays null until assignMissingTimestamps fills it.
            if (timestampObj instanceof Long) {
                timestamp = Instant.ofEpochMilli((long) timestampObj);
            }
            // Unlike bookmarks, history entries read no name, id, organisation, modifier or target
            // from the map.
            String sql = String.valueOf(map.get(SqlBookmark.defaultType().getSpecificTypeString()));
            items.add(new SqlBookmark(sql, timestamp));
        }

        return assignMissingTimestamps(items);
    }
}
