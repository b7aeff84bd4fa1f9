/*
 * Label provider that shows the long-format modification time of a RepositoryNode that is not
 * selectable, and an empty string for every other element.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.connections.tree.RepositoryNode;
import t3.utils.time.TimeUtils;

class TargetLabelProvider extends ColumnLabelProvider {
    final BookmarkPanel node;

    TargetLabelProvider(BookmarkPanel node) {
        this.node = node;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof RepositoryNode) {
            RepositoryNode nodeRepresentation = (RepositoryNode) element;
            if (!nodeRepresentation.isSelectable()) {
                return TimeUtils.formatDateTimeLong( nodeRepresentation.getInfo().getModifiedAt() );
            }
        }
        return "";
    }

}
