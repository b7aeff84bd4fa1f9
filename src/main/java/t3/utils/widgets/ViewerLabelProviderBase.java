package t3.utils.widgets;

/**
 * An {@link ExpandableLabelProvider} whose rows are enabled as {@link #isElementEnabled(Object)}
 * says.
 */
public abstract class ViewerLabelProviderBase extends ExpandableLabelProvider {

	protected abstract boolean isElementEnabled(Object element);

	@Override
	protected boolean isEnabled(Object element) {
		return isElementEnabled(element);
	}
}
