/*
 * A StyleNode that ignores every property and style call and has no parent; it only stores the
 * given owner.
 */
package t3.utils.gui.theming;

class NullStyleNode implements StyleNode {
	final WidgetThemer owner;

	NullStyleNode(final WidgetThemer owner) {
		this.owner = owner;
	}

	@Override
	public void removeProperty(final String key) {}

	@Override
	public void setProperty(final String key, final Integer value) {}

	@Override
	public void applyStyle() {}

	@Override
	public Object getParent() {
		return null;
	}
}
