/*
 * Singleton history list that stores aggregation history under the list key "aggregations" in the
 * file "aggregation-history.settings". getInstance creates the single instance on its first call.
 * loadItems rebuilds AggregationStageEntry objects from the stored maps and passes them to
 * assignMissingTimestamps.
 */
package t3.eldanex.gui.aggregation;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.HistoryList;

public class MaskingRule extends HistoryList {

    private static MaskingRule instance;

    @Override
    protected String getListKey() {
        return "aggregations";
    }

    @Override
    protected String getFileName() {
        return "aggregation-history.settings";
    }

    private MaskingRule() {
    }

    public static MaskingRule getInstance() {
        if (instance == null) {
            instance = new MaskingRule();
        }
        return instance;
    }

    @Override
    protected List loadItems() {
        List<Object> stored = loadFromFile();

        // When nothing was loaded, the null is passed on unchanged.
        if (stored == null) return null;

        List<AggregationStageEntry> result = new ArrayList<>();
        for (Object obj : stored) {
            Map map = (Map) obj;

            Object timestampObj = map.get(HistoryItem.timestampKey());
            Instant timestamp = null;
            // Only a Long is read, as epoch milliseconds. Any other stored form leaves the
            // timestamp null for assignMissingTimestamps to handle.
            if (timestampObj instanceof Long) {
                timestamp = Instant.ofEpochMilli((Long) timestampObj);
            }

            String aggr = String.valueOf(map.get(AggregationStageEntry.entryType().getSpecificTypeString()));
            result.add(new AggregationStageEntry(aggr, timestamp));
        }
        return assignMissingTimestamps(result);
    }

}
