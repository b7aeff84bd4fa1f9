/*
 * Styled label provider that shows the target connection name stored in each row's target config,
 * with no lookup in the owner's connection list.
 */
package t3.compare.ui;

import org.eclipse.jface.viewers.StyledString;

import app.compare.treeview.TreeDiffRow;
import t3.utils.widgets.StyledColumnLabelProvider;

class RightTextLabelProvider extends StyledColumnLabelProvider {
    final ComparisonTab owner;

    RightTextLabelProvider(ComparisonTab at) {
        owner = at;
    }

    public StyledString getStyledText(Object e) {
        return new StyledString(((TreeDiffRow) e).getTargetConfig().getConnectionName());
    }
}
