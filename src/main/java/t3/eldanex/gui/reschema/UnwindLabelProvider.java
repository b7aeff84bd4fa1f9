/*
 * Labels nodes in the unwind column by source path, rewriting collection nodes and unwind entries
 * in terms of extractedValue.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.schema.tree.CollectionNode;
import t3.eldanex.gui.schema.tree.FieldNode;
import t3.eldanex.gui.schema.tree.TreeNode;

class UnwindLabelProvider extends ColumnLabelProvider {
    final ReschemaPanel page;

    UnwindLabelProvider(ReschemaPanel page) {
        this.page = page;
    }

    @Override
    public String getText(Object o) {
        if (o instanceof CollectionNode) {
            return "Unwind " + ((CollectionNode) o).getCollectionName() + " into extractedValue";
        } else if (o instanceof FieldNode && ((FieldNode) o).isUnwindEntry()) {
            // An unwind entry's path is appended after a dot, so path items.sku reads
            // extractedValue.items.sku, and an empty path reads just extractedValue.
            String path = ((FieldNode) o).getSourcePath();
            return "extractedValue" +
                    (path.isEmpty() ? "" : ("." + path));
        }

        // Any other object must be a TreeNode, or the cast fails.
        return ((TreeNode)o).getSourcePath();
    }
}
