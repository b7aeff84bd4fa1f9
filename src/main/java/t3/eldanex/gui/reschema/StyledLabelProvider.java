package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.schema.tree.TreeNode;

/**
 * Field column of the target tree: each node's styled name (a root shows its collection).
 */
class StyledLabelProvider extends AbstractStyledLabelProvider {
    final ReschemaPanel panel;

    StyledLabelProvider(ReschemaPanel panel) {
        this.panel = panel;
    }

    @Override
    public StyledString getStyledText(Object element) {
        if (element instanceof TreeNode) {
            return ((TreeNode) element).getStyledName();
        }
        // Elements that are not tree nodes get an empty label rather than a failure, in both
        // styled and plain text.
        return new StyledString();
    }

    @Override
    public String getText(Object element) {
        return getStyledText(element).getString();
    }
}
