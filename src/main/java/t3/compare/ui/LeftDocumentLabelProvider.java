/*
 * Styled label provider that shows the source connection name of each TreeDiffRow. It reads the
 * name straight from the row's source config, with no lookup in the owner's connection list.
 */
package t3.compare.ui;

import org.eclipse.jface.viewers.StyledString;

import app.compare.treeview.TreeDiffRow;
import t3.utils.widgets.StyledColumnLabelProvider;

/**
 * Shows the connection name of the source side
 */
class LeftDocumentLabelProvider extends StyledColumnLabelProvider {
    final ComparisonTab owner;

    LeftDocumentLabelProvider(ComparisonTab at) {
        owner = at;
    }

    public StyledString getStyledText(Object e) {
        return new StyledString(((TreeDiffRow) e).getSourceConfig().getConnectionName());
    }
}
