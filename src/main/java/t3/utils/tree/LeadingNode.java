package t3.utils.tree;

/**
 * Marks a tree node that is sorted before its siblings, whatever its label.
 */
public interface LeadingNode {
}
