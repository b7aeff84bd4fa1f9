/*
 * Validation issue of ERROR severity for a dataset placeholder whose data couldn't be read;
 * getDatasetName returns the placeholder's own name.
 */
package t3.utils.dataset.errors;

import app.utils.mongoimport.UnnamedSource;
import t3.utils.al.validation.Issue;
import t3.utils.al.validation.IssueSeverity;

public class PlaceholderReadException extends Issue implements DatasetNameProvider {

    private final String placeholderName;

    public PlaceholderReadException(UnnamedSource dataset) {
        super(dataset, IssueSeverity.ERROR, String.format("Unable to read data from a dataset placeholder '%s'", dataset.getName()));
        this.placeholderName = dataset.getName();
    }

    @Override
    public String getDatasetName() {
        return placeholderName;
    }
}
