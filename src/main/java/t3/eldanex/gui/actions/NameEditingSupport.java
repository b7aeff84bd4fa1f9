package t3.eldanex.gui.actions;

import java.util.UUID;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

import app.connections.tree.RepositoryNode;
import app.connections.tree.TreeNode;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;

/**
 * In-place renaming in the name column of the folder tree: a folder's stored item is renamed
 * through its registry once the new name passes the folder name checks.
 */
class NameEditingSupport extends EditingSupport {
    final BookmarkTree owner;

    NameEditingSupport(BookmarkTree tree, TreeViewer viewer) {
        super(viewer);
        this.owner = tree;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // A new text editor is created on the owner's tree widget for each edit.
        return new TextCellEditor(owner.tree);
    }

    @Override
    protected boolean canEdit(Object element) {
        // Only folders stored as items can be renamed; the top-level folders have no item.
        return element instanceof RepositoryNode node && node.isSelectable() && node.getKey() != null && node.isEnabled();
    }

    @Override
    protected Object getValue(Object element) {
        String name = ((TreeNode) element).getName();
        // A folder with no name starts editing from empty text.
        return name == null ? "" : name;
    }

    @Override
    protected void setValue(Object element, Object value) {
        // Trimmed before comparing, so adding only surrounding spaces counts as unchanged.
        String name = String.valueOf(value).trim();
        // canEdit ensures a non-null key; text that is not a UUID makes fromString throw
        // IllegalArgumentException.
        HistoryItem item = ResourceRegistry.findAnywhere(UUID.fromString(((RepositoryNode) element).getKey()));
        // An unchanged name, or one the checks reject, leaves the folder as it is.
        if (item == null || name.equals(item.getName()) || !owner.validateFolderName(name, item)) {
            return;
        }
        // The edit goes onto a duplicate, so the registry gets both the old and the new version.
        HistoryItem edited = (HistoryItem) item.duplicate();
        // The parent id is set explicitly so the renamed folder keeps its place.
        edited.setParentId(item.getParentId());
        edited.setName(name);
        item.getResourceKind().applyEdit(item, edited);
        owner.refresh();
    }
}
