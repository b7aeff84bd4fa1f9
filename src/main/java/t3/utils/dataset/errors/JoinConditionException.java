/*
 * Validation issue for join conditions that can't be resolved between a node's parent dataset and
 * its main dataset.
 */
package t3.utils.dataset.errors;

import app.utils.mongoimport.NodeState;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.IssueSeverity;

public class JoinConditionException extends Issue implements JoinErrorSource {

    String secondDatasetName;

    public JoinConditionException(NodeState context) {
        super(context, IssueSeverity.ERROR, String.format("Unable to resolve join conditions for '%s' and '%s'",
                context.getParentDatasetName(), context.getMainDataset().getName()));
        // The main dataset is the one reported as the other side of the join.
        this.secondDatasetName = context.getMainDataset().getName();

    }

    @Override
    public String getOtherDatasetName() {
        return secondDatasetName;
    }
}
