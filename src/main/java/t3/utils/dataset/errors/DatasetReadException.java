/*
 * Validation issue of ERROR severity for a dataset whose data couldn't be read, with one
 * constructor for table datasets and one for query datasets. The message names the table or the
 * query together with the dataset. The dataset name is kept so getDatasetName can return it.
 */
package t3.utils.dataset.errors;

import app.utils.mongoimport.CustomQueryDataset;
import app.utils.mongoimport.FullTableDataset;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.IssueSeverity;

public class DatasetReadException extends Issue implements DatasetNameProvider {

    private final String datasetName;

    public DatasetReadException(FullTableDataset dataset) {
        super(dataset, IssueSeverity.ERROR, String.format("Unable to read data from table '%s' referenced by dataset '%s'",
                dataset.toTableRef().getQualifiedName(), dataset.getName()));
        this.datasetName = dataset.getName();
    }

    public DatasetReadException(CustomQueryDataset dataset) {
        super(dataset, IssueSeverity.ERROR, String.format("Unable to read data from query '%s' referenced by dataset '%s'",
                dataset.getQuery(), dataset.getName()));
        this.datasetName = dataset.getName();
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }
}
