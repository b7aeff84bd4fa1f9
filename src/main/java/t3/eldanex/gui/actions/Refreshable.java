/*
 * Declares a single callback used to ask an object to reload its content.
 */
package t3.eldanex.gui.actions;

public interface Refreshable {
	void refreshContent();
}
