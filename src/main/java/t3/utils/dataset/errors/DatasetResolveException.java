/*
 * Validation issue of ERROR severity for a dataset name that can't be resolved in a node's
 * context. The unresolved name is put in the message and also kept for getDatasetName.
 */
package t3.utils.dataset.errors;

import app.utils.mongoimport.NodeState;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.IssueSeverity;

public class DatasetResolveException extends Issue implements DatasetNameProvider {

    private final String datasetName;

    public DatasetResolveException(NodeState context, String datasetName) {
        super(context, IssueSeverity.ERROR, String.format("Unable to resolve dataset '%s' in context", datasetName));
        this.datasetName = datasetName;
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }
}
