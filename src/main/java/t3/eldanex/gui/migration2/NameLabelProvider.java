package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.mongoimport.FieldMapping;

/**
 * Delegates labels for dataset names to poJOs associated
 * with table rows.
 *
 */
class NameLabelProvider extends ColumnLabelProvider {
    final UnusedDatasetsComposite owner;

    NameLabelProvider(UnusedDatasetsComposite owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object obj) {
        // Rows must be FieldMapping instances. The label is the dataset's name, not the mapped
        // field's.
        final FieldMapping mapping = (FieldMapping)obj;
        return mapping.getDataset().getName();
    }
}
