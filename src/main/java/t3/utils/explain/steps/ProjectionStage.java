/*
 * Describes a projection step using the same Projection title and help resource as the other
 * projection steps.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

public class ProjectionStage extends ExplainStage {

    public ProjectionStage(NodeHandle stage) {
        super(stage);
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
