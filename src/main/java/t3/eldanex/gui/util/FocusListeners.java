/*
 * Adds a focus listener to a control and every control nested under it, walking Composite children
 * recursively; the remove method mirrors this walk.
 */
package t3.eldanex.gui.util;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FocusListeners {
	public static void addRecursive(Control w, FocusListener listener) {
		w.addFocusListener(listener);

		if (w instanceof Composite) {
			for (Control itm : ((Composite)w).getChildren()) {
				addRecursive(itm, listener);
			}
		}
	}
	private static void removeRecursive(Control w, FocusListener listener) {
		w.removeFocusListener(listener);

		if (w instanceof Composite) {
			for (Control itm : ((Composite)w).getChildren()) {
				removeRecursive(itm, listener);
			}
		}
	}

}
