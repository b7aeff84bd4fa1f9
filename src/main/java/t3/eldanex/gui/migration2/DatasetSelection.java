package t3.eldanex.gui.migration2;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.veltavio.SqlSource;
import app.utils.mongoimport.Dataset;

/**
 * What the dataset selection panel holds at one moment: the dataset to join to, the table that
 * gives the new dataset and the join conditions (JoinColumnPair: dataset column, table column).
 */
class DatasetSelection {
    private final Dataset dataset;
    private final SqlSource table;
    private final List items;
    private final boolean incomplete;

    DatasetSelection(Dataset dataset, SqlSource table, List items, boolean incomplete) {
        this.dataset = dataset;
        this.table = table;
        this.items = items;
        this.incomplete = incomplete;
    }

    public Dataset getDataset() {
        return dataset;
    }

    public SqlSource getTable() {
        return table;
    }

    public List getItems() {
        return items;
    }

    public boolean isValid() {
        return getValidationError() == null;
    }

    /**
     * The (title, message) pair that tells what is missing, or null when the selection is valid.
     */
    public Pair<String, String> getValidationError() {
        // The checks run in a fixed order and only the first failure is reported. With no dataset
        // and no conditions, only the missing dataset is named.
        if (dataset == null) {
            return new Pair<>("No dataset selected", "Please select the dataset to join to.");
        }
        if (table == null) {
            return new Pair<>("No table selected", "Please select the table to read the new dataset from.");
        }
        // This check must come before the empty check. Half-filled conditions are left out of
        // items, so a single half-filled row would otherwise be reported as having no condition.
        if (incomplete) {
            return new Pair<>("Incomplete join condition", "Every join condition needs a column on both sides.");
        }
        if (items.isEmpty()) {
            return new Pair<>("No join condition", "Please specify at least one join condition.");
        }
        return null;
    }
}
