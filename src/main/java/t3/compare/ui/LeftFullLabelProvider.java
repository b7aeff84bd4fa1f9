/*
 * Styled label provider that looks up the row's source connection among the owner's source
 * connections by id. It then formats a field label from that connection plus the configured
 * database and collection.
 */
package t3.compare.ui;

import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import app.compare.treeview.TreeDiffRow;
import app.utils.connman.Connection3;
import t3.utils.widgets.StyledColumnLabelProvider;

class LeftFullLabelProvider extends StyledColumnLabelProvider {
    final ComparisonTab owner;

    LeftFullLabelProvider(ComparisonTab at) {
        owner = at;
    }

    public StyledString getStyledText(Object e) {
        var config = ((TreeDiffRow) e).getSourceConfig();
        Connection3 conn = null;

        // The loop has no break, so with duplicate ids the last match wins; when nothing matches,
        // conn stays null and is passed on as null.
        for (Connection3 c : owner.sourceConnections) {
            if (Objects.equals(config.getConnectionId(), c.getId())) {
                conn = c;
            }
        }
        return Connection3.getStyledFieldLabel(conn, config.getDatabaseName(), config.getCollectionName());
    }
}
