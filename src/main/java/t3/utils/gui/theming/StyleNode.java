/*
 * Styleable target that takes integer property changes, applies them, and exposes its parent.
 */
package t3.utils.gui.theming;

public interface StyleNode {
	void removeProperty(String key);

	void setProperty(String key, Integer value);

	void applyStyle();

	Object getParent();
}
