package t3.utils.dataset.errors;

import app.utils.mongoimport.FieldNode;
import t3.utils.al.validation.Issue;
import t3.utils.dataset.issues.Severity;

public class ColumnResolveException extends Issue {
    public ColumnResolveException(FieldNode context) {
        super(context, Severity.ERROR, String.format("Unable to resolve source column '%s' in dataset '%s'",
                context.getColumn().getSourceColumnName(), context.getColumn().getSourceDatasetName()));
    }
}
