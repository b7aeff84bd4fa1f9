/*
 * Holds one parsed aggregation: the target collection name, its ordered stage entries and a raw
 * options map. The list and map are kept as the references passed in. Only the collection name can
 * be changed after construction.
 */
package t3.eldanex.gui.aggregation;

import java.util.List;
import java.util.Map;

public class AggregationPipeline {
    private String collectionName;
    private List stages;
    private Map options;

    public AggregationPipeline(String collectionName, List stages, Map options) {
        this.collectionName = collectionName;
        this.stages = stages;
        this.options = options;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public List<StageEntry> getStages() {
        return stages;
    }

    public Map getOptions() {
        return options;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }
}
