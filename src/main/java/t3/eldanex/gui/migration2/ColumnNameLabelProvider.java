/*
 * Labels a join column pair by its child column, or with a prompt to pick one while no column is
 * set.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.mongoimport.JoinColumnPair;

class ColumnNameLabelProvider extends ColumnLabelProvider {

    final MappingPanel owner;

    ColumnNameLabelProvider(MappingPanel mappingPanel) {
        this.owner = mappingPanel;
    }

    @Override
    public String getText(Object element) {
        String childColumn = ((JoinColumnPair)element).getChildColumn();
        // A null child column means none has been chosen yet, so the cell shows the prompt
        // instead.
        if (childColumn != null) {
            return childColumn;
        }
        return "(click here to select column)";
    }

}
