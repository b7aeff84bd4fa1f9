/*
 * Validation issue of ERROR severity, reported against a field node whose source column can't be
 * resolved; the message names the column and its dataset.
 */
package t3.utils.dataset.errors;

import app.utils.mongoimport.FieldNode;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.IssueSeverity;

public class ColumnResolveException extends Issue {
    public ColumnResolveException(FieldNode context) {
        super(context, IssueSeverity.ERROR, String.format("Unable to resolve source column '%s' in dataset '%s'",
                context.getColumn().getColumnName(), context.getColumn().getDatasetName()));
    }
}
