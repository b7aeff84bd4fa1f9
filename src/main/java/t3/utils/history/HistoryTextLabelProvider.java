/*
 * Supplies the single-line text for each history table row, chosen by which sub-tab the owning
 * panel is showing and shortened by the owner's firstLine helper.
 */
package t3.utils.history;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import eldanex.gui.recent.HistoryItem;
import t3.utils.findquery.SavedQuery;

class HistoryTextLabelProvider extends ColumnLabelProvider {
    final ResultListPanel owner;

    HistoryTextLabelProvider(ResultListPanel owner) {
        this.owner = owner;
    }

    @Override
    public String getText(final Object element) {
        // Elements that are not history items get an empty label instead of a cast failure.
        if (!(element instanceof HistoryItem)) {
            return "";
        }

        // The query history tab shows a saved query's description, or the item's toString
        // otherwise, while the bookmark tab shows the item's name.
        if (owner.subTab instanceof QueryHistoryPanel) {
            if (element instanceof SavedQuery) {
                final SavedQuery query = (SavedQuery) element;
                String text = query.describe();
                return owner.firstLine(text);
            } else {
                final HistoryItem item = (HistoryItem) element;
                final String text = item.toString();
                return owner.firstLine(text);
            }
        } else if (owner.subTab instanceof BookmarkPanel) {
            final HistoryItem item = (HistoryItem) element;
            final String name = item.getName();
            return owner.firstLine(name);
        }
        // Any other sub-tab type reaching this point is an error, not an empty label.
        throw new IllegalStateException("Missing sub tab implementation in History Manager Table");
    }
}
