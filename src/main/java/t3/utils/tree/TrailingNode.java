package t3.utils.tree;

/**
 * Marks a tree node that is sorted after its siblings, whatever its label.
 */
public interface TrailingNode {
}
