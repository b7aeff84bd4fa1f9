/*
 * Models an index-scan plan node: the constructor reads indexName, direction and keysExamined from
 * the raw document, builds a display name from the namespace, a dot and the index name, and
 * estimates the key bytes read from that index's size in the collection statistics. createViews,
 * inherited from FilteredPlanStage, shows an IndexScanStage, with a filter step first when the
 * node has a filter.
 */
package t3.utils.explain.stage;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import app.utils.MongoUtils;
import t3.utils.explain.ExplainContext;

/**
 * Index scan stage, with an estimate of the size of the index keys examined.
 */
public class IndexScanNode extends FilteredPlanStage implements StatisticsEstimator {
    private final String displayName;
    private final String direction;
    private final long keysExamined;
    private final long keysSize;

    @SuppressWarnings("ConstantConditions")
    public IndexScanNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
        final String indexName = getRawDocument().getString("indexName");
        // A missing indexName is formatted as the text null in the display name.
        displayName = String.format("%s.%s",
                explainContext.getNamespace(),
                indexName);

        direction = getRawDocument().getString("direction");
        // A missing keysExamined defaults to -1, which estimateIndexSize returns unchanged.
        keysExamined = ((Number) MongoUtils.getEmbeddedOrDefault(getRawDocument(),
                List.of("keysExamined"), Number.class, -1L)).longValue();

        keysSize = estimateIndexSize(explainContext.getDatabase(), explainContext.getCollection(), indexName, keysExamined);
    }

    public boolean isForward() {
        return direction == null || direction.equals("forward");
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public long getKeysExamined() {
        return keysExamined;
    }

    public long getKeysSize() {
        return keysSize;
    }

    @Override
    protected List createChildStages() {
        return Lists.newArrayList(new t3.utils.explain.steps.IndexScanStage(this));
    }
}
