package t3.utils.dataset.errors;

import app.utils.mongoimport.FieldNode;
import t3.utils.al.validation.Issue;
import t3.utils.dataset.issues.Severity;

public class SourceDatasetException extends Issue implements DatasetNameProvider {

    private final String sourceDatasetName;

    public SourceDatasetException(FieldNode context) {
        super(context, Severity.ERROR, String.format("Unable to resolve source dataset '%s' of column '%s'",
                context.getColumn().getSourceDatasetName(), context.getColumnName()));
        this.sourceDatasetName = context.getColumn().getSourceDatasetName();
    }

    @Override
    public String getDatasetName() {
        return sourceDatasetName;
    }
}
