package t3.utils.widgets;

/**
 * The label provider of a checkable tree: an {@link ExpandableLabelProvider} under the name the
 * tree editors know it by.
 */
public abstract class CompletionTransform extends ExpandableLabelProvider {
}
