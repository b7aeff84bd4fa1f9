/*
 * Styled label provider that looks up the row's target connection among the owner's target
 * connections by id. It then formats a field label from that connection plus the configured
 * database and collection.
 */
package t3.compare.ui;

import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import app.compare.treeview.TreeDiffRow;
import app.utils.connman.Connection3;
import t3.utils.widgets.StyledColumnLabelProvider;

class RightFullLabelProvider extends StyledColumnLabelProvider {
    final ComparisonTab owner;

    RightFullLabelProvider(ComparisonTab at) {
        owner = at;
    }

    public StyledString getStyledText(Object e) {
        var config = ((TreeDiffRow) e).getTargetConfig();
        Connection3 conn = null;

        // The loop has no break, so with duplicate ids the last match wins; when nothing matches,
        // conn stays null and is passed on as null.
        for (Connection3 c : owner.targetConnections) {
            if (Objects.equals(config.getConnectionId(), c.getId())) {
                conn = c;
            }
        }
        return Connection3.getStyledFieldLabel(conn, config.getDatabaseName(), config.getCollectionName());
    }
}
