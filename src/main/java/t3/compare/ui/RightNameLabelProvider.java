/*
 * Styled label provider that looks up the row's target connection by id in the owner's list and
 * formats a name label from it and the database name.
 */
package t3.compare.ui;

import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import app.compare.treeview.TreeDiffRow;
import app.utils.connman.Connection3;
import t3.utils.widgets.StyledColumnLabelProvider;

class RightNameLabelProvider extends StyledColumnLabelProvider {
    final ComparisonTab owner;

    RightNameLabelProvider(ComparisonTab at) {
        owner = at;
    }

    public StyledString getStyledText(Object e) {
        var config = ((TreeDiffRow) e).getTargetConfig();
        Connection3 conn = null;

        // Without a break, the last connection with a matching id is used, and null is passed on
        // when none matches.
        for (Connection3 c : owner.targetConnections) {
            if (Objects.equals(config.getConnectionId(), c.getId())) {
                conn = c;
            }
        }
        return Connection3.getStyledNameLabel(conn, config.getDatabaseName());
    }
}
