/*
 * Adds no state beyond ExecutionStatsStage; createViews returns an immutable list whose only
 * element is an OrStage wrapping this node.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionStatsStage;
import t3.utils.explain.ExplainContext;
import t3.utils.explain.steps.OrStage;

public class OrNode extends ExecutionStatsStage {

    public OrNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
    }

    @Override
    public List createViews() {
        return List.of(new OrStage(this));
    }
}
