/*
 * Feeds a JFace tree viewer from an array of configuration nodes. A configuration node's children
 * are its root's children, and each masking node lists its own children. Both are filtered by the
 * owning configuration's filter option: all fields, masked only, or unmasked only. The tree is
 * walked top-down only, since parents are never reported.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.ITreeContentProvider;

/* Controls how the masking tree children, parent are fetched */
class MaskingTreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        // The viewer input must be a ConfigNode array or null, and null gives an empty tree.
        return Objects.requireNonNullElseGet((ConfigNode[])inputElement,()->new Object[0]);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        // Elements that are neither ConfigNode nor a masking node get no children.
        Object[] children = new Object[0];

        if (parentElement instanceof ConfigNode) {
            ConfigNode parentNode = (ConfigNode)parentElement;
            FilterOption option = parentNode.getFilterOption();
            // The root itself is skipped, so its children sit directly under the configuration
            // row.
            switch(option){
                case SHOW_ALL_FIELDS -> children = parentNode.getRoot().getChildren().toArray();
                case SHOW_ONLY_MASKED_FIELDS -> children = parentNode.getRoot().getChildren().stream()
                        .filter(FilterOption::filterOnlyMaskedNodes).toArray();
                case SHOW_ONLY_UNMASKED_FIELDS -> children = parentNode.getRoot().getChildren().stream()
                        .filter(FilterOption::filterOnlyUnmaskedNodes).toArray();
                default -> throw new IllegalStateException("Invalid filter option");
            }

        } else if (parentElement instanceof MaskingTreeNode) {

            // A real node or a virtual group (LeafNode) lists its children.
            var compositeNode = (MaskingTreeNode)parentElement;
            // The filter is read from the node's configuration, so changing it there changes what
            // every node of that configuration shows.
            var option = compositeNode.getConfig().getFilterOption();
            List childNodes = compositeNode.getChildren();

            switch(option){
                case SHOW_ALL_FIELDS -> children = childNodes.toArray();
                case SHOW_ONLY_MASKED_FIELDS -> children = childNodes.stream()
                        .filter(FilterOption::filterOnlyMaskedNodes).toArray();
                case SHOW_ONLY_UNMASKED_FIELDS -> children = childNodes.stream()
                        .filter(FilterOption::filterOnlyUnmaskedNodes).toArray();
                default -> throw new IllegalStateException("Invalid filter option");
            }
        }
        return children;
    }

    @Override
    public Object getParent(Object element) {
        // With no parent reported, the viewer cannot walk upward from an element.
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // The root's children are checked here without applying the filter.
        if(element instanceof ConfigNode config)
            return config.getRoot().hasChildren();

        if(element instanceof MaskingNode node) {
            var option = node.getConfig().getFilterOption();
            return switch(option){
                case SHOW_ALL_FIELDS -> node.hasChildren();
                // Applies the same filter as getChildren, so a node whose children would all be
                // filtered out gets no expand arrow.
                case SHOW_ONLY_MASKED_FIELDS -> node.getChildren().stream().anyMatch(FilterOption::filterOnlyMaskedNodes);
                case SHOW_ONLY_UNMASKED_FIELDS -> node.getChildren().stream().anyMatch(FilterOption::filterOnlyUnmaskedNodes);
                default -> node.hasChildren();
            };
        }

        // Leaf nodes always report children, so they always show an expand arrow.
        return element instanceof LeafNode;
    }
}
