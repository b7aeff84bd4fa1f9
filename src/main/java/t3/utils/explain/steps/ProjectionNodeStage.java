/*
 * Describes a projection step. It shares the Projection title and help resource with two other
 * projection step types.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

public class ProjectionNodeStage extends ExplainStage {

    public ProjectionNodeStage(final NodeHandle projection) {
        super(projection);
    }

    @Override
    public String getTitle() {
        return "Projection";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/ProjectionStageStep.md";
    }
}
