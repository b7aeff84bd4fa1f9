/*
 * Models a collection-scan plan node: the constructor reads the scan direction and docsExamined
 * from the node's raw document, then estimates the bytes examined as that count times the
 * collection's average object size, using StatisticsEstimator. createViews is inherited from
 * FilteredPlanStage and shows a CollectionScanStage, with a filter step placed first when the node
 * has a filter.
 */
package t3.utils.explain.stage;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import app.utils.MongoUtils;
import t3.utils.explain.ExplainContext;

/**
 * Stage which examines documents of a collection in a direction, with an estimate of their size.
 */
public class CollScanNode extends FilteredPlanStage implements StatisticsEstimator {
    private final String displayName, direction;
    private final long docsExamined;

    private final long docsSize;

    public CollScanNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
        displayName = explainContext.getNamespace();
        direction = getRawDocument().getString("direction");
        // A missing docsExamined becomes -1, which makes the size estimate -1 as well.
        docsExamined = ((Number) MongoUtils.getEmbeddedOrDefault(getRawDocument(), List.of("docsExamined"),
                Number.class, -1)).longValue();

        docsSize = estimateCollectionSize(explainContext.getDatabase(), explainContext.getCollection(), docsExamined);

    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isForward() {
        // A node with no direction field counts as forward.
        return direction == null || direction.equals("forward");
    }

    @Override
    public long getDocsExamined() {
        return docsExamined;
    }

    public long getEstimatedSize() {
        return docsSize;
    }

    @Override
    protected List createChildStages() {
        return Lists.newArrayList(new t3.utils.explain.steps.CollectionScanStage(this));
    }
}
