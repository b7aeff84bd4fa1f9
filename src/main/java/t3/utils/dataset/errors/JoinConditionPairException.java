/*
 * Validation issue reported against one field mapping whose join condition can't be resolved
 * between the node's main dataset and the mapping's dataset.
 */
package t3.utils.dataset.errors;

import app.utils.mongoimport.FieldMapping;
import app.utils.mongoimport.NodeState;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.IssueSeverity;

public class JoinConditionPairException extends Issue implements JoinErrorSource {

    String secondDatasetName;

    public JoinConditionPairException(NodeState context, FieldMapping fieldMapping) {
        super(fieldMapping, IssueSeverity.ERROR, String.format("Unable to resolve join conditions for '%s' and '%s'",
                context.getMainDataset().getName(), fieldMapping.getDataset().getName()));
        // Unlike JoinConditionException, the other side here is the mapping's dataset, not the
        // node's main dataset.
        this.secondDatasetName = fieldMapping.getDataset().getName();
    }

    @Override
    public String getOtherDatasetName() {
        return secondDatasetName;
    }
}
