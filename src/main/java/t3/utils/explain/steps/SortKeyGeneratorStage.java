/*
 * Describes a sort key generation step with a fixed help resource. Its title is split across two
 * lines by an embedded newline.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

/**
 *  Generator of sort key
 */
public class SortKeyGeneratorStage extends ExplainStage {

    public SortKeyGeneratorStage(final NodeHandle sortKeyGenerator) {
        super(sortKeyGenerator);
    }

    @Override
    public String getTitle() {
        return "Sort key\ngenerator";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SortKeyGeneratorStageStep.md";
    }
}
