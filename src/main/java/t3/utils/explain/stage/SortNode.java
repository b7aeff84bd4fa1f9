/*
 * Reads limitAmount from the raw node document, defaulting to 0 when the field is absent, and uses
 * it to choose the views. A positive limit yields a SortBufferStage followed by a SortStage; any
 * other value yields only a SortStage.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import app.utils.MongoUtils;
import t3.utils.explain.ExecutionStatsStage;
import t3.utils.explain.ExplainContext;
import t3.utils.explain.steps.SortBufferStage;

/**
 * Sort stage; with a positive limit amount a sort buffer step is shown before the sort.
 */
public class SortNode extends ExecutionStatsStage {

    private final long limitAmount;
    public SortNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
        limitAmount = ((Number) MongoUtils.getEmbeddedOrDefault(getRawDocument(), List.of("limitAmount"),
                Number.class, 0L)).longValue();
    }

    public long getLimit() {
        return limitAmount;
    }

    @Override
    public List createViews() {
        // For example, limitAmount 10 gives two views with the buffer first, while 0, a missing
        // field or a negative value gives one.
        if (this.getLimit() > 0) {
            return List.of(
                    new SortBufferStage(this),
                    new t3.utils.explain.steps.SortStage(this));
        } else {
            return List.of(new t3.utils.explain.steps.SortStage(this));
        }
    }
}
