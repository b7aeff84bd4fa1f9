/*
 * Turns a named pipeline step into a single AggregationStage view, labelled with the step name
 * minus any leading dollar sign.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainContext;
import t3.utils.explain.PlanNamedStage;
import t3.utils.explain.steps.AggregationStage;

/**
 * A named pipeline step.
 */
public class PipelineStage extends PlanNamedStage {
    public PipelineStage(ExplainContext explainContext, String stageName, Document nodeDocument) {
        super(explainContext, stageName, nodeDocument);
    }

    @Override
    public List createViews() {
        String name = getName();

        // drop the leading '$' of the operator name
        if (name.startsWith("$")) {
            // Example: "$group" becomes "group"; only one leading dollar sign is removed.
            name = name.substring(1);
        }

        return List.of(new AggregationStage(name, this));
    }
}
