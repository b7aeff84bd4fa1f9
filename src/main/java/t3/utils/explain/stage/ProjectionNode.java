/*
 * Adds nothing to ExecutionStatsStage except createViews, which returns an immutable list
 * containing a single ProjectionNodeStage that wraps this node.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionStatsStage;
import t3.utils.explain.ExplainContext;
import t3.utils.explain.steps.ProjectionNodeStage;

public class ProjectionNode extends ExecutionStatsStage {

    public ProjectionNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
    }

    @Override
    public List createViews() {
        return List.of(new ProjectionNodeStage(this));
    }
}
