/*
 * Validation issue of ERROR severity for a column whose source dataset can't be resolved. The
 * message names both the dataset and the column, and getDatasetName returns the missing dataset's
 * name.
 */
package t3.utils.dataset.errors;

import app.utils.mongoimport.FieldNode;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.IssueSeverity;

public class SourceDatasetException extends Issue implements DatasetNameProvider {

    private final String sourceDatasetName;

    public SourceDatasetException(FieldNode context) {
        super(context, IssueSeverity.ERROR, String.format("Unable to resolve source dataset '%s' of column '%s'",
                context.getColumn().getDatasetName(), context.getColumn().getColumnName()));
        this.sourceDatasetName = context.getColumn().getDatasetName();
    }

    @Override
    public String getDatasetName() {
        return sourceDatasetName;
    }
}
